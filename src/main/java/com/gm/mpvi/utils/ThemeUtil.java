/*
 * Reads theme attribute values from a context's theme, following references to their final value.
 * For colors and strings it returns the caller's default when the attribute yields no text.
 */
package com.gm.mpvi.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public final class ThemeUtil {

	private ThemeUtil() {
	}

	public static int getColor(Context context, int resId, int defaultColor) {
		TypedValue tv = new TypedValue();
		// The resolved value is coerced to text and then parsed, so a color attribute becomes a
		// string like "#ff336699" before Color.parseColor turns it back into an int.
		context.getTheme().resolveAttribute(resId, tv, true);
		String colorValue = (String) tv.coerceToString();
		// A null coercion, as for an attribute the theme does not resolve, selects the caller's
		// default color.
		int color = colorValue != null ? Color.parseColor(colorValue) : defaultColor;
		return color;
	}

	public static String getString(Context context, int resId, String noneValue) {
		TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute(resId, tv, true);
		String colorValue = (String) tv.coerceToString();
		return colorValue != null ? colorValue : noneValue;
	}

	public static Drawable getDrawable(Context context, int drawableAttr) {
		TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute(drawableAttr, tv, true);
		Resources previewThemeResource = context.getResources();
		// Loads the drawable from the resource id the attribute resolved to, and applies no
		// fallback.
		return previewThemeResource.getDrawable(tv.resourceId);
	}
}
