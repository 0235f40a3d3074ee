/*
 * Holds one process-wide map from Font to Typeface: fonts are loaded through setFonts on the
 * shared instance and applied to views through the static setFont, which looks each one up with
 * getTypeface.
 */
package com.dorbevan.coms.ui.fonts;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontProvider {

    private static final FontProvider INSTANCE = new FontProvider();

    public static FontProvider getInstance() {
        return INSTANCE;
    }

    private final Map<Font, Typeface> fonts = new HashMap<Font, Typeface>();

    /**
     * Does nothing when the font or the array is null, and leaves a view's typeface unchanged when
     * that font has not been loaded.
     */
    public static void setFont(Font font, TextView...view) {
        if (view != null && font != null) {
            for (TextView v : view) {
                try {
                    Typeface typeface = FontProvider.getInstance().getTypeface(font);
                    v.setTypeface(typeface);
                } catch (FontNotFoundException e) {
                    // do nothing
                }
            }
        }
    }

    public void setFonts(Map<Font, Typeface> fonts) {
        // Merges into the existing map; a font loaded again replaces its earlier Typeface.
        this.fonts.putAll(fonts);
    }

    public Typeface getTypeface(Font font) throws FontNotFoundException {
        // Tests the key rather than the value, so a font mapped to null returns null instead of
        // throwing.
        if (!fonts.containsKey(font)) {
            throw new FontNotFoundException(font);
        }
        return fonts.get(font);
    }

    /**
     * Inner class, so each instance is created through a FontProvider instance, as getTypeface
     * does.
     */
    public class FontNotFoundException extends RuntimeException {

        private final Font font;

        public FontNotFoundException(Font font) {
            this.font = font;
        }

        @Override
        public String getMessage() {
            return String.format("FontProvider does not have %s loaded", font.name());
        }
    }

    public enum Font {
        BLACK,
        BOLD,
        EXTRABOLD,
        LIGHT,
        LIGHTITALIC,
        REGULAR,
        REGULARITALIC,
        SEMIBOLD,
        SEMIBOLDITALIC
    }

}
