// Stand-in for the LoadingDrawable library's drawable (loading.ui, a widget, not rebuilt): an
// animatable Drawable that redraws its LoadingRenderer about 60 times a second between start()
// and stop().
package loading.ui.drawable.base;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import loading.ui.drawable.base.render.type.basic.LoadingRenderer;

/**
 * Between start() and stop(), a frame callback reposts itself every 16 ms to invalidate the
 * drawable, and each draw of non-empty bounds hands the renderer the milliseconds since start(),
 * or 0 while stopped.
 */
public class LoadingDrawable extends Drawable implements Animatable {

    private static final long FRAME_DELAY = 16L;

    private final LoadingRenderer renderer;
    private boolean running;
    private long startTime;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (running) {
                invalidateSelf();
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
            }
        }
    };

    public LoadingDrawable(LoadingRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!getBounds().isEmpty()) {
            renderer.draw(canvas, getBounds(), running ? SystemClock.uptimeMillis() - startTime : 0L);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        renderer.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(frame, startTime + FRAME_DELAY);
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(frame);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
