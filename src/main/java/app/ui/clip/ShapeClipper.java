package app.ui.clip;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import canvas.CanvasUtils.CanvasDrawer;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.ShapeAppearancePathProvider;

/**
 * 形状裁剪器的抽象基类。
 * <p>负责根据 {@link ClipShape} 计算裁剪路径 {@code Path} 并将其应用于宿主 View。</p>
 * <p>子类根据 Android 版本实现两种后端：</p>
 * <ul>
 *   <li>{@link LegacyShapeClipper}（API {@code < 33}）—— 通过 {@code Outline#setRoundRect} 以圆角矩形轮廓裁剪，
 *       圆角矩形无法表示的形状改用画布路径裁剪。</li>
 *   <li>{@link PathShapeClipper}（API {@code >= 33}）—— 通过 {@code Outline#setPath} 将裁剪路径直接作为轮廓。</li>
 * </ul>
 */
public abstract class ShapeClipper {

    /**
     * 根据当前设备 API 级别创建对应的 {@code ShapeClipper} 实例，并为 {@code view} 安装轮廓提供者。
     *
     * @param view 持有该裁剪器的目标视图
     * @return 适合当前 API 级别的 {@code ShapeClipper} 实例
     */
    public static ShapeClipper create(@NonNull View view) {
        // Below API 33 an outline can clip a view only as a rect, round rect or oval, so older
        // devices get the round-rect backend.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new PathShapeClipper(view)
                : new LegacyShapeClipper(view);
    }

    /** 当前应用的形状规格。 */
    @Nullable
    ShapeAppearanceModel shape;

    /** 是否强制通过画布路径裁剪（不使用轮廓裁剪）。 */
    boolean clipEnabled = false;

    /** 是否允许将圆角为 0 的一侧边界向外扩展，以便用圆角矩形轮廓表示形状（见 {@link LegacyShapeClipper}）。 */
    boolean shadowEnabled = false;

    /** 当前裁剪边界。 */
    RectF bounds = new RectF();

    /** 缓存的裁剪路径，供画布裁剪与轮廓使用。 */
    final Path clipPath = new Path();

    // ==================== 模板方法：根据后端差异由子类实现 ====================

    /**
     * 根据当前状态切换目标 View 的 {@code setClipToOutline}，并触发重绘或轮廓刷新。
     *
     * @param view 目标 View
     */
    abstract void applyOutline(@NonNull View view);

    /**
     * 查询是否应由画布路径裁剪（而非轮廓裁剪）处理形状。
     * <ul>
     *     <li>{@link PathShapeClipper}：返回 {@code clipEnabled}；</li>
     *     <li>{@link LegacyShapeClipper}：圆角矩形轮廓无法表示形状或 {@code clipEnabled} 为真时返回 {@code true}。</li>
     * </ul>
     *
     * @return 当前是否需要画布路径裁剪
     */
    abstract boolean isClipping();

    // ==================== 模板方法：统一行为 ====================

    /** 根据 {@link #shape} 与 {@link #bounds} 计算裁剪路径并写入 {@link #clipPath}。 */
    private void computeClipPath() {
        // With empty bounds or a null shape, clipPath is left empty.
        clipPath.reset();
        if (bounds.isEmpty() || shape == null) return;
        new ShapeAppearancePathProvider().calculatePath(shape, 1f, bounds, clipPath);
    }

    /** 返回是否强制通过画布路径裁剪 */
    public boolean isClipEnabled() {
        return clipEnabled;
    }

    /**
     * 通过 {@code drawer} 把 View 内容绘制到 {@code canvas} 上，按当前裁剪状态分两种情况：
     * <ul>
     *     <li>需要画布裁剪且裁剪路径非空：将内容置于 {@code clipPath} 区域之内再绘制</li>
     *     <li>其他情况：直接 {@code drawer.draw(canvas)}</li>
     * </ul>
     *
     * @param canvas 待绘制的 Canvas
     * @param drawer 执行实际绘制的回调
     */
    public void drawClipped(@NonNull Canvas canvas, @NonNull CanvasDrawer drawer) {
        // An empty clipPath draws without clipping even when clipping is requested, for example
        // before any bounds are set.
        if (isClipping() && !clipPath.isEmpty()) {
            // The save/restore pair limits the clip to this one draw. If drawer throws, restore is
            // skipped.
            canvas.save();
            canvas.clipPath(clipPath);
            drawer.draw(canvas);
            canvas.restore();
        } else {
            drawer.draw(canvas);
        }
    }

    /**
     * 设置裁剪边界，重新计算裁剪路径并更新轮廓。
     *
     * @param view   目标 View
     * @param bounds 新的裁剪边界
     */
    public void setBounds(@NonNull View view, @NonNull RectF bounds) {
        // Keeps the caller's RectF itself, not a copy. LegacyShapeClipper enlarges only its own
        // copy for the outline, so the caller's rect stays as given.
        this.bounds = bounds;
        // The path must be rebuilt before applyOutline, because the outline provider and
        // drawClipped read it.
        computeClipPath();
        applyOutline(view);
    }

    /**
     * 应用新的形状规格。
     *
     * @param view  目标 View
     * @param shape 新形状（可为 {@code null}）
     */
    public void setShape(@NonNull View view, @Nullable ShapeAppearanceModel shape) {
        this.shape = shape;
        computeClipPath();
        applyOutline(view);
    }

    /**
     * 设置是否强制通过画布路径裁剪，状态变化时更新轮廓。
     *
     * @param view        目标 View
     * @param enabled     是否开启
     */
    public void setClipEnabled(@NonNull View view, boolean enabled) {
        // Only reapplies on a real change, unlike setShadowEnabled, which reapplies every time.
        if (enabled != this.clipEnabled) {
            this.clipEnabled = enabled;
            applyOutline(view);
        }
    }

    /**
     * 设置是否允许扩展零圆角一侧的边界（见 {@link #shadowEnabled}），并更新轮廓。
     *
     * @param view      目标 View
     * @param shadowEnabled    是否允许
     */
    public void setShadowEnabled(@NonNull View view, boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
        applyOutline(view);
    }
}
