/*
 * Downloads a URL with HTTP GET into memory and returns the bytes either as UTF-8 text or as a
 * decoded Bitmap. Both public helpers go through the one private download method. That method
 * returns null on any failure. When a Handler is given and the response length equals the int that
 * NofUtils returns for key "jyw_image_length", it also returns null, sends message 1 to that
 * Handler and leaves the body unread.
 */
package com.teldetro.gamesdk.netControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.webkit.WebSettings;

import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.utils.NofUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NofHttpUtil {

	/**
	 * Holds the content length reported by the most recent response and is shared by every caller;
	 * it is -1 when the server sends no length.
	 */
	public static int mTotalLength = 0;

	private static boolean mIsImageViewExies;

	public NofHttpUtil(boolean isImageViewExies) {
		mIsImageViewExies = isImageViewExies;
	}

	private static byte[] getByteByURL(String urlhead, Handler handler,
			Context context) {
		byte[] result = null;
		try {
			URL url = new URL(urlhead);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent",WebSettings.getDefaultUserAgent(NofBaseInfo.gContext) + "; NOF");

			InputStream inStream = conn.getInputStream();

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			mTotalLength = conn.getContentLength();
			// A response of the stored image length is not downloaded; the handler is notified instead
			if (handler != null
					&& mTotalLength == NofUtils.getIntKeyForValue(context,
							"jyw_image_length")) {
				// Example: if the stored value is 20480 and this response reports 20480 bytes,
				// message 1 is sent and the body is never read, so getJSON and getBitmap both
				// return null.
				handler.sendEmptyMessage(1);
				conn.disconnect();
				return null;
			} else {
				byte[] buffer = new byte[2048];
				int len = 0;
				// Copies the stream in 2048-byte chunks until read returns -1 at the end of the
				// stream.
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
			}
			result = outStream.toByteArray();
			conn.disconnect();
		} catch (Exception e) {
			// Any failure, such as a malformed URL, an I/O error or an error status thrown by
			// getInputStream, is only logged, and result stays null.
			e.printStackTrace();
		}
		return result;
	}

	public static String getJSON(String urlhead, Handler handler, Context context) {
		byte[] buff = getByteByURL(urlhead, handler, context);
		if (buff != null) {
			try {
				String json = new String(buff, "utf-8");
				return json;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	public static Bitmap getBitmap(String urlhead,
			Handler handler, Context context) {
		Bitmap bitmap = null;
		byte[] buff = getByteByURL(urlhead, handler, context);
		if (buff != null) {
			// decodeByteArray yields null for bytes it cannot decode, so callers get null both for
			// a failed download and for data that is not an image.
			bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
		}
		return bitmap;
	}

}
