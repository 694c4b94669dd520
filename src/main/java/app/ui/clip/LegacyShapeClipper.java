/*
 * Clips a view through a round-rect outline below API 33. applyOutline resets cornerRadius and
 * outlineBounds from the shared shape and bounds, then accepts the shape if it already is a round
 * rect or can become one by pushing a straight side outward. The outline provider reads
 * outlineBounds and cornerRadius whenever the view asks for its outline. When neither test passes,
 * or clipEnabled is set, isClipping turns outline clipping off so the base class's drawClipped
 * clips the canvas with clipPath.
 */
package app.ui.clip;

import android.graphics.Outline;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * 基于圆角矩形轮廓的裁剪后端（API {@code < 33}）。
 */
class LegacyShapeClipper extends ShapeClipper {

    /** 圆角轮廓应用标记：{@code true} 表示形状可由圆角矩形轮廓表示 */
    private boolean roundRectApplied = false;

    /** 当前 Outline 使用的圆角半径 */
    private float cornerRadius = 0f;

    /** Outline 使用的边界：bounds 的副本，需要时向外扩展 */
    private final RectF outlineBounds = new RectF();

    LegacyShapeClipper(@NonNull View view) {
        installOutlineProvider(view);
    }

    /** 由 shape 与 bounds 计算当前 Outline 使用的圆角半径 */
    private float computeRadius() {
        if (shape == null || bounds == null) return 0f;
        // Reading only the top-right corner suffices when isRoundRect passes, since that requires
        // equal corners; adjustBoundsToRoundRect replaces the value when it succeeds.
        return shape.getTopRightCornerSize().getCornerSize(bounds);
    }

    /** 为 View 安装圆角矩形轮廓提供者 */
    private void installOutlineProvider(@NonNull View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                if (shape == null || bounds.isEmpty()) return;
                // Casting truncates the float edges, e.g. a right edge of 99.6 becomes 99.
                outline.setRoundRect(
                        (int) outlineBounds.left,
                        (int) outlineBounds.top,
                        (int) outlineBounds.right,
                        (int) outlineBounds.bottom,
                        cornerRadius
                );
            }
        });
    }

    /** {@code shape} 在当前 bounds 内是否可直接表示为圆角矩形 */
    private boolean fitsRoundRect() {
        if (bounds.isEmpty() || shape == null) return false;
        return shape.isRoundRect(bounds);
    }

    /**
     * 当某一侧两个圆角均为 0 且其余两个圆角相等时，将该侧边界向外扩展一个圆角半径，
     * 使形状可由圆角矩形轮廓表示；成功时返回 {@code true}。
     */
    private boolean adjustBoundsToRoundRect() {
        if (bounds.isEmpty() || shape == null || !shadowEnabled) return false;
        if (shape.isRoundRect(bounds)) return false;
        if (!allCornersRounded(shape)) return false;
        float cornerTL = shape.getTopLeftCornerSize().getCornerSize(bounds);
        float cornerTR = shape.getTopRightCornerSize().getCornerSize(bounds);
        float cornerBL = shape.getBottomLeftCornerSize().getCornerSize(bounds);
        float cornerBR = shape.getBottomRightCornerSize().getCornerSize(bounds);
        // Example: bounds 0,0,100,50 with left corners 0 and right corners 8 gives outlineBounds
        // -8,0,100,50 and radius 8. The rounded left corners then fall outside the view, so its
        // left edge shows straight.
        if (cornerTL == 0f && cornerBL == 0f && cornerTR == cornerBR) {
            // Only the outline's copy moves; bounds, the RectF passed to setBounds, stays.
            outlineBounds.set(bounds.left - cornerTR, bounds.top, bounds.right, bounds.bottom);
            cornerRadius = cornerTR;
            return true;
        } else if (cornerTL == 0f && cornerTR == 0f && cornerBL == cornerBR) {
            outlineBounds.set(bounds.left, bounds.top - cornerBL, bounds.right, bounds.bottom);
            cornerRadius = cornerBL;
            return true;
        } else if (cornerTR == 0f && cornerBR == 0f && cornerTL == cornerBL) {
            outlineBounds.set(bounds.left, bounds.top, bounds.right + cornerTL, bounds.bottom);
            cornerRadius = cornerTL;
            return true;
        } else if (cornerBL == 0f && cornerBR == 0f && cornerTL == cornerTR) {
            outlineBounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom + cornerTL);
            cornerRadius = cornerTL;
            return true;
        }
        // Any other mix, such as three different radii, cannot be represented and leaves the shape
        // to canvas clipping.
        return false;
    }

    /** 四个角是否均为 RoundedCorner（才可以推断出圆角轮廓） */
    private static boolean allCornersRounded(@NonNull ShapeAppearanceModel shape) {
        return shape.getTopLeftCorner() instanceof RoundedCornerTreatment
                && shape.getTopRightCorner() instanceof RoundedCornerTreatment
                && shape.getBottomLeftCorner() instanceof RoundedCornerTreatment
                && shape.getBottomRightCorner() instanceof RoundedCornerTreatment;
    }

    @Override
    void applyOutline(@NonNull View view) {
        // Both values are reset on every call because an earlier successful adjustment may have
        // enlarged outlineBounds; adjustBoundsToRoundRect runs only when the shape does not
        // already fit.
        cornerRadius = computeRadius();
        outlineBounds.set(bounds);
        roundRectApplied = fitsRoundRect() || adjustBoundsToRoundRect();

        // 需要画布裁剪时关闭轮廓裁剪并重绘，否则刷新轮廓
        view.setClipToOutline(!isClipping());
        if (isClipping()) {
            view.invalidate();
        } else {
            // Makes the provider read the updated outlineBounds and cornerRadius.
            view.invalidateOutline();
        }
    }

    @Override
    boolean isClipping() {
        return !roundRectApplied || clipEnabled;
    }
}
