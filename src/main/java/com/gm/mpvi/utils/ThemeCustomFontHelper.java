/*
 * Resolves four font asset names from the current theme's attributes once, at construction. The
 * base font helper then reads them through the typeface getters.
 */
package com.gm.mpvi.utils;

import android.content.Context;

import com.gm.mpvi.R;

public class ThemeCustomFontHelper extends CustomFontHelper {

	private static final String DEFAULT_REGULAR_FONT = "Roboto-Regular.ttf";

	private final String regular;
	private final String bold;
	private final String italic;
	private final String boldItalic;

	public ThemeCustomFontHelper(Context context) {
		this.regular = ThemeUtil.getString(context, R.attr.fontRegular, DEFAULT_REGULAR_FONT);
		// The fallbacks chain. A missing bold or italic uses regular, and a missing bold-italic
		// uses bold. So a theme that defines only regular gets that font, or Roboto-Regular.ttf,
		// for all four styles. Regular must therefore be resolved first.
		this.bold = ThemeUtil.getString(context, R.attr.fontBold, regular);
		this.italic = ThemeUtil.getString(context, R.attr.fontItalic, regular);
		this.boldItalic = ThemeUtil.getString(context, R.attr.fontBoldItalic, bold);
	}

	@Override
	String getTypefaceRegular() {
		return regular;
	}

	@Override
	String getTypefaceBold() {
		return bold;
	}

	@Override
	String getTypefaceItalic() {
		return italic;
	}

	@Override
	String getTypefaceBoldItalic() {
		return boldItalic;
	}
}
