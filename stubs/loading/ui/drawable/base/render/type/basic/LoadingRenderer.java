// Stand-in for the LoadingDrawable library's renderer (loading.ui, a widget, not rebuilt): draws a
// spinning arc whose turn is the time elapsed over the duration it is given.
package loading.ui.drawable.base.render.type.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class LoadingRenderer {

    private static final long DEFAULT_DURATION = 1333L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float strokeWidth;
    private long duration = DEFAULT_DURATION;

    public LoadingRenderer(Context context) {
        strokeWidth = 2.5f * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.GRAY);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Draws the arc for the given time since the animation started. */
    public void draw(Canvas canvas, Rect bounds, long elapsedMillis) {
        float fraction = duration > 0 ? (elapsedMillis % duration) / (float) duration : 0f;
        arcBounds.set(bounds);
        arcBounds.inset(strokeWidth, strokeWidth);
        canvas.drawArc(arcBounds, 360f * fraction - 90f, 270f, false, paint);
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }
}
