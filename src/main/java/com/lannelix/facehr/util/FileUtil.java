/*
 * Stores bitmaps by file name in the app's private files directory and reads them back, so a name
 * written by SaveImage can later be passed to GetImage.
 */
package com.lannelix.facehr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存在应用的私有目录
 */
public class FileUtil {

	public static void SaveImage(Context context, Bitmap bitmap, String name) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name));
		try {
			// Encoded as JPEG at quality 90, replacing any earlier file with the same name.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	public static Bitmap GetImage(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}
}
