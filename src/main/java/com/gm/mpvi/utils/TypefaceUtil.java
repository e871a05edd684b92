package com.gm.mpvi.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Helper class for working with {@link Typeface}.
 */
public class TypefaceUtil {

    /**
     * Cache keyed by asset file name. Only successful loads are stored.
     */
    private static HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    /**
     * Retrieve the named {@link Typeface} from assets storage, caching it for later calls.
     * Falls back to {@link Typeface#DEFAULT} if it cannot be loaded.
     *
     * @param typefaceFilename the filename as 'Helvetica.ttf'
     */
    public static Typeface getTypeface(Context context, String typefaceFilename) {
        if (!typefaces.containsKey(typefaceFilename)) {
            try {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceFilename);
                if (typeface != null) {
                    typefaces.put(typefaceFilename, typeface);
                } else {
                    return Typeface.DEFAULT;
                }

            } catch (Exception ex) {
                // Failures are not cached, so every later call for the same name retries the load
                // and returns DEFAULT again.
                return Typeface.DEFAULT;
            }
        }
        return typefaces.get(typefaceFilename);
    }

}
