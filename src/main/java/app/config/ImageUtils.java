/*
 * Picks, locates, copies, saves and downloads images through the MediaStore and ContentResolver.
 * The pickImage overloads launch the system image picker for a result. getImagePath and
 * getImageUri then turn the returned Uri into a file path, or into a Uri whose MediaStore row has
 * a DATA path. When the original row has no path, both fall back to copyToStorage. Failures along
 * these paths are logged through ErrorLogger and returned as null, while saveBitmap lets an
 * IOException reach its caller.
 */
package app.config;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import fingerprint.cookie.ErrorLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Only the DATA column is projected, since every lookup here needs just the file path.
     */
    public static final String[] DATA_COLUMNS = { MediaStore.Images.ImageColumns.DATA };

    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Tries the picked row's DATA path first. When that is null, it copies the image and reads the
     * copy's path instead: from Android O it queries the new MediaStore row again, and below O it
     * uses the copied file's own path. Returns null and logs when no path can be found.
     */
    public static String getImagePath(Context context, Uri data) {
        Cursor cursor = queryDataCursor(context, data);
        if (cursor == null) {
            ErrorLogger.log(new NullPointerException("getImagePath cursor is null in " + context.toString() + " data: " + data));
            return null;
        }
        // An empty cursor means the Uri matched no row, so null is returned without trying a copy.
        if (!cursor.moveToFirst()) {
            cursor.close();
            ErrorLogger.log(new NullPointerException("getImagePath cursor is empty in " + context.toString() + " data: " + data));
            return null;
        }
        String picturePath = getDataPath(cursor);
        cursor.close();

        if (picturePath == null) {
            Uri copyUri = copyToStorage(context, data);
            if (copyUri == null) {
                ErrorLogger.log(new NullPointerException("getImagePath copyUri is null in " + context.toString() + " data: " + data));
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Cursor copyCursor = queryDataCursor(context, copyUri);
                if (copyCursor == null) {
                    ErrorLogger.log(new NullPointerException("getImagePath copyCursor is null in " + context.toString() + " data: " + copyUri));
                    return null;
                }
                copyCursor.moveToFirst();
                picturePath = getDataPath(copyCursor);
                copyCursor.close();
            } else {
                // Below O the copy is a file Uri, whose path is the copied file's absolute path.
                picturePath = copyUri.getPath();
            }
        }

        if (picturePath == null) {
            ErrorLogger.log(new NullPointerException("getImagePath picturePath is null in " + context.toString() + " data: " + data));
            return null;
        } else {
            return picturePath;
        }
    }

    /**
     * Returns data unchanged when its row already has a DATA path; otherwise returns the Uri of a
     * fresh copy, which is null if the copy failed.
     */
    public static Uri getImageUri(Context context, Uri data) {
        Cursor cursor = queryDataCursor(context, data);
        if (cursor == null) {
            ErrorLogger.log(new NullPointerException("getImageUri cursor is null in " + context.toString() + " data: " + data));
            return null;
        }
        cursor.moveToFirst();
        String picturePath = getDataPath(cursor);
        cursor.close();

        if (picturePath != null) {
            return data;
        } else {
            Uri copyUri = copyToStorage(context, data);
            if (copyUri == null) {
                ErrorLogger.log(new NullPointerException("getImageUri copyUri is null in " + context.toString() + " data: " + data));
            }
            return copyUri;
        }
    }

    public static Cursor queryDataCursor(Context context, Uri data) {
        return context.getContentResolver().query(data, DATA_COLUMNS, null, null, null);
    }

    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Copies the image behind originalUri and returns the copy's Uri. Below O it writes a file
     * into the app's data directory, named from the current time in milliseconds plus the
     * extension for the MIME type; for example, image/png gives <millis>.png. From O it inserts a
     * new MediaStore image row typed image/jpeg, placed under Pictures from Q, and streams the
     * bytes into it.
     */
    public static Uri copyToStorage(Context context, Uri originalUri) {
        ContentResolver resolver = context.getContentResolver();
        if(resolver == null){
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            String mimeType = resolver.getType(originalUri);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String extension = mime.getExtensionFromMimeType(mimeType);

            String path = context.getApplicationInfo().dataDir + File.separator
                    + System.currentTimeMillis() + "." + extension;

            File file = null;

            try {
                file = new File(path);
                InputStream inputStream = resolver.openInputStream(originalUri);
                if (inputStream == null) {
                    return null;
                }
                try (InputStream in = inputStream;
                     OutputStream outputStream = new FileOutputStream(file)) {
                    // Copies in 1 KB chunks until read returns -1 at end of stream;
                    // try-with-resources closes both streams even when a read or write fails.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                }
            } catch (IOException ignore) { return null; }

            return Uri.fromFile(file);
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }

            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
            if (uri == null) {
                return null;
            }

            // copied turns true only after the whole stream is written, so any early return or
            // exception deletes the inserted row in finally, including the return for a missing
            // input stream.
            boolean copied = false;
            try {
                InputStream inputStream = resolver.openInputStream(originalUri);

                if (inputStream == null) {
                    return null;
                }

                try (InputStream in = inputStream;
                     OutputStream outputStream = resolver.openOutputStream(uri, "w")) {
                    int len;
                    byte[] buf = new byte[1024];

                    while ((len = in.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                }
                copied = true;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (!copied) {
                    resolver.delete(uri, null, null);
                }
            }

            return uri;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a new MediaStore image row, placed under
     * Pictures/SampleWallet from Q, and returns that row's Uri.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap) throws IOException {
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "SampleWallet");
        }

        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);

        OutputStream outputStream = resolver.openOutputStream(uri);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        outputStream.close();
        return uri;
    }

    /**
     * Expects a cursor already positioned on a row and projected with DATA_COLUMNS; returns the
     * stored path, which is null when the provider keeps none.
     */
    public static String getDataPath(Cursor data) {
        return data.getString(data.getColumnIndex(DATA_COLUMNS[0]));
    }

    public static boolean isBelowAndroidQ() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * Downloads and decodes an image (run it off the main thread); null when either step fails.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            java.net.HttpURLConnection connection = app.auth.HttpClient.open(url);
            try (InputStream in = connection.getInputStream()) {
                return android.graphics.BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A round crop of the picture, as shown in a notification's large icon.
     */
    public static Bitmap toNotificationIcon(Bitmap bitmap) {
        return AppUtils.getCircularBitmap(bitmap);
    }

    /** A round crop of the picture, for profile pictures. */
    public static Bitmap toCircle(Bitmap bitmap) {
        return AppUtils.getCircularBitmap(bitmap);
    }
}
