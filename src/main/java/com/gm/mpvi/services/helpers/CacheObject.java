package com.gm.mpvi.services.helpers;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps objects between runs of the app with Java serialization: one file per key in the
 * context's files directory, so an entry outlives the process (Login skips the form download when
 * the cached "forminfo" and "locale" are still current). Neither method throws: a failed write is
 * logged, and a missing or unreadable entry reads as null.
 */
public class CacheObject {

	private static final String TAG = CacheObject.class.getSimpleName();

	/**
	 * Prefix of the cache files in the files directory.
	 */
	private static final String FILE_PREFIX = "cacheobject_";

	private CacheObject() {
	}

	/**
	 * Writes the object under the given key, replacing an earlier entry. A null object removes the
	 * entry. The file is written to a temporary file first and then renamed, so a failed write
	 * leaves the previous entry in place.
	 * 
	 * @param ctx
	 *            a context; only its files directory is used
	 * @param key
	 *            the cache key, e.g. "forminfo"
	 * @param object
	 *            the object to keep; its whole object graph must be Serializable
	 */
	public static void saveObjectToCache(Context ctx, String key, Serializable object) {
		File file = getCacheFile(ctx, key);
		if (object == null) {
			if (file.exists() && !file.delete()) {
				Log.w(TAG, "Could not remove cache entry " + key);
			}
			return;
		}

		File tmp = new File(file.getPath() + ".tmp");
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
			out.writeObject(object);
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				Log.e(TAG, "Could not store cache entry " + key);
				tmp.delete();
			}
		} catch (IOException e) {
			Log.e(TAG, "Error writing cache entry " + key, e);
			tmp.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
				tmp.delete();
			}
		}
	}

	/**
	 * Reads the object stored under the given key.
	 * 
	 * @param ctx
	 *            a context; only its files directory is used
	 * @param key
	 *            the cache key, e.g. "forminfo"
	 * @return the stored object, or null when there is no entry or it cannot be read (for example
	 *         when it was written by an incompatible version of its class)
	 */
	public static Object readObjectFromCache(Context ctx, String key) {
		File file = getCacheFile(ctx, key);
		if (!file.isFile()) {
			return null;
		}

		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			return in.readObject();
		} catch (IOException e) {
			Log.e(TAG, "Error reading cache entry " + key, e);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Unknown class in cache entry " + key, e);
		} catch (RuntimeException e) {
			// e.g. a ClassCastException inside a custom readObject
			Log.e(TAG, "Error reading cache entry " + key, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
		return null;
	}

	/**
	 * The file that holds the entry for the key. Characters other than letters, digits, '.', '_'
	 * and '-' are replaced, so a key can never name a file outside the files directory.
	 */
	private static File getCacheFile(Context ctx, String key) {
		String name = FILE_PREFIX + key.replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(ctx.getFilesDir(), name);
	}
}
