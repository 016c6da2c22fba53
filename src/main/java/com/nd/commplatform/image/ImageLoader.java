/*
 * Loads network images through a memory bitmap cache, downloading misses one at a time on a
 * background thread. load asks the cache first and queues a request only on a miss. request adds
 * each URL once to a queue, along with its callback and listener, then wakes the thread. The
 * thread reads the head, downloads it, hands the stream to the cache for decoding, notifies and
 * drops that URL's listener and callback, and only then removes the head. release stops the thread
 * and clears the singleton, so the next getInstance builds a new loader with its own thread.
 */
package com.nd.commplatform.image;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class ImageLoader {

	public interface DownloadListener {
		void onComplete(String url, boolean success);
	}

	private static ImageLoader instance = null;

	private BitmapCache memoryCache = new BitmapCache();

	/**
	 * Guards urlQueue; the head stays queued until its download ends, so a repeat request for it
	 * meanwhile is ignored.
	 */
	private ReentrantLock queueLock = new ReentrantLock();
	private ArrayList<String> urlQueue = new ArrayList<String>();
	// Synchronized, as the download thread edits them without queueLock while request() adds.
	private Map<String, BitmapCache.BitmapCallback> callbacks = Collections.synchronizedMap(new HashMap<String, BitmapCache.BitmapCallback>());
	private Map<String, DownloadListener> listeners = Collections.synchronizedMap(new HashMap<String, DownloadListener>());

	private DownloadThread downloader = new DownloadThread();

	private ImageLoader() {
		// The thread runs from construction, so every new instance after release() starts another
		// one.
		downloader.start();
	}

	public static ImageLoader getInstance() {
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	/**
	 * 本地缓存装载网络图片方法。 当前访问的类调用ImageLoader.getInstance()将会持有一份ImageLoader的对象，
	 * 该对象一旦使用便不会自动释放，需要主动进行释放：ImageLoader.getInstance().release()
	 * 
	 * @param absUrl
	 *            图片的URL
	 * @param callback
	 *            用于重新绘制的回调
	 * @return 本地有缓存时，直接返回本地的图片；本地无缓存时，一律先返回NULL。 之后由回调在给定的URL处获取后，重新显示
	 */
	public Bitmap load(String absUrl, BitmapCache.BitmapCallback callback) {
		Bitmap result = memoryCache.getBitmap(absUrl, null, callback);
		// Only a cache miss queues a download, and this path attaches no listener.
		if (result == null)
			request(absUrl, callback, null);
		return result;
	}

	/**
	 * 异步请求指定URL上的图片，并将成功后的bitmap绘制到callback指定的控件上
	 * 
	 * @param callback
	 *            回调函数BitmapCallback
	 * @param listener
	 *            下载侦听器
	 */
	public void request(String imageUrl, BitmapCache.BitmapCallback callback,
			DownloadListener listener) {
		// Null, empty or whitespace-only URLs are ignored without notice.
		if (imageUrl != null && imageUrl.trim().length() > 0) {
			queueLock.lock();
			try {
				// A URL already queued keeps its first callback and listener; the later ones are
				// discarded, not merged.
				if (urlQueue.contains(imageUrl))
					return;
				urlQueue.add(imageUrl);
				callbacks.put(imageUrl, callback);
				listeners.put(imageUrl, listener);
				// Wakes a thread idling on an empty queue so it picks up the new URL.
				downloader.wake();
			} catch (Exception e) {
				LogUtils.error(e);
			} finally {
				queueLock.unlock();
			}
		}
	}

	/**
	 * 加载一系列图片，建议在加载图片前就准备好drawable，避免下载时对相应控件展示产生副作用
	 */
	public void preload(List<String> imageUrls, BitmapCache.BitmapCallback callback) {
		// Handled entirely by the cache; it does not go through the download queue.
		memoryCache.loadAll(imageUrls, callback);
	}

	/**
	 * 异步请求一批图片的下载，加入到下载队列中，并将成功后的bitmap绘制到callback指定的控件上
	 * 
	 * @param callback
	 *            回调函数BitmapCallback
	 * @param listener
	 *            下载侦听器
	 */
	public void requestAll(List<String> imgUrls, BitmapCache.BitmapCallback callback,
			DownloadListener listener) {
		for (String url : imgUrls)
			request(url, callback, listener);
	}

	/**
	 * 结束下载线程释放资源。
	 */
	public void release() {
		// Stopped first so the loop exits after its current item; a download in progress still
		// completes.
		downloader.shutdown();
		queueLock.lock();
		try {
			urlQueue.clear();
			urlQueue = null;
			instance = null;
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			queueLock.unlock();
		}
	}

	/**
	 * 负责处理下载队列的线程。 当队列为空时将自动挂起。
	 * 
	 */
	class DownloadThread extends Thread {
		/**
		 * Milliseconds: connect and read each give up after 10 seconds.
		 */
		private final int connectTimeout = 10000;
		private final int readTimeout = 10000;
		private boolean running = true;

		private synchronized void wake() {
			notify();
		}

		private synchronized void shutdown() {
			running = false;
			notify();
		}

		@Override
		public void run() {
			while (running) {
				if (urlQueue != null && urlQueue.size() > 0) {
					try {
						// The lock is held only to read the head, so request() does not wait for
						// the download.
						String url;
						queueLock.lock();
						try {
							url = urlQueue.get(0);
						} finally {
							queueLock.unlock();
						}
						BitmapCache.BitmapCallback callback = callbacks.get(url);
						final URLConnection conn = new URL(url).openConnection();
						conn.setConnectTimeout(connectTimeout);
						conn.setReadTimeout(readTimeout);
						// getContentLength returns -1 when the size is unknown, so zero or unknown
						// length takes the failure path below.
						if (conn.getContentLength() > 0) {
							InputStream inStream = conn.getInputStream();
							memoryCache.decode(inStream, url, callback,
									new BitmapCache.CompletionListener() {
										@Override
										public void onComplete(String url,
												boolean success) {
											// Each listener is told once and removed, together
											// with the callback, so the maps hold only pending
											// URLs.
											DownloadListener listener = listeners
													.get(url);
											if (listener != null) {
												listener.onComplete(url,
														success);
												listeners.remove(url);
											}
											if (callbacks.containsKey(url))
												callbacks.remove(url);
										}
									});
						} else {
							// Same cleanup as the decode path, but reporting failure.
							DownloadListener listener = listeners.get(url);
							if (listener != null) {
								listener.onComplete(url, false);
								listeners.remove(url);
							}
							if (callbacks.containsKey(url))
								callbacks.remove(url);
						}
					} catch (Exception e) {
						// Errors such as a timeout are only logged; the finally block still drops
						// the head so the queue moves on.
						LogUtils.error(e);
					} finally {
						// The head goes after every attempt, whatever the outcome, so each queued
						// URL is tried once.
						queueLock.lock();
						try {
							// release() may have dropped the queue during the download.
							if (urlQueue != null)
								urlQueue.remove(0);
						} finally {
							queueLock.unlock();
						}
					}
				} else {
					synchronized (this) {
						try {
							// Checked under the monitor, so a wake() after the check above is not lost.
							if (running && urlQueue.isEmpty())
								wait();
						} catch (InterruptedException e) {
							// An interrupt is only logged; the loop then rechecks running.
							LogUtils.error(e);
						}
					}
				}
			}
		}
	}
}
