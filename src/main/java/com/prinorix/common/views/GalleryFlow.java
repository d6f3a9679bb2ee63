/*
 * Gallery that turns each child about the vertical axis by how far its centre sits from the
 * gallery's centre, and shifts children near the centre in depth, giving a cover-flow look.
 * onSizeChanged records the content centre that getChildStaticTransformation compares child
 * centres against. applyTransformation then builds each child's matrix with one shared Camera.
 * Static transformations are enabled in both constructors so the framework asks for each child's
 * matrix, and every child must be an ImageView because of the cast.
 */
package com.prinorix.common.views;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryFlow extends Gallery {
	private Camera camera = new Camera();
	/**
	 * The largest turn, in degrees, reached one child width from the centre; below it the child
	 * also moves back in depth.
	 */
	private int maxAngle = 60;
	/**
	 * Z offset for children under maxAngle; it grows by 1.5 per degree, so a centred child gets
	 * -120 and one turned 40 degrees gets -60.
	 */
	private int baseDepth = -120;
	private int centerX;
	
	public GalleryFlow(Context context, AttributeSet attrs) {
	 	super(context, attrs);
	 	setStaticTransformationsEnabled(true);
	 }

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
	 	super(context, attrs, defStyle);
	 	setStaticTransformationsEnabled(true);
	}
	
	private void applyTransformation(ImageView v, Transformation t, int angle) {
		camera.save();
		Matrix m = t.getMatrix();
		// The pivot comes from layout-param width and height, so these should hold real pixel
		// sizes rather than match or wrap constants.
		int h = v.getLayoutParams().height;
		int w = v.getLayoutParams().width;
		
		int absAngle = Math.abs(angle);
		camera.translate(0, 20, 0);
		if (absAngle < maxAngle) {
			float zoomAmount = (float) (baseDepth + absAngle * 1.5);
			camera.translate(0, 0, zoomAmount);
		}
		
		camera.rotateY(angle);
		camera.getMatrix(m);
		// Moving the child centre to the origin before the camera matrix and back after it makes
		// the turn happen about the child's centre rather than its top-left corner.
		m.preTranslate(-(w/2), -(h/2));
		
		m.postTranslate(w/2, h/2);
		// Restores the saved camera state so translations don't pile up across children.
		camera.restore();
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = child.getLeft() + child.getWidth() / 2;
		final int childWidth = child.getWidth();
		int rotationAngle = 0;
		
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		
		if (childCenter == centerX) {
			applyTransformation((ImageView)child, t, 0);
		} else {
			// Example: a child centre 100 px left of centerX with width 200 gives (100/200)*60 =
			// 30 degrees; a centre one full width away reaches 60.
			rotationAngle = (int) (((float) (centerX - childCenter)/ childWidth) * maxAngle);
			
			// Children more than one width away are held at plus or minus maxAngle.
			if (Math.abs(rotationAngle) > maxAngle)
				rotationAngle = (rotationAngle < 0) ? -maxAngle : maxAngle;
			
			applyTransformation((ImageView)child, t, rotationAngle);
		}
     // Returning true tells the gallery to apply the matrix placed in t.
     return true;
 }

 @Override
 protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	 // Centre of the area inside the padding: width 480 with padding 10 left and 20 right gives
	 // (480-30)/2 + 10 = 235.
	 centerX = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	 super.onSizeChanged(w, h, oldw, oldh);
 }
}
