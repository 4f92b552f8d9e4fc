/*
 * Renders a laid-out view into a bitmap and composes a shareable image from it: a branded header
 * band on top, a gap, the view, and a white strip at the bottom, then saves it and emits its Uri.
 */
package app.auth.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;

import asia.coins.mobile.R;

import androidx.core.content.ContextCompat;

import app.base.task.BaseRequest;
import app.config.ImageUtils;

import io.reactivex.Observable;

public class ShareImageTask extends BaseRequest<Uri> {
    public final Resources resources;
    public final Context context;

    /**
     * Must be set and measured before subscribing; a zero width or height makes
     * Bitmap.createBitmap throw.
     */
    public View view;

    public ShareImageTask(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    @Override
    public Observable<Uri> createObservable() {
        return Observable.fromCallable(() -> {

            Bitmap unifiedBitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(unifiedBitmap);
            Drawable background = view.getBackground();
            // Without a background the canvas is filled white so transparent areas do not stay
            // transparent in the saved image.
            if (background != null)
                background.draw(canvas);
            else
                canvas.drawColor(Color.WHITE);

            view.draw(canvas);

            int imageWidth = unifiedBitmap.getWidth();
            int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 136, resources.getDisplayMetrics());

            int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, resources.getDisplayMetrics());

            Bitmap header = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            Bitmap bgImage = BitmapFactory.decodeResource(this.resources, R.drawable.img_logo_withtagline);

            Canvas headerCanvas = new Canvas(header);
            headerCanvas.drawColor(ContextCompat.getColor(this.context, R.color.coins_blue_50));
            // The logo is centred in the header using integer division of the leftover space.
            headerCanvas.drawBitmap(bgImage, (headerCanvas.getWidth() - bgImage.getWidth()) / 2, (headerCanvas.getHeight() - bgImage.getHeight()) / 2, null);

            int totalHeight = lineHeight + unifiedBitmap.getHeight() + lineHeight + imageHeight;
            int totalWidth = unifiedBitmap.getWidth();
            Bitmap mergedBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
            Canvas mergedCanvas = new Canvas(mergedBitmap);
            mergedCanvas.drawColor(Color.WHITE);
            mergedCanvas.drawBitmap(header, 0, 0, null);
            // The view starts at lineHeight+imageHeight, 368 px in the example, leaving a
            // line-high white gap below the header and another at the bottom.
            mergedCanvas.drawBitmap(unifiedBitmap, 0, lineHeight + imageHeight, null);

            return ImageUtils.saveBitmap(this.context, mergedBitmap);
        });
    }
}
