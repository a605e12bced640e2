/*
 * Draws a filled circle, optionally with a drop shadow, centered in the view and sized to the
 * smaller of its width and height, minus room for the shadow. An image, given by attributes, a
 * resource, a bitmap or any drawable, is scaled so its shorter edge spans the diameter and is
 * painted into the circle through a BitmapShader centered on the circle. With no image the circle
 * is filled with a solid color. The shader is cached with the canvas size and radius it was built
 * for. onDraw rebuilds it when those change, and every invalidate overload rebuilds it so that the
 * setters, which all call invalidate, take effect on the next draw.
 */
package com.pelletix.us.QuittersCircle.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pelletix.us.QuittersCircle.R;

public class BetterCircleImageView extends View {
    private int shadowColor;
    /**
     * Shadow blur radius in pixels; it is also subtracted from the circle radius while the shadow
     * is shown.
     */
    private int shadowSizeDelta;
    private boolean showShadow;
    private int circleColor;
    /**
     * Shadow offsets in pixels; the larger of the two is reserved around the circle on every side,
     * not only in the offset direction.
     */
    private int shadowXOffsetDelta;
    private int shadowYOffsetDelta;
    private final Paint shadowPaint;
    private final Paint circlePaint;
    private final Context context;
    private Drawable circleImage;
    private boolean imageFromResource;
    /**
     * Canvas width, height and radius the current shader was built for; null until the first draw,
     * so invalidate before then yields no shader.
     */
    private CanvasBounds canvasBounds = null;
    /**
     * Cached shader for the current image and bounds; null when there is no image or the bounds
     * cannot hold the circle.
     */
    private BitmapShader shader = null;

    public BetterCircleImageView(Context context) {
        super(context);
        this.context = context;
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadAttributes(null, -1);
    }

