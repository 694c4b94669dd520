/*
 * Static helpers that resolve color theme attributes into ARGB ints or color state lists and
 * combine colors. Attribute lookups go through ThemeAttributes and then resolveColorValue, which
 * prefers a referenced color resource over the inline data value.
 */
package app.theme2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.ui.style.ThemeAttributes;

public abstract class ThemeColorUtils {
    public static int withAlpha(int i, int i2) {
        // Scales the existing alpha rather than replacing it; for example, alpha 200 with i2 of
        // 128 gives 200*128/255 = 100 after integer division.
        return ColorUtils.setAlphaComponent(i, (Color.alpha(i) * i2) / 255);
    }

    public static int getColorOrDefault(Context ctx, int res, int i) {
        TypedValue typedValue = ThemeAttributes.resolveThemeValue(ctx, res);
        if (typedValue != null) {
            return resolveColorValue(ctx, typedValue);
        }
        return i;
    }

    public static int getColorByName(Context ctx, int res, String str) {
        return resolveColorValue(ctx, ThemeAttributes.getRequiredThemeValue(ctx, res, str));
    }

    public static int getColorFromView(View view, int i) {
        return resolveColorValue(view.getContext(), ThemeAttributes.getRequiredViewThemeValue(view, i));
    }

    /**
     * Returns i2 when the attribute does not resolve in the view's context.
     */
    public static int getColorFromViewOrDefault(View view, int i, int i2) {
        return getColorOrDefault(view.getContext(), i, i2);
    }

    public static ColorStateList getColorStateList(Context context, int i) {
        TypedValue resolveThemeValue = ThemeAttributes.resolveThemeValue(context, i);
        if (resolveThemeValue == null) {
            return null;
        }
        int i2 = resolveThemeValue.resourceId;
        // A resource reference takes precedence. Otherwise a nonzero inline color becomes a
        // single-state list, and 0 yields null.
        if (i2 != 0) {
            return ContextCompat.getColorStateList(context, i2);
        }
        int i3 = resolveThemeValue.data;
        if (i3 != 0) {
            return ColorStateList.valueOf(i3);
        }
        return null;
    }

    public static boolean isLightColor(int color) {
        // 0 is never treated as light. Any other color counts as light when its relative luminance
        // is above 0.5.
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    public static int compositeColors(int i, int i2) {
        // The argument order is swapped for ColorUtils: i is the background and i2 is drawn over
        // it.
        return ColorUtils.compositeColors(i2, i);
    }

    public static int blendColors(int firstColor, int secondColor, float f) {
        // Scales the second color's alpha by f and draws it over the first; for example, f of 0.5
        // on an opaque second color gives alpha round(127.5) = 128.
        return compositeColors(firstColor, ColorUtils.setAlphaComponent(secondColor, Math.round(((float) Color.alpha(secondColor)) * f)));
    }

    public static int blendViewColors(View view, int firstColorAttr, int secondColorAttr, float f) {
        return blendColors(getColorFromView(view, firstColorAttr), getColorFromView(view, secondColorAttr), f);
    }

    private static int resolveColorValue(Context ctx, TypedValue typedValue) {
        int i = typedValue.resourceId;
        if (i != 0) {
            return ContextCompat.getColor(ctx, i);
        }
        return typedValue.data;
    }
}
