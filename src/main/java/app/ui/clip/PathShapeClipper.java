/*
 * Uses clipPath itself as the view outline on API 33 and later, so outline clipping is used unless
 * clipEnabled forces canvas clipping in the base class's drawClipped.
 */
package app.ui.clip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

/**
 * 以裁剪路径作为轮廓的裁剪后端（API {@code >= 33}）。
 */
class PathShapeClipper extends ShapeClipper {

    /** 构造后端并安装 Outline 提供者。 */
    PathShapeClipper(@NonNull View view) {
        installOutlineProvider(view);
    }

    /** 注册以 {@code clipPath} 作为轮廓的 Outline 提供者 */
    private void installOutlineProvider(@NonNull View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(android.view.View v, android.graphics.Outline outline) {
                // An empty path leaves the outline unset, which is what computeClipPath produces
                // for empty bounds or a null shape.
                if (!clipPath.isEmpty()) {
                    outline.setPath(clipPath);
                }
            }
        });
    }

    @Override
    void applyOutline(@NonNull View view) {
        // Outline clipping is on exactly when clipEnabled is false; invalidate redraws for canvas
        // clipping, and invalidateOutline refreshes the path outline.
        view.setClipToOutline(!isClipping());
        if (isClipping()) {
            view.invalidate();
        } else {
            view.invalidateOutline();
        }
    }

    @Override
    boolean isClipping() {
        return clipEnabled;
    }
}
