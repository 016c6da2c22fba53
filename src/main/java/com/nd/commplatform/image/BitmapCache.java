/*
 * Caches decoded bitmaps by URL. decode fills the map from a stream and getBitmap only reads it,
 * and each can hand the bitmap to an optional callback. The map is the only shared state, and
 * every access locks on the map itself.
 */
package com.nd.commplatform.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Bitmaps in memory, keyed by URL. Used from the caller's thread and the download thread.
 */
public class BitmapCache {

	/**
	 * 用于重新绘制的回调：缓存给出或新解码一张图片时调用
	 */
	public interface BitmapCallback {
		void onLoaded(String url, Bitmap bitmap);
	}

	public interface CompletionListener {
		void onComplete(String url, boolean success);
	}

	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	/**
	 * @return 有缓存时返回缓存的图片，并交给callback；否则返回defaultBitmap
	 */
	public Bitmap getBitmap(String url, Bitmap defaultBitmap, BitmapCallback callback) {
		Bitmap bitmap;
		synchronized (bitmaps) {
			bitmap = bitmaps.get(url);
		}
		// A URL that was never decoded, or whose decode failed, gives the default and no callback.
		if (bitmap == null)
			return defaultBitmap;
		if (callback != null)
			callback.onLoaded(url, bitmap);
		return bitmap;
	}

	public void loadAll(List<String> urls, BitmapCallback callback) {
		// With a null default, URLs not yet cached are skipped without a callback, and nothing is
		// fetched here.
		for (String url : urls)
			getBitmap(url, null, callback);
	}

	/**
	 * 解码并关闭输入流，成功时缓存图片并交给callback，最后通知listener
	 */
	public void decode(InputStream in, String url, BitmapCallback callback,
			CompletionListener listener) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			// The stream is closed even when decoding throws, and a failure to close is only
			// logged.
			try {
				in.close();
			} catch (IOException e) {
				LogUtils.error(e);
			}
		}
		if (bitmap != null) {
			synchronized (bitmaps) {
				bitmaps.put(url, bitmap);
			}
			if (callback != null)
				callback.onLoaded(url, bitmap);
		}
		// The listener still hears when decodeStream returned null, such as for an empty body,
		// with success false.
		if (listener != null)
			listener.onComplete(url, bitmap != null);
	}
}
