/*
 * Puts an ImageLoader result into the ImageView handed over by an ImageAdapter bind, once the tag
 * check passes. A drawable holding a bitmap is shown and its size logged; a null drawable or
 * bitmap shows the broken-picture resource instead. State and progress callbacks do nothing.
 */
package com.prinorix.common.views;

import com.prinorix.qrnotes.R;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.prinorix.common.image.LoadListener;

final class ImageLoadCallback implements LoadListener {
  private final ImageView imageView;
  final ImageAdapter adapter;

  ImageLoadCallback(ImageAdapter adapter, ImageView imageView) {
    this.adapter = adapter;
    this.imageView = imageView;
  }

  @Override
  public void onStateChanged(int state) {
	  
  }

  @Override
  public void onProgress(int size, int progress) {
	 
  }

  @Override
  public void onLoaded(BitmapDrawable drawable, String key) {
    // A load for a name the view is no longer bound to is dropped.
    if (!key.equals(imageView.getTag()))
      return;
    if ((drawable != null) && (drawable.getBitmap() != null)) {
    	Bitmap originalImage = drawable.getBitmap();
        int w = originalImage.getWidth();
        int h = originalImage.getHeight();
        // Logged as height then width, at error level.
        Log.e("originalImage bt size:",h+":"+w);
    	imageView.setImageDrawable(drawable);
    } else {    	
    	imageView.setImageResource(R.drawable.ic_deco_pictures_broken);
    }
  }
}