    public BetterCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadAttributes(attrs, -1);
    }

    public BetterCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadAttributes(attrs, defStyle);
    }

    /**
     * Truncates toward zero: at density 2.625, 3 dp is 7.875 and becomes 7 px.
     */
    private int dpToPx(int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Stores the new bounds before building, so later invalidate calls rebuild against them.
     */
    private BitmapShader createShaderForCanvas(Canvas canvas, int radius) {
        canvasBounds = new CanvasBounds(canvas, radius);
        return createShader(canvasBounds);
    }

    private BitmapShader createShader(CanvasBounds canvasBounds) {

        // Returns null when there is no image, before the first draw, or when the radius is not
        // positive or the circle does not fit the canvas; onDraw then fills the circle with the
        // plain color.
        if(circleImage == null || canvasBounds == null || !canvasBounds.isValid())
            return null;

        Bitmap bitmap = null;

        // Bitmap drawables are copied into a mutable ARGB_8888 bitmap, so the drawable's own
        // bitmap is not the one recycled below.
        if(circleImage instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable) circleImage).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        else
        {
            // Other drawables are rendered at their intrinsic size, or at the diameter where they
            // have none, into a new bitmap.
            int size = (int) canvasBounds.getDiameter();
            bitmap = Bitmap.createBitmap(circleImage.getIntrinsicWidth() > 0 ? circleImage.getIntrinsicWidth() : size,
                    circleImage.getIntrinsicHeight() > 0 ? circleImage.getIntrinsicHeight() : size,
                    Bitmap.Config.ARGB_8888);
            Canvas imageCanvas = new Canvas(bitmap);
            // The drawable itself is drawn here, so its bounds stay set to the bitmap size after
            // this call.
            circleImage.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            circleImage.draw(imageCanvas);
        }

        //Scale bitmap to canvas; ensures that image fills circle
        float shortestEdge = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 400x300 bitmap and a 136 px diameter give a scale of 136/300, about 0.453,
        // and a 181x136 result. The height spans the circle exactly, and the extra width falls
        // outside the circle. Scaling is done without filtering.
        float scale = canvasBounds.getDiameter() / shortestEdge;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (scale * bitmap.getWidth()), (int) (scale * bitmap.getHeight()), false);

        //Center image
        BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Moves the bitmap's center to the origin to match onDraw, which translates the canvas to
        // the view center and draws the circle at 0,0, so both centers coincide; with CLAMP
        // tiling, anything outside the bitmap repeats its edge pixels.
        matrix.postTranslate(-scaledBitmap.getWidth() / 2.0f, -scaledBitmap.getHeight() / 2.0f);
        shader.setLocalMatrix(matrix);

        bitmap.recycle();

        return shader;
    }

    /**
     * Defaults are: shadow shown, zero offsets, 3 dp blur, opaque black shadow, opaque white
     * circle and no image; with attributes present, each missing attribute falls back to the same
     * default.
     */
    private void loadAttributes(AttributeSet attrs, int defStyle) {
        if (attrs == null) {
            showShadow = true;
            shadowXOffsetDelta = dpToPx(0);
            shadowYOffsetDelta = dpToPx(0);
            shadowSizeDelta = dpToPx(3);
            shadowColor = 0xFF000000;
            circleColor = 0xFFFFFFFF;
            circleImage = null;

            imageFromResource = false;
        } else {
            TypedArray a;

            // A defStyle of -1, passed by the two shorter constructors, selects the overload
            // without a default style attribute.
            if (defStyle > -1)
                a = context.obtainStyledAttributes(attrs, R.styleable.BetterCircleImageView, defStyle, 0);
            else
                a = context.obtainStyledAttributes(attrs, R.styleable.BetterCircleImageView);

            // Attributes are read by position in the styleable array, so these indices must follow
            // the attribute order declared for it.
            showShadow = a.getBoolean(6, true);
            shadowXOffsetDelta = a.getDimensionPixelSize(3, dpToPx(0));
            shadowYOffsetDelta = a.getDimensionPixelSize(4, dpToPx(0));
            shadowSizeDelta = a.getDimensionPixelSize(5, dpToPx(3));
            shadowColor = a.getColor(2, 0xFF000000);
            circleColor = a.getColor(0, 0xFFFFFFFF);

            // -1 marks an absent image reference; a present id is resolved to a drawable without a
            // theme.
            int resId = a.getResourceId(1, -1);

            if (resId == -1)
                circleImage = null;
            else
                circleImage = context.getResources().getDrawable(resId, null);

            imageFromResource = circleImage != null;

            a.recycle();
        }
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * Reports zero while the shadow is hidden, matching onDraw, which then stops reserving blur
     * space.
     */
    public int getShadowSizeDelta() {
        return showShadow ? shadowSizeDelta : 0;
    }

    public int getShadowXOffsetDelta() {
        return shadowXOffsetDelta;
    }

    public int getShadowYOffsetDelta() {
        return shadowYOffsetDelta;
    }

    public boolean getShowShadow() {
        return showShadow;
    }

    @Override
    public void invalidate() {
        // Rebuilds the shader from the last drawn bounds, so a changed image shows on the next
        // draw; before any draw the bounds are null and the shader becomes null.
        shader = createShader(canvasBounds);
        super.invalidate();
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        // Same shader rebuild as invalidate() before invalidating only the given region.
        shader = createShader(canvasBounds);
        super.invalidate(l, t, r, b);
    }

    @Override
    public void invalidate(Rect dirty) {
        shader = createShader(canvasBounds);
        super.invalidate(dirty);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int centerX = canvas.getWidth() / 2;
        final int centerY = canvas.getHeight() / 2;

        // Example: a 200x150 canvas gives center 100,75 and radius 75; with offsets 0 and 4 and a
        // blur of 3, the shadow leaves a radius of 75 - 4 - 3 = 68.
        int radius = Math.min(centerX, centerY);

        if (showShadow)
            radius = radius - Math.max(shadowXOffsetDelta, shadowYOffsetDelta) - shadowSizeDelta;

        // Rebuilds here only when the canvas size or radius differs from the cached bounds;
        // changes made through setters go through the invalidate overrides instead.
        if (canvasBounds == null || !canvasBounds.matches(canvas, radius))
            shader = createShaderForCanvas(canvas, radius);

        // The shadow circle is drawn first so the main circle covers it, and it is skipped in the
        // layout editor preview.
        if (showShadow && !isInEditMode()) {
            shadowPaint.setShadowLayer(shadowSizeDelta, shadowXOffsetDelta, shadowYOffsetDelta, shadowColor);
            canvas.drawCircle(centerX, centerY, radius, shadowPaint);
        }

        circlePaint.setColor(circleColor);
        // With a null shader the paint fills with circleColor; otherwise the bitmap supplies the
        // pixels.
        circlePaint.setShader(shader);

        //Save translation matrix before translation so changes can be undone after drawing
        int saveCount = canvas.save();
        //Translate to center
        canvas.translate(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
        //Center is now 0, 0
        canvas.drawCircle(0, 0, radius, circlePaint);
        //Restore canvas
        canvas.restoreToCount(saveCount);

    }

    /**
     * These three background setters are final no-ops, so a background passed through any of them
     * is never applied.
     */
    @Deprecated
    @Override
    public final void setBackground(Drawable background) {
        //Do nothing
    }

    @Deprecated
    @Override
    public final void setBackgroundDrawable(Drawable d) {
        //Do nothing
    }

    @Deprecated
    @Override
    public final void setBackgroundResource(int resid) {
        //Do nothing
    }

    /**
     * Each setter stores its value and then calls invalidate, which rebuilds the shader and
     * schedules a redraw.
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public void setCircleColorResource(int circleColorResource) {
        this.circleColor = ContextCompat.getColor(context, circleColorResource);
        invalidate();
    }

    public void setCircleImage(int drawableResource) {
        circleImage = context.getResources().getDrawable(drawableResource, null);
        imageFromResource = true;
        invalidate();
    }

    public void setCircleImage(Bitmap bitmap) {
        // A null bitmap clears the image, leaving a plain colored circle.
        circleImage = bitmap == null
                ? null
                : new BitmapDrawable(context.getResources(), bitmap);
        imageFromResource = false;
        invalidate();
    }

    public void setCircleImage(Drawable drawable) {
        circleImage = drawable;
        imageFromResource = false;
        invalidate();
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    public void setShadowColorResource(int shadowColorResource) {
        shadowColor = ContextCompat.getColor(context, shadowColorResource);
        invalidate();
    }

    /**
     * Takes a dimension resource id, not a pixel value, and stores its pixel size; the two offset
     * setters below work the same way.
     */
    public void setShadowSizeDelta(int shadowSizeResource) {
        shadowSizeDelta = context.getResources().getDimensionPixelSize(shadowSizeResource);
        invalidate();
    }

    public void setShadowXOffsetDelta(int shadowXOffsetResource) {
        shadowXOffsetDelta = context.getResources().getDimensionPixelSize(shadowXOffsetResource);
        invalidate();
    }

    public void setShadowYOffsetDelta(int shadowYOffsetResource) {
        shadowYOffsetDelta = context.getResources().getDimensionPixelSize(shadowYOffsetResource);
        invalidate();
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        invalidate();
    }

    private class CanvasBounds {
        private final int radius;
        private final int width;
        private final int height;

        CanvasBounds(Canvas canvas, int radius) {
            this.width = canvas.getWidth();
            this.height = canvas.getHeight();
            this.radius = radius;
        }

        boolean isValid() {
            // Requires a positive radius and a diameter that fits both dimensions: width 200,
            // height 150 and radius 68 is valid, but radius 80 is not, since 160 exceeds 150.
            return width > 0 &&
                    height > 0 &&
                    radius > 0 &&
                    width >= radius * 2 &&
                    height >= radius * 2;

        }

        boolean matches(Canvas canvas, int radius) {
            return width == canvas.getWidth() &&
                    height == canvas.getHeight() &&
                    this.radius == radius;
        }

        float getDiameter() {
            return radius * 2;
        }
    }
}
