package com.dorbevan.commons.ui.fonts;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides a static method that assists with FontFace
 * 
 */
public class FontProvider {

	/**
	 * Singleton
	 */
	private static final FontProvider INSTANCE = new FontProvider();

	/**
	 * Fonts
	 */
	private final Map<Font, Typeface> fonts = new HashMap<Font, Typeface>();

	/**
	 * Returns instance
	 * @return The instance
	 */
	public static FontProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * This is a set that assists in using a font Typeface.
	 * @param f font
	 * @param textViews the textViews
	 */
	public static void setFont(Font f, TextView... textViews) {
		// A null font or array does nothing; a null element in the array throws.
		if(textViews == null || f == null) {
			return ;
		}

		for (TextView view : textViews) {
			try {
				view.setTypeface(getInstance().getTypeface(f));
			} catch (FontNotFoundException e) {
				continue;
			}
		}
	}

	/**
	 * This method sets attributes and structure to Text
	 * @param textView TextView to theme.
	 * @param span style to use.
	 * @param word String to be themed, must not be empty.
	 * @param <T> Any Class that extents CharacterStyle ( i.e RelativeSizeSpan )
	 */
	public static <T extends CharacterStyle> void spannable(TextView textView, T span, String word){
		if (word == null || word.length() == 0) {
			return;
		}
		Spannable str = new SpannableString(textView.getText());
		int index = TextUtils.indexOf(str, word);
		while (index >= 0) { // while the term was found.
			str.setSpan(str.getSpanStart(span) < 0 ? span : CharacterStyle.wrap(span), index,
					index + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Search resumes at the end of each match, so matches never overlap: "aa" in "aaaa" is
			// found at 0 and 2.
			index = TextUtils.indexOf(str, word, index + word.length());
		}
		textView.setText(str, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Add fonts
	 * @param fonts the fonts to add
	 */
	public void setFonts(Map<Font, Typeface> fonts) {
		// Entries merge with those already loaded; a later map replaces the typeface for any font
		// it repeats.
		this.fonts.putAll(fonts);
	}

	/**
	 * Get type face
	 * 
	 * @param f the font
	 * @return the loaded typeface
	 */
	public Typeface getTypeface(Font f) throws FontNotFoundException {
		// containsKey is used rather than a null check, so a font mapped to null returns null
		// instead of throwing. The exception is unchecked, so callers need not catch it.
		if (!fonts.containsKey(f)) {
			throw new FontNotFoundException(f);
		}

		return fonts.get(f);
	}

	public enum Font {
		/**
		 * Black
		 */
		BLACK,
		/**
		 * Bold
		 */
		BOLD,
		/**
		 * Extrabold
		 */
		EXTRABOLD,
		/**
		 * Light
		 */
		LIGHT,
		/**
		 * Light italic
		 */
		LIGHTITALIC,
		/**
		 * Regular
		 */
		REGULAR,
		/**
		 * Regular italic
		 */
		REGULARITALIC,
		/**
		 * Semibold
		 */
		SEMIBOLD,
		/**
		 * Semibold italic
		 */
		SEMIBOLDITALIC;
	}

	/**
	 * Thrown when a font is not found
	 *
	 */
	public class FontNotFoundException extends RuntimeException {
		private static final long serialVersionUID = -7974406098198658595L;
		private final Font f;

		/**
		 * Constructor
		 * @param f The font
		 */
		public FontNotFoundException(Font f) {
			this.f = f;
		}

		@Override
		public String getMessage() {
			return String.format("FontProvider does not have %s loaded",
					f.name());
		}
	}
}
