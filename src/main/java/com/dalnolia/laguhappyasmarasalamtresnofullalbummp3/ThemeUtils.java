package com.dalnolia.laguhappyasmarasalamtresnofullalbummp3;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Reads colors and layout settings from the app's theme and resources. The toolbar theme that
 * toolbar_theme names is a framework style, so its colors can be read with no context.
 */
final class ThemeUtils
{
    private ThemeUtils()
    {
    }

    /**
     * @return The resource that a theme attribute names, or 0.
     */
    static int getThemeAttrResId(Context context, int attr)
    {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, false) ? value.data : 0;
    }

    /**
     * @return The style resource, or 0 when the resource is not a framework style.
     */
    static int getStyleResId(Context context, int resId)
    {
        try
        {
            Resources resources = context.getResources();
            return ("style".equals(resources.getResourceTypeName(resId))
                    && "android".equals(resources.getResourcePackageName(resId))) ? resId : 0;
        }
        catch (Resources.NotFoundException e)
        {
            return 0;
        }
    }

    static int getPrimaryTextColor(int styleResId)
    {
        TypedArray values = readStyle(styleResId, android.R.attr.textColorPrimary);
        int color = values.getColor(0, Color.BLACK);
        values.recycle();
        return color;
    }

    /**
     * @return The active color faded by the style's disabled alpha.
     */
    static int getInactiveColor(int styleResId, int activeColor)
    {
        TypedArray values = readStyle(styleResId, android.R.attr.disabledAlpha);
        float alpha = values.getFloat(0, 0.5f);
        values.recycle();
        return Color.argb(Math.round(Color.alpha(activeColor) * alpha), Color.red(activeColor),
                          Color.green(activeColor), Color.blue(activeColor));
    }

    static int getAttrColor(Context context, int attr)
    {
        TypedArray values = context.obtainStyledAttributes(new int[] { attr });
        int color = values.getColor(0, Color.BLACK);
        values.recycle();
        return color;
    }

    static boolean usesAdaptiveColumns(Context context)
    {
        return context.getResources().getBoolean(R.bool.adaptive_columns);
    }

    static int getTargetGridWidth(Context context)
    {
        return context.getResources().getDimensionPixelSize(R.dimen.target_grid_width);
    }

    private static TypedArray readStyle(int styleResId, int attr)
    {
        Resources.Theme theme = Resources.getSystem().newTheme();
        if (styleResId != 0)
        {
            theme.applyStyle(styleResId, true);
        }
        return theme.obtainStyledAttributes(new int[] { attr });
    }
}
