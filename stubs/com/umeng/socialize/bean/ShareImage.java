// Stand-in for the Umeng SDK's ShareImage: the image of a share. A bitmap is written to a PNG in the cache folder
// so that it can go out as a file Uri; file stays null when it cannot be written (the share then carries text only).
package com.umeng.socialize.bean;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class ShareImage {
	public File file;

	public ShareImage(Context context, File file) { this.file = file; }

	public ShareImage(Context context, Bitmap bitmap) {
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File out = new File(dir, "share_image.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) file = out;
		} catch (Exception e) {
		}
	}
}
