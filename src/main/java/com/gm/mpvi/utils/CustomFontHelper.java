/*
 * Gives text views a custom font while a layout is inflated. onCreateView receives the tag name
 * and attributes, resolves the name to a class, and when that class is a TextView or a subclass it
 * builds a fresh instance and sets a font chosen from the bold or italic style the new view got
 * from its attributes. Subclasses supply the four font file names, and TypefaceUtil.getTypeface
 * turns the chosen name into a Typeface. Any reflection failure is logged and the view passed in
 * is returned instead.
 */
package com.gm.mpvi.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;

public abstract class CustomFontHelper {

	/**
	 * Bare tag names that belong to the android.view package rather than android.widget, used when
	 * building a fully qualified class name.
	 */
	private static HashSet<String> androidView;
	static {
		androidView = new HashSet<String>();
		androidView.add("ViewStub"); 
		androidView.add("View"); 
	}

	abstract String getTypefaceBoldItalic();

	abstract String getTypefaceBold();

	abstract String getTypefaceRegular();

	abstract String getTypefaceItalic();

	/**
	 * Creates a TextView for the given tag with the custom typeface matching its style.
	 * Falls back to the already created view if the tag is not a TextView.
	 * @param createdView
	 * @param name
	 * @param attrs
	 * @param context
	 * @return
	 */
	public View onCreateView(final View createdView, final String name, final AttributeSet attrs, final Context context) {
		View view = setCustomTypeFaceIfNeeded(name, attrs, createdView, context);
		return view;
	}

	/**
	 * Returns the newly built TextView when one was made; otherwise it returns the view that was
	 * passed in, which may be null.
	 */
	private View setCustomTypeFaceIfNeeded(String name, AttributeSet attrs, View view, Context context) {
		TextView result = null;
		String className = name;
		// Names containing a dot are used as they stand; bare names get a package prefix, so
		// "View" becomes "android.view.View", "WebView" becomes "android.webkit.WebView" and
		// "Button" becomes "android.widget.Button".
		if (!className.contains(".")) {
			if (androidView.contains(className)) {
				className = "android.view." + className;
			} else if ("WebView".equals(className)) {
				className = "android.webkit." + className;
			} else {
				// Assume a Widget
				className = "android.widget." + className;
			}
		}
		try {
			Class<?> viewClass = Class.forName(className);
			// For classes that are not TextView or a subclass, result stays null and the original
			// view is returned untouched.
			if (TextView.class.isAssignableFrom(viewClass)) {
				// The class needs a public (Context, AttributeSet) constructor; without one,
				// NoSuchMethodException is logged and the original view is returned.
				Constructor<?> constructor = viewClass.getConstructor(new Class[] { Context.class, AttributeSet.class });
				result = (TextView) constructor.newInstance(context, attrs);

				Typeface typeface = result.getTypeface();
				String typefaceFilename;
				// A null typeface is treated like a plain style, so it gets the regular font;
				// otherwise bold plus italic is tested before bold alone or italic alone.
				if (typeface == null) {
					typefaceFilename = getTypefaceRegular();

				} else if (typeface.isBold() && typeface.isItalic()) {
					typefaceFilename = getTypefaceBoldItalic();

				} else if (typeface.isBold()) {
					typefaceFilename = getTypefaceBold();

				} else if (typeface.isItalic()) {
					typefaceFilename = getTypefaceItalic();

				} else {
					typefaceFilename = getTypefaceRegular();
				}
				result.setTypeface(TypefaceUtil.getTypeface(context, typefaceFilename));
			}
		} catch (ClassNotFoundException e) {
			Log.e("ClassNotFoundException", e.toString()); 
		} catch (NoSuchMethodException e) {
			Log.e("NoSuchMethodException", e.toString()); 
		} catch (IllegalArgumentException e) {
			Log.e("IllegalArgumentException", e.toString()); 
		} catch (InstantiationException e) {
			Log.e("InstantiationException", e.toString()); 
		} catch (IllegalAccessException e) {
			Log.e("IllegalAccessException", e.toString()); 
		} catch (InvocationTargetException e) {
			Log.e("InvocationTargetException", e.toString()); 
		}
		return result != null ? result : view;
	}
}
