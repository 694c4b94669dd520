/*
 * Wraps a Context in the theme overlay named by materialThemeOverlay, then reapplies the view's
 * own theme on top. wrapWithThemeOverlay reads the overlay through the given default style
 * attribute and resource. It skips wrapping when no overlay is set or the context already wraps
 * that same overlay; otherwise it returns a new ContextThemeWrapper.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public abstract class ThemeOverlayWrapper {

  private static final int[] themeAttrs = new int[] { android.R.attr.theme,
      R.attr.theme };
  private static final int[] overlayAttrs = new int[] {
      R.attr.materialThemeOverlay };

  private static int getThemeResourceId(
      Context context,
      AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, themeAttrs);
    int themeId = typedArray.getResourceId(0, 0);
    int appThemeId = typedArray.getResourceId(1, 0);
    // The TypedArray is recycled once its values are read, as the platform requires.
    typedArray.recycle();
    // android:theme wins over the app theme attribute; 0 means neither is set.
    return themeId != 0 ? themeId : appThemeId;
  }

  private static int getOverlayResourceId(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, overlayAttrs,
        defStyleAttr, defStyleRes);
    int overlayId = typedArray.getResourceId(0, 0);
    typedArray.recycle();
    return overlayId;
  }

  public static Context wrapWithThemeOverlay(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes) {
    boolean wrapped = false;

    int overlayId = getOverlayResourceId(context, attrs, defStyleAttr,
        defStyleRes);
    // Check that we don't already have a wrapped context with the same overlay
    if (context instanceof ContextThemeWrapper
        && ((ContextThemeWrapper) context).getThemeResId() == overlayId) {
      wrapped = true;
    }

    if (overlayId != 0 && !wrapped) {
      Context contextThemeWrapper = new ContextThemeWrapper(context, overlayId);
      // The theme is read from the original context's attributes
      int themeId = getThemeResourceId(context, attrs);
      if (themeId != 0) {
        // Applying with force true lets the view's theme values override those of the overlay.
        contextThemeWrapper.getTheme().applyStyle(themeId, true);
      }
      return contextThemeWrapper;
    }

    return context;
  }
}
