/*
 * Cleans a string character by character: a character found in the lookup table is replaced by its
 * mapped text, and one whose value lies in any of the six bound ranges is replaced by a space. The
 * table is filled in the instance initializer, so each FontHelper builds its own copy.
 */
package com.dorbevan.coms.ui.fonts;

import android.util.SparseArray;

public final class FontHelper {


    private final SparseArray<String> map = new SparseArray(0);
    private final int latin_lower_bound = 8448;
    private final int latin_upper_bound = 8527;
    private final int enclosed_lower_bound = 9312;
    private final int enclosed_upper_bound = 9471;
    private final int miscellaneous_lower_bound = 9728;
    private final int miscellaneous_upper_bound = 9983;
    private final int mathematical_lower_bound = 8704;
    private final int mathematical_upper_bound = 8959;
    private final int greek_coptic_lower_bound = 880;
    private final int greek_coptic_upper_bound = 1023;
    private final int greek_extended_lower_bound = 7936;
    private final int greek_extended_upper_bound = 8191;
    {
        map.put(0x212D, "L");
        map.put(0x1E7E,"V");
        map.put(0x24C4,"O");
        map.put(0x2102,"C");
        map.put(0x2103,"C");
        map.put(0x2107,"E");
        map.put(0x2108,"E");
        map.put(0x2109,"F");
        map.put(0x210A,"g");
        map.put(0x210B,"H");
        map.put(0x210C,"H");
        map.put(0x210D,"H");
        map.put(0x210E,"h");
        map.put(0x210F,"h");
        map.put(0x2110,"I");
        map.put(0x2111,"I");
        map.put(0x2112,"L");
        map.put(0x2113,"l");
        map.put(0x2115,"N");
        map.put(0x2116,"N");
        map.put(0x2118,"P");
        map.put(0x2119,"P");
        map.put(0x211A,"Q");
        map.put(0x211B,"R");
        map.put(0x211C,"R");
        map.put(0x211D,"R");
        map.put(0x211E,"R");
        map.put(0x211F,"R");
        map.put(0x2123,"V");
        map.put(0x2124,"Z");
        map.put(0x2128,"3");
        map.put(0x212A,"K");
        map.put(0x212B,"A");
        map.put(0x212C,"B");
        map.put(0x212D,"C");
        map.put(0x212E,"e");
        map.put(0x2130,"E");
        map.put(0x2131,"F");
        map.put(0x2132,"F");
        map.put(0x2133,"M");
        map.put(0x2134,"o");
        map.put(0x213D,"y");
        map.put(0x213F,"n");
        map.put(0x2140,"E");
        map.put(0x2141,"G");
        map.put(0x2145,"D");
        map.put(0x2146,"d");
        map.put(0x2147,"e");
        map.put(0x2148,"i");
        map.put(0x2149,"j");
        map.put(0x214B,"&");
        map.put(0x2467,"8");
        map.put(0x247B,"8");
        map.put(0x248F,"8");
        map.put(0x24FC,"8");
        map.put(0x25E1,"^");
        map.put(0x203F,"_");
    }

    /**
     * Each match replaces every occurrence of that character in out, so later repeats of it are
     * already gone; the loop keeps reading from the unchanged input.
     */
    public String checkForInvalidChars(String in) {
        String out = in;

        for (int i = 0; i < in.length(); i++) {
            // The hex round trip yields the char's own UTF-16 value, so characters outside the
            // basic plane arrive as two surrogate units that match neither the table nor any
            // range.
            int decimal = Integer.parseInt(Integer.toHexString(in.charAt(i)), 16);

            // The table is checked first, so a mapped character that also lies in a range gets its
            // mapped text rather than a space.
            if (map.get(decimal) != null) {
                // replacing chars
                out = out.replace(String.valueOf(in.charAt(i)), map.get(decimal));
            } else if (liesWithin(latin_lower_bound, latin_upper_bound, decimal)
                    || liesWithin(enclosed_lower_bound, enclosed_upper_bound, decimal)
                    || liesWithin(mathematical_lower_bound, mathematical_upper_bound, decimal)
                    || liesWithin(greek_coptic_lower_bound, greek_coptic_upper_bound, decimal)
                    || liesWithin(greek_extended_lower_bound, greek_extended_upper_bound, decimal)
                    || liesWithin(miscellaneous_lower_bound, miscellaneous_upper_bound, decimal)) {
                //removing chars
                out = out.replace(String.valueOf(in.charAt(i)), " ");
            }
        }
        // Example: for a one-char input of value 900, no table key matches, 900 lies within
        // 880..1023, and the result is a single space.
        return out;
    }

    /**
     * Both bounds are inclusive.
     */
    private boolean liesWithin(int lowerBound, int upperBound, int value) {
        return value >= lowerBound && value <= upperBound;
    }
}
