/*
 * Draws a bitmap clipped to an oval or rounded rectangle, with an optional stroked border, as a
 * Drawable. The bitmap is painted through a BitmapShader whose local matrix places it for the
 * chosen scale type. onBoundsChange stores the bounds and calls updateMatrix, which fills
 * shaderMatrix, dstRect and drawRect; draw then rebuilds the shader if it is flagged and paints
 * the shape. State changes only recolour the border, while alpha, colour filter, dither and
 * filtering apply only to the bitmap paint.
 */
package f.e.b.a0.fb.drawable;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import app.util.StringUtil;

public class CircleImageDrawable extends Drawable {

    public final RectF bounds = new RectF();
    public final RectF drawRect = new RectF();
    public final RectF srcRect = new RectF();
    /**
     * Target area computed by updateMatrix, inset by half the border width so a stroke centred on
     * its edge stays inside the bounds: bounds 0..100 with borderWidth 4 give 2..98, and the
     * stroke covers 0..4 and 96..100.
     */
    public final RectF dstRect = new RectF();
    public final Matrix shaderMatrix = new Matrix();
    public final Bitmap bitmap;
    public final Paint bitmapPaint;
    public final Paint borderPaint;
    public final int width;
    public final int height;
    public Shader.TileMode tileX = Shader.TileMode.CLAMP;
    public Shader.TileMode tileY = Shader.TileMode.CLAMP;
    /**
     * draw rebuilds the shader only while this is true and then clears it, so a change to tileX or
     * tileY shows only after setting this again.
     */
    public boolean shaderDirty = true;
    public BitmapShader shader;
    public float borderRadius = 0.0f;
    public boolean circle = false;
    public float borderWidth = 0.0f;
    public ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
    public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public CircleImageDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        srcRect.set(0, 0, width, height);

        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor.getColorForState(getState(), Color.BLACK));
        borderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * Returns null instead of constructing, since the constructor reads the bitmap's size at once.
     */
    public static CircleImageDrawable create(Bitmap bitmap) {
        if (bitmap != null) {
            return new CircleImageDrawable(bitmap);
        } else {
            return null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (shaderDirty) {
            shader = new BitmapShader(bitmap, tileX, tileY);
            // With a repeat or mirror tile mode the local matrix is skipped, so the bitmap tiles
            // at its own pixel size instead of being placed by updateMatrix.
            if (tileX == Shader.TileMode.CLAMP && tileY == Shader.TileMode.CLAMP) {
                shader.setLocalMatrix(shaderMatrix);
            }
            bitmapPaint.setShader(shader);
            shaderDirty = false;
        }

        // The bitmap shape is filled first and the border is stroked over its edge; both
        // rectangles come from dstRect, so the oval is an ellipse whenever that rectangle is not
        // square.
        if (circle) {
            if (borderWidth > 0f) {
                canvas.drawOval(drawRect, bitmapPaint);
                canvas.drawOval(dstRect, borderPaint);
            } else {
                canvas.drawOval(drawRect, bitmapPaint);
            }
        } else {
            if (borderWidth > 0f) {
                canvas.drawRoundRect(drawRect, Math.max(borderRadius, 0), Math.max(borderRadius, 0), bitmapPaint);
                canvas.drawRoundRect(dstRect, borderRadius, borderRadius, borderPaint);
            } else {
                canvas.drawRoundRect(drawRect, borderRadius, borderRadius, bitmapPaint);
            }
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return borderColor.isStateful();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        updateMatrix();
    }

    @Override
    public boolean onStateChange(int[] state) {
        // Falls back to 0, fully transparent, when the list has no colour for the state; returning
        // true on a change makes the framework redraw.
        int newColor = borderColor.getColorForState(state, 0);
        if (borderPaint.getColor() != newColor) {
            borderPaint.setColor(newColor);
            return true;
        } else {
            return super.onStateChange(state);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        bitmapPaint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        bitmapPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    // Converts a drawable (or every layer of a LayerDrawable) into a CircleImageDrawable.
    public static Drawable wrap(Drawable drawable) {
        // Null comes back as null, and an existing instance comes back unchanged.
        if (drawable != null) {
            if (drawable instanceof CircleImageDrawable) {
                return drawable;
            } else if (drawable instanceof LayerDrawable) {
                LayerDrawable ld = (LayerDrawable) drawable;
                int num = ld.getNumberOfLayers();
                // Each layer is wrapped recursively and put back under its layer id, so the
                // caller's LayerDrawable is changed in place and returned.
                for (int i = 0; i < num; i++) {
                    Drawable d = ld.getDrawable(i);
                    Drawable wrapD = wrap(d);
                    ld.setDrawableByLayerId(ld.getId(i), wrapD);
                }
                return ld;
            }
            Bitmap bm = null;
            if (drawable instanceof BitmapDrawable) {
                bm = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // Drawables with no intrinsic size report -1, so each side is at least 2 pixels; a
                // colour drawable becomes a 2x2 bitmap.
                int w = Math.max(drawable.getIntrinsicWidth(), 2);
                int h = Math.max(drawable.getIntrinsicHeight(), 2);
                try {
                    bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bm);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                    bm = null;
                }
            }

            // If rasterising failed, or a BitmapDrawable held no bitmap, the original drawable is
            // returned unwrapped.
            if (bm != null) {
                return new CircleImageDrawable(bm);
            }
        }
        return drawable;
    }

    // Recomputes the shader matrix and drawing rectangles for the current bounds and scale type.
    public final void updateMatrix() {
        // Within this class only onBoundsChange calls this, so new scaleType or borderWidth values
        // apply on the next call.
        switch (scaleType) {
            case CENTER:
                dstRect.set(bounds);
                dstRect.inset(borderWidth / 2, borderWidth / 2);
                shaderMatrix.reset();
                shaderMatrix.setTranslate((int) StringUtil.centerOffset(dstRect.width(), width, 0.5f, 0.5f), (int) StringUtil.centerOffset(dstRect.height(), height, 0.5f, 0.5f));
                break;
            case CENTER_INSIDE:
                shaderMatrix.reset();
                float scale;
                float dx;
                float dy;

                // Bitmaps that already fit keep scale 1, and larger ones shrink by the smaller
                // ratio. For a 200x100 bitmap in 100x100 bounds, scale = min(0.5, 1.0) = 0.5, dx =
                // (int)(0 + 0.5) = 0 and dy = (int)(50 * 0.5 + 0.5) = 25.
                if (width <= bounds.width() && height <= bounds.height()) {
                    scale = 1.0f;
                } else {
                    scale = Math.min(bounds.width() / (float) width, bounds.height() / (float) height);
                }

                dx = (int) ((bounds.width() - width * scale) * 0.5f + 0.5f);
                dy = (int) ((bounds.height() - height * scale) * 0.5f + 0.5f);

                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(dx, dy);

                // The scaled bitmap's rectangle, 0,25 to 100,75 in that example, becomes dstRect;
                // after the inset the matrix is rebuilt to stretch the bitmap into the smaller
                // rectangle, keeping the image inside the stroke.
                dstRect.set(srcRect);
                shaderMatrix.mapRect(dstRect);
                dstRect.inset(borderWidth / 2, borderWidth / 2);
                shaderMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
                break;
            case CENTER_CROP:
                dstRect.set(bounds);
                dstRect.inset(borderWidth / 2, borderWidth / 2);
                shaderMatrix.reset();
                float dx1;
                float dy1;
                float scale1;
                // Compares aspect ratios by cross-multiplying, with no division. A relatively
                // wider bitmap is scaled to the target height and centred horizontally; otherwise
                // it is scaled to the width and centred vertically. A 200x100 bitmap in a 100x100
                // target gets scale 1 and dx1 = -50, so 50 pixels are cropped from each side.
                if (width * dstRect.height() > dstRect.width() * height) {
                    scale1 = dstRect.height() / (float) height;
                    dx1 = (dstRect.width() - width * scale1) * 0.5f;
                    dy1 = 0;
                } else {
                    scale1 = dstRect.width() / (float) width;
                    dx1 = 0;
                    dy1 = (dstRect.height() - height * scale1) * 0.5f;
                }

                shaderMatrix.setScale(scale1, scale1);
                shaderMatrix.postTranslate((int) (dx1 + 0.5f) + borderWidth / 2, (int) (dy1 + 0.5f) + borderWidth / 2);
                break;
            // Scale types not listed, such as MATRIX, fall back here. The bitmap is fitted into
            // the bounds with its aspect ratio kept, the rectangle it lands on becomes dstRect,
            // and after the inset the matrix is refitted to fill it, so the shape and border
            // follow the image rather than the whole bounds.
            case FIT_CENTER:
            default:
                dstRect.set(srcRect);
                shaderMatrix.setRectToRect(srcRect, bounds, Matrix.ScaleToFit.CENTER);
                shaderMatrix.mapRect(dstRect);
                dstRect.inset(borderWidth / 2, borderWidth / 2);
                shaderMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
                break;
            // Same steps as FIT_CENTER, with the image aligned to the end of the bounds; FIT_START
            // below aligns it to the start.
            case FIT_END:
                dstRect.set(srcRect);
                shaderMatrix.setRectToRect(srcRect, bounds, Matrix.ScaleToFit.END);
                shaderMatrix.mapRect(dstRect);
                dstRect.inset(borderWidth / 2, borderWidth / 2);
                shaderMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                dstRect.set(srcRect);
                shaderMatrix.setRectToRect(srcRect, bounds, Matrix.ScaleToFit.START);
                shaderMatrix.mapRect(dstRect);
                dstRect.inset(borderWidth / 2, borderWidth / 2);
                shaderMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
                break;
            // Stretches the bitmap to the inset bounds, ignoring its aspect ratio.
            case FIT_XY:
                dstRect.set(bounds);
                dstRect.inset(borderWidth / 2, borderWidth / 2);
                shaderMatrix.reset();
                shaderMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
                break;
        }
        // The bitmap fills exactly the area whose edge the border strokes.
        drawRect.set(dstRect);
    }

}
