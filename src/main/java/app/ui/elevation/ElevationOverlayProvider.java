/*
 * Computes surface colors tinted by elevation for a Material theme. The context constructor reads
 * the overlay flag and the colors from theme attributes, calculateOverlayAlpha turns a pixel
 * elevation into a blend ratio, and compositeOverlay applies that ratio. compositeOverlayIfNeeded
 * and overlayOnSurface tint only when overlays are enabled and the color matches the theme
 * surface.
 */
package app.ui.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import app.theme2.ThemeColorUtils;
import app.ui.style.ThemeAttributes;

import com.google.android.material.R;

public class ElevationOverlayProvider {

    /**
     * Rounds to 5, which is used as the accent alpha on the 0 to 255 scale.
     */
    private static final int OVERLAY_ALPHA =
            (int) Math.round(5.1000000000000005);

    private final int overlayColor;

    private final int accentColor;

    private final int surfaceColor;

    private final float displayDensity;

    private final boolean enabled;

    /**
     * Missing attributes fall back to false or 0, so a theme without them yields a disabled
     * provider.
     */
    public ElevationOverlayProvider(Context context) {
        this(
                ThemeAttributes.getThemeBoolean(
                        context, R.attr.elevationOverlayEnabled, /* defValue= */ false),
                ThemeColorUtils.getColorOrDefault(
                        context, R.attr.elevationOverlayColor, /* defValue= */ 0),
                ThemeColorUtils.getColorOrDefault(
                        context, R.attr.elevationOverlayAccentColor, /* defValue= */ 0),
                ThemeColorUtils.getColorOrDefault(
                        context, R.attr.colorSurface, /* defValue= */ 0),
                context.getResources().getDisplayMetrics().density);
    }

    /**
     * Ignores the input's alpha, so a match requires surfaceColor itself to be fully opaque.
     */
    private boolean isSurfaceColor(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    public ElevationOverlayProvider(
            boolean enabled,
            int overlayColor,
            int accentColor,
            int surfaceColor,
            float displayDensity) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.displayDensity = displayDensity;
    }

    /**
     * Divides the pixel elevation by density to get dp, then computes the ratio (4.5 × ln(1 + dp)
     * + 2) / 100, capped at 1. For example, 8 px at density 2 is 4 dp, and ln 5 ≈ 1.609 gives
     * about 0.092. Zero or negative elevation or density gives 0.
     */
    public float calculateOverlayAlpha(float elevation) {
        if (displayDensity <= 0
                || elevation <= 0) {
            return 0.0f;
        }
        float elevationDp = elevation / displayDensity;
        float alphaRatio = (4.5f * (float) Math.log1p(elevationDp) + 2) / 100f;
        return Math.min(alphaRatio, 1.0f);
    }

    /**
     * Blends on an opaque copy of the background, adds the faint accent only when some overlay
     * applies and an accent is set, then restores the caller's original alpha.
     */
    public int compositeOverlay(int backgroundColor, float elevation) {
        float overlayAlphaRatio = calculateOverlayAlpha(elevation);
        int backgroundAlpha = Color.alpha(backgroundColor);
        int opaqueBackgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 255);
        int compositeColor =
                ThemeColorUtils.blendColors(
                        opaqueBackgroundColor, overlayColor, overlayAlphaRatio);
        if (overlayAlphaRatio > 0 && accentColor != 0) {
            compositeColor =
                    ThemeColorUtils.compositeColors(
                            compositeColor,
                            ColorUtils.setAlphaComponent(accentColor, OVERLAY_ALPHA));
        }
        return ColorUtils.setAlphaComponent(compositeColor, backgroundAlpha);
    }

    public int compositeOverlayIfNeeded(int backgroundColor, float elevation) {
        return enabled && isSurfaceColor(backgroundColor)
                ? compositeOverlay(backgroundColor, elevation)
                : backgroundColor;
    }

    public int overlayOnSurface(float elevation) {
        return compositeOverlayIfNeeded(surfaceColor, elevation);
    }

    public boolean isThemeEnabled() {
        return enabled;
    }
}
