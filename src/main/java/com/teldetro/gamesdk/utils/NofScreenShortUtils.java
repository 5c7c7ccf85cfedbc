/*
 * Captures the activity's decor view into an ARGB bitmap and writes it as a PNG into the device
 * image collection through MediaStore. Each way the capture or album insert can fail before
 * writing becomes an IOException for the caller.
 */
package com.teldetro.gamesdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 截取当前窗口并保存到系统相册（账号密码截图）
 */
public class NofScreenShortUtils {

    public static void copytocustompicturelib(Activity activity) throws IOException {
        View view = activity.getWindow().getDecorView();
        // A view that has not been laid out has zero size, and createBitmap rejects a zero width
        // or height.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            throw new IOException("window not laid out");
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps the file names of successive saves distinct.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "jyw_account_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("album not available");
        }
        OutputStream out = activity.getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("album not writable");
        }
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // finally closes the album stream and frees the bitmap's pixels even when compress
            // throws.
            out.close();
            bitmap.recycle();
        }
        Log.i("nof", "screenshot saved: " + uri);
    }
}
