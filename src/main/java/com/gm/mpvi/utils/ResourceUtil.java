package com.gm.mpvi.utils;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for reading the app's resources.
 */
public class ResourceUtil {

	private ResourceUtil() {
	}

	/**
	 * Reads a raw resource (for example R.raw.terms) as UTF-8 text.
	 * 
	 * @param context
	 *            the context whose resources hold the file
	 * @param rawResId
	 *            the raw resource id
	 * @return the whole content of the resource
	 * @throws IOException
	 *             when the resource cannot be read
	 */
	public static String loadFile(Context context, int rawResId) throws IOException {
		return new String(readRaw(context.getResources(), rawResId), StandardCharsets.UTF_8);
	}

	/**
	 * Reads a raw resource (for example a key store) to its end.
	 * 
	 * @param resources
	 *            the resources that hold the file
	 * @param rawResId
	 *            the raw resource id
	 * @return the bytes of the resource
	 * @throws IOException
	 *             when the resource cannot be read
	 */
	public static byte[] readRaw(Resources resources, int rawResId) throws IOException {
		InputStream in = resources.openRawResource(rawResId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
