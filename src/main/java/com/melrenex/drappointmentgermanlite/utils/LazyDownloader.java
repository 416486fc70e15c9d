package com.melrenex.drappointmentgermanlite.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Downloads images off the main thread and keeps them in memory by uid. After each successful
 * download the listener adapter is told on the main thread, so its getView asks again; a failed
 * download is not reported and is tried again on the next getImage.
 */
public class LazyDownloader {

	private final HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	private final HashSet<String> mInFlight = new HashSet<String>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private BaseAdapter mListener = null;

	public void setListener(BaseAdapter listener) {
		mListener = listener;
	}

	public synchronized Bitmap getCachedImage(String uid) {
		return mCache.get(uid);
	}

	/**
	 * Returns the cached image, or null while it is being downloaded. configRowId is not used.
	 */
	public synchronized Bitmap getImage(String configRowId, final String uid, final String url) {
		Bitmap bitmap = mCache.get(uid);
		if (bitmap != null || mInFlight.contains(uid)) {
			return bitmap;
		}
		mInFlight.add(uid);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap downloaded = null;
				try {
					InputStream input = new URL(url).openStream();
					downloaded = BitmapFactory.decodeStream(input);
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				synchronized (LazyDownloader.this) {
					mInFlight.remove(uid);
					if (downloaded != null) {
						mCache.put(uid, downloaded);
					}
				}
				if (downloaded != null) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							mListener.notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
		return null;
	}
}
