/*
 * Turns a font name into a Typeface. A name starting with "asset:" loads the rest of the name as
 * an asset path. That font is cached under its full name in a static map, and reads and writes to
 * the map are synchronized on the map itself. Any other name, including null, goes to
 * Typeface.create with the given style. The style is not applied to asset fonts.
 */
package com.melrenex.materialdesignlibs.vendors.material.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceUtil {

    private static final String PREFIX_ASSET = "asset:";
    private static final HashMap<String, Typeface> sCachedFonts = new HashMap<>();

    private TypefaceUtil() {
    }

    public static Typeface load(Context context, String font, int style) {
        Typeface result = null;
        if (font != null && font.startsWith(PREFIX_ASSET)) {
            synchronized (sCachedFonts) {
                try {

                // When loading fails the result falls back to Typeface.DEFAULT. Nothing is cached
                // in that case, so a later call tries the asset again.
                if (!sCachedFonts.containsKey(font)) {
                    result = Typeface.createFromAsset(context.getAssets(), font.substring(PREFIX_ASSET.length()));
                    sCachedFonts.put(font, result);
                } else {
                    result = sCachedFonts.get(font);
                }

                } catch (Exception e) {
                    result = Typeface.DEFAULT;
                }
            }
        } else {
            result = Typeface.create(font, style);
        }
        return result;
    }
}
