package com.gm.mpvi.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.webkit.WebView;

import com.gm.mpvi.R;

import java.io.IOException;

public class WebViewUtil {

	/**
	 * Log tag to use for logging.
	 */
	private static final String TAG = WebViewUtil.class.getSimpleName();

	/**
	 * Load the HTML in the given raw resource ID into the WebView. The app's asset folder is set
	 * as the base URL so that relative links to assets in the HTML document will work.
	 * 
	 * @param rawResId
	 *            The raw resource id
	 */
	public static void load(WebView webView, int rawResId) {
		String privacyPolicyHtml = loadHtmlData(webView.getContext(), rawResId);
		// The asset base URL lets relative links, including the bare font file name in the
		// @font-face src, resolve from the app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", privacyPolicyHtml, "text/html", "utf-8", null);
		// Transparent so the view's own background shows behind the page.
		webView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Load the HTML and replace the STYLE tag on the html file with the css
	 * style tag for the web view.
	 * 
	 * @return The resulting HTML with the style
	 */
	private static String loadHtmlData(Context context, int rawResId) {
		int body = ThemeUtil.getColor(context, R.attr.webview_body_text_color, context.getResources().getColor(
				R.color.light_blue));
		int header = ThemeUtil.getColor(context, R.attr.webview_header_text_color, context.getResources().getColor(
				R.color.dark_blue));
		String bodyColor = WebViewUtil.androidColorToHex(body);
		String headerColor = WebViewUtil.androidColorToHex(header);

		// The family name "custom" must match the font-family used in the body rule below.
		String font = getFontCssStyle(context, R.attr.fontRegular, "custom");
		String style = font + " body { color: #" + bodyColor + "; font-family: 'custom'; } .title { color: #"
				+ headerColor + "; } ";
		String html = null;

		try {
			// Every occurrence of the text STYLE in the raw file is replaced with the CSS built
			// above.
			html = ResourceUtil.loadFile(context, rawResId).replace("STYLE", style);
		} catch (IOException e) {
			// On a read failure the page shows the localized error string instead of the document.
			html = context.getString(R.string.error_retreiving_html_content);
			Log.e(TAG, "IOException reading HTML file", e);
		}
		return html;
	}

	private static String androidColorToHex(int color) {
		// Drops the alpha byte to get CSS RRGGBB, for example 0xFF3366CC gives "ff3366cc" and then
		// "3366cc". This assumes alpha is at least 0x10, so the hex string has eight digits.
		return Integer.toHexString(color).substring(2);
	}

	public static String getFontCssStyle(Context context, int resId, String fontName) {
		String font = ThemeUtil.getString(context, resId, "gmsarg.ttf");
		return "@font-face { font-family: '" + fontName + "'; src: url('" + font + "'); }";
	}

	public static String getColorHex(Context context, int resId) {
		int color = ThemeUtil.getColor(context, resId, context.getResources().getColor(R.color.light_blue));
		return WebViewUtil.androidColorToHex(color);
	}
}
