/*
 * Downloads an image from a URL on a new thread and posts the decoded bitmap to the main looper,
 * the only thread allowed to change the view.
 */
package com.lannelix.facehr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 网络图片在后台线程下载, 再交给UI线程显示; 下载失败时图片留空
 */
public class ImageLoader {

	public static void load(final ImageView view, final String address) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(address).openStream();
					try {
						final Bitmap bitmap = BitmapFactory.decodeStream(is);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					} finally {
						is.close();
					}
				} catch (Exception e) {
					// A bad URL or a network failure is only logged, and the view keeps whatever
					// image it had.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
