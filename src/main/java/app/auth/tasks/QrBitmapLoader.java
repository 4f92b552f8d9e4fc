package app.auth.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import app.base.task.BaseRequest;

import com.bumptech.glide.Glide;

import fingerprint.cookie.ErrorLogger;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

/**
 * Loads the Facebook profile picture of socialId as a Bitmap (through Glide, so the backend setting
 * and the image cache apply), for notification avatars. socialId must be set before subscribing.
 */
public class QrBitmapLoader extends BaseRequest<Bitmap> {

    public static final int SIZE = 250;

    public final Context context;
    public String socialId;

    public QrBitmapLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Observable<Bitmap> createObservable() {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                String url = ErrorLogger.getProfileImageUrl(context, socialId, SIZE, SIZE);
                return Glide.with(context).asBitmap().load(url).submit(SIZE, SIZE).get();
            }
        });
    }
}
