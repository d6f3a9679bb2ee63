package com.prinorix.common.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.image.ImageLoader;

/**
 * 图库适配器
 */
public final class ImageAdapter extends BaseAdapter {
	private String[] imageNames;
	private Context context;

	public ImageAdapter(Context context, String[] imageNames) {
		this.context = context;
		this.imageNames = imageNames;
	}

	@Override
	public final int getCount() {
		return imageNames.length;
	}

	@Override
	public final Object getItem(int position) {
		// The item is the boxed position itself, not the image name.
		return Integer.valueOf(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View returnView = null;
		// Positions past the end of the array return null instead of throwing.
		if (imageNames.length <= position)
			return returnView;
		final String name = imageNames[position];
		
		AppLog.log(1, "getView: " + name);

		ImageView imageView;
		// The cast assumes recycled views were created by this adapter as ImageViews.
		if (convertView != null)
			imageView = (ImageView) convertView;
		else
			imageView = new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Each bind starts a new load into this view and tags it with the name, so only that load's
		// result is shown. Failures are only printed, so the view keeps whatever image it held.
		imageView.setTag(name);
		try {
			ImageLoader.load("http://www.app-images.example/images/", name, null, new ImageLoadCallback(this,imageView));
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnView = imageView;

		return returnView;
	}

	
}
