package com.prinorix.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One image tile of the result screen (root of image_item_layout): the tile carries the image key
 * as its tag, so a column finds and removes the tile with findViewWithTag.
 */
public class ImageLayout extends LinearLayout
{
	public ImageLayout(Context context)
	{
		super(context);
	}

	public ImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
