package com.dorbevan.commons.ui.fonts;

import android.util.SparseArray;

/**
 * The FontHelper, used to check invalid text characters. Mapped special characters are replaced with plain
 * ones, and other characters within some Unicode blocks are replaced with a space.
 *
 */
public final class FontHelper {

    /**
     * Special characters mapped to valid ASCII values.
     */
    private final SparseArray<String> map;

    /**
     * lower bound for Letterlike Symbols
     */
    private final int latin_lower_bound;
    /**
     * upper bound for Letterlike Symbols
     */
    private final int latin_upper_bound;
    /**
     * lower bound for Enclosed Alphanumerics
     */
    private final int enclosed_lower_bound;
    /**
     * upper bound for Enclosed Alphanumerics
     */
    private final int enclosed_upper_bound;
    /**
     * lower bound for Miscellaneous Symbols
     */
    private final int miscellaneous_lower_bound;
    /**
     * upper bound for Miscellaneous Symbols
     */
    private final int miscellaneous_upper_bound;
    /**
     * lower bound for Mathematical Symbols
     */
    private final int mathematical_lower_bound;
    /**
     * upper bound for Mathematical Symbols
     */
    private final int mathematical_upper_bound;
    /**
     * lower bound for Greek and Coptic
     */
    private final int greek_coptic_lower_bound;
    /**
     * upper bound for Greek and Coptic
     */
    private final int greek_coptic_upper_bound;
    /**
     * lower bound for Greek Extended
     */
    private final int greek_extended_lower_bound;
    /**
     * upper bound for Greek Extended
     */
    private final int greek_extended_upper_bound;


    /**
     * Constructor.
     */
    public FontHelper() {
        // Keys are char codes; values are their replacement text.
        map = new SparseArray<String>();

        //latin
        map.put(0x212D, "L");
        map.put(0x1E7E, "V");

        //enclosed alphanumericals
        map.put(0x24C4, "O");

        //letterlikes
        // C
        map.put(0x2102, "C");
        map.put(0x2103, "C");
        // E
        map.put(0x2107, "E");
        map.put(0x2108, "E");
        // F
        map.put(0x2109, "F");
        // g
        map.put(0x210A, "g");
        // H
        map.put(0x210B, "H");
        map.put(0x210C, "H");
        map.put(0x210D, "H");
        // h
        map.put(0x210E, "h");
        map.put(0x210F, "h");
        // I
        map.put(0x2110, "I");
        map.put(0x2111, "I");
        // L
        map.put(0x2112, "L");
        // l
        map.put(0x2113, "l");
        // N
        map.put(0x2115, "N");
        map.put(0x2116, "N");
        // P
        map.put(0x2118, "P");
        map.put(0x2119, "P");
        // Q
        map.put(0x211A, "Q");
        // R
        map.put(0x211B, "R");
        map.put(0x211C, "R");
        map.put(0x211D, "R");
        map.put(0x211E, "R");
        map.put(0x211F, "R");
        // V
        map.put(0x2123, "V");
        // Z
        map.put(0x2124, "Z");
        // 3
        map.put(0x2128, "3");
        // K
        map.put(0x212A, "K");
        // A
        map.put(0x212B, "A");
        // B
        map.put(0x212C, "B");
        // C
        map.put(0x212D, "C");
        // e
        map.put(0x212E, "e");
        // E
        map.put(0x2130, "E");
        // F
        map.put(0x2131, "F");
        map.put(0x2132, "F");
        // M
        map.put(0x2133, "M");
        // o
        map.put(0x2134, "o");
        // y
        map.put(0x213D, "y");
        // n
        map.put(0x213F, "n");
        // E
        map.put(0x2140, "E");
        // G
        map.put(0x2141, "G");
        // D
        map.put(0x2145, "D");
        // d
        map.put(0x2146, "d");
        // e
        map.put(0x2147, "e");
        // i
        map.put(0x2148, "i");
        // j
        map.put(0x2149, "j");
        // &
        map.put(0x214B, "&");

        //enclosed alphanumerics
        map.put(0x2467, "8");
        map.put(0x247B, "8");
        map.put(0x248F, "8");
        map.put(0x24FC, "8");

        // mapped to "^"
        map.put(0x25E1, "^");

        // connecting characters -> small vaguely "_"
        map.put(0x203F, "_");

        // Each pair is an inclusive range of UTF-16 code units; 0x2100 and 0x214F both count as
        // letterlike.
        latin_lower_bound = 0x2100;
        latin_upper_bound = 0x214F;

        enclosed_lower_bound = 0x2460;
        enclosed_upper_bound = 0x24FF;

        miscellaneous_lower_bound = 0x2600;
        miscellaneous_upper_bound = 0x26FF;

        mathematical_lower_bound = 0x2200;
        mathematical_upper_bound = 0x22FF;

        greek_coptic_lower_bound = 0x0370;
        greek_coptic_upper_bound = 0x03FF;

        greek_extended_lower_bound = 0x1F00;
        greek_extended_upper_bound = 0x1FFF;
    }


    /**
     * Check special chars. This is a string search and replace. Mapped characters are
     * replaced with their ASCII substitutes.
     *
     * @param title The text to check.
     * @return The text with mapped characters substituted and other characters of the checked blocks replaced by a space.
     */
    public String checkForInvalidChars(String title) {
        String newTitle = title;
        int currCharCode;
        // A null title throws; an empty one is returned as is.
        for (int i = 0; i < title.length(); ++i) {
            // The hex round trip yields the char's UTF-16 code unit, e.g. 'A' gives "41" and then
            // 65. Characters outside the BMP are checked as two surrogate halves, which lie in
            // none of the ranges.
            currCharCode = Integer.parseInt(Integer.toHexString(title.charAt(i)), 16);
            // The map is checked before the ranges, so a mapped character inside a range gets its
            // letter instead of a space.
            if (map.get(currCharCode) != null) {
                // replace() substitutes every occurrence at once, so later repeats of the same
                // character change nothing. Lookups read the unchanged title, so inserted text is
                // never checked again.
                newTitle = newTitle.replace(String.valueOf(title.charAt(i)), map.get(currCharCode));
            } else if (
                    liesWithin(latin_lower_bound, latin_upper_bound, currCharCode) ||
                            liesWithin(enclosed_lower_bound, enclosed_upper_bound, currCharCode) ||
                            liesWithin(mathematical_lower_bound, mathematical_upper_bound, currCharCode) ||
                            liesWithin(greek_coptic_lower_bound, greek_coptic_upper_bound, currCharCode) ||
                            liesWithin(greek_extended_lower_bound, greek_extended_upper_bound, currCharCode) ||
                            liesWithin(miscellaneous_lower_bound, miscellaneous_upper_bound, currCharCode)) {
                // Unmapped characters in any listed block become a space, e.g. 0x2200 from the
                // mathematical block. Characters outside every block and not in the map are kept.
                newTitle = newTitle.replace(String.valueOf(title.charAt(i)), " ");
            }
        }
        return newTitle;
    }

    /**
     * Whether a value lies between 2 numbers
     *
     * @param lower_bound Lower bound
     * @param upper_bound Upper bound
     * @param test        Test variable
     * @return If test falls within the bounds, inclusive
     */
    private boolean liesWithin(int lower_bound, int upper_bound, int test) {
        return lower_bound <= test && test <= upper_bound;
    }


}
