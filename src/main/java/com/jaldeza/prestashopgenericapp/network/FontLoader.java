/*
 * Swaps one of Typeface's static default fonts by reflection: it loads a font file from the app's
 * assets and writes it into the Typeface field named by the second argument.
 */
package com.jaldeza.prestashopgenericapp.network;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class FontLoader {
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontStyleFileName) {
        try {
            final Typeface customFontType = Typeface.createFromAsset(context.getAssets(), customFontStyleFileName);
            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontType);
        } catch (Exception e) {
            Log.e("Font error", "Can not set custom font " + customFontStyleFileName + " instead of " + defaultFontNameToOverride);
        }
    }
}
