/*
 * Swaps a static Typeface field for a font loaded from assets, using reflection.
 */
package com.pelvelio.coolstart.util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * 用 assets 里的字体替换 Typeface 的静态默认字体（DEFAULT、SERIF、SANS_SERIF、MONOSPACE 等），
 * 之后未指定字体的文字都用它显示。
 */
public class FontsOverride {

    private FontsOverride() {
    }

    /**
     * @param staticTypefaceFieldName Typeface 中静态字段的名字，如 "DEFAULT"
     * @param fontAssetName           assets 下的字体文件，如 "fonts/SIMYOU.TTF"
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName)
            throws NoSuchFieldException, IllegalAccessException {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        // getDeclaredField finds only fields declared on Typeface itself; a wrong name throws
        // NoSuchFieldException to the caller.
        Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
        field.setAccessible(true);
        // The receiver is null because the field is static; the setAccessible call above lets the
        // write go through.
        field.set(null, typeface);
    }
}
