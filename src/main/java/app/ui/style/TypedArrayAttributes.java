/*
 * Reads styled attributes from a TypedArray. Any resource id is loaded through AppCompatResources
 * first, and the array's own getters are used when there is no id or the loader returns null.
 * Theme-attribute dimensions are resolved through the theme, text appearances are built from a
 * resource id, and text sizes are turned into pixels from a text appearance style. The font scale
 * helpers read the current configuration.
 */
package app.ui.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.R;
import com.google.android.material.resources.TextAppearance;

public abstract class TypedArrayAttributes {

    public TypedArrayAttributes() {}

    public static ColorStateList getColorStateList(
            Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            // A raw color literal gives resource id 0, so it skips the AppCompat loader and is
            // read by the array directly below.
            if (resourceId != 0) {
                ColorStateList colorStateList =
                        AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    public static ColorStateList getCompatColorStateList(
            Context context, TintTypedArray tintTypedArray, int index) {
        if (tintTypedArray.hasValue(index)) {
            int resourceId = tintTypedArray.getResourceId(index, 0);
            // Same two-step lookup as getColorStateList, applied to the TintTypedArray wrapper.
            if (resourceId != 0) {
                ColorStateList colorStateList =
                        AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return tintTypedArray.getColorStateList(index);
    }

    private static int getComplexUnit(TypedValue typedValue) {
        return typedValue.getComplexUnit();
    }

    // A value of type 2 (TypedValue.TYPE_ATTRIBUTE) is resolved against the theme
    public static int getDimensionPixelSize(
            Context context, TypedArray typedArray, int index, int defaultValue) {
        TypedValue typedValue = new TypedValue();
        // typedValue.data holds the referenced attribute's id, which is looked up as a one-entry
        // array so that index 0 reads it.
        if (typedArray.getValue(index, typedValue) && typedValue.type == 2) {
            TypedArray themeAttributes =
                    context.getTheme().obtainStyledAttributes(new int[] {typedValue.data});
            int dimensionPixelSize = themeAttributes.getDimensionPixelSize(0, defaultValue);
            // The temporary array is recycled before returning, since the int result no longer
            // depends on it.
            themeAttributes.recycle();
            return dimensionPixelSize;
        }
        return typedArray.getDimensionPixelSize(index, defaultValue);
    }


    public static Drawable getDrawable(Context context, TypedArray typedArray, int index) {
        int resourceId;
        // The assignment inside the condition runs only when the index has a value, so resourceId
        // is set before it is used.
        if (typedArray.hasValue(index)
                && (resourceId = typedArray.getResourceId(index, 0)) != 0) {
            Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
            if (drawable != null) {
                return drawable;
            }
        }
        return typedArray.getDrawable(index);
    }

    public static float getFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale;
    }

    static int indexIfPresent(
            TypedArray typedArray, int currentIndex, int defaultIndex) {
        // Returns currentIndex when the array holds a value there, otherwise defaultIndex; e.g.
        // indexIfPresent(a, 5, 2) gives 2 when index 5 is unset.
        return typedArray.hasValue(currentIndex) ? currentIndex : defaultIndex;
    }

    public static TextAppearance createTextAppearance(
            Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                return new TextAppearance(context, resourceId);
            }
        }
        // Null means no nonzero resource id was set at this index.
        return null;
    }

    // Text sizes in dp (complex unit 2) are scaled by density only, ignoring the font scale
    public static int getTextAppearanceTextSize(
            Context context, int textAppearanceResId, int defaultValue) {
        if (textAppearanceResId == 0) {
            return defaultValue;
        }
        TypedArray styledAttributes =
                context.obtainStyledAttributes(textAppearanceResId, R.styleable.TextAppearance);
        TypedValue typedValue = new TypedValue();
        boolean value = styledAttributes.getValue(
                R.styleable.TextAppearance_android_textSize, typedValue);
        // typedValue is a separate object filled by getValue, so it can still be read after the
        // array is recycled.
        styledAttributes.recycle();
        if (!value) {
            return defaultValue;
        }
        if (getComplexUnit(typedValue) == 2) {
            // E.g. a value of 14 at density 3.0 gives Math.round(42.0) = 42 px whatever the font
            // scale. Other units go through complexToDimensionPixelSize with the full display
            // metrics.
            return Math.round(TypedValue.complexToFloat(typedValue.data)
                   * context.getResources().getDisplayMetrics().density);
        }
        return TypedValue.complexToDimensionPixelSize(
                typedValue.data, context.getResources().getDisplayMetrics());
    }

    public static boolean isLargeFontScale(Context context) {
        // The threshold is inclusive: a font scale of exactly 1.3 counts as large, and 1.15 does
        // not.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isExtraLargeFontScale(Context context) {
        // Needs a scale of 2.0 or more, and any such scale also satisfies isLargeFontScale.
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }
}
