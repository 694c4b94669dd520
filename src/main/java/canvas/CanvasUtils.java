package canvas;

import android.graphics.Canvas;

/** Canvas helpers. */
public final class CanvasUtils {

    private CanvasUtils() {
    }

    /** Draws onto the canvas it is given. */
    public interface CanvasDrawer {
        void draw(Canvas canvas);
    }
}
