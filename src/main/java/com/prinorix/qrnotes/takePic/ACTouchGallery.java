/*
 * Displays a full-screen, endlessly scrolling gallery of the photo paths passed in the launching
 * intent, starting at the passed position. The separate listener classes hold this activity and
 * read its package-private views and photos array. A tap toggles the info bar, and each selection
 * writes the wrapped index, total and file name into it. onTouch keeps pinch state across events
 * and turns changes in the distance between two fingers into a cumulative scale that resizes the
 * selected view.
 */
package com.prinorix.qrnotes.takePic;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.BaseActivity;
import com.prinorix.common.views.MyGallery;
import com.prinorix.qrnotes.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * Activity for gallery view
 *
 */
public class ACTouchGallery extends BaseActivity implements View.OnTouchListener {
	private static final String TAG = ACTouchGallery.class.getSimpleName();

	private PhotoGalleryAdapter adapter;
	private Button closeButton;
	private TextView titleText;
	private ProgressBar progressBar;
	private Context context;
	/**
	 * Package-private, like the views below, because the listener classes read these fields
	 * directly; GalleryItemSelectedListener divides by photos.length.
	 */
	String[] photos;
	MyGallery gallery;
	LinearLayout infoBar;
	TextView indexText;
	TextView totalText;
	TextView nameText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gallery);

		this.context = this;
		this.closeButton = (Button) this.findViewById(R.id.title_button);
		this.titleText = (TextView) this.findViewById(R.id.title);
		this.gallery = (MyGallery) this.findViewById(R.id.gallery);
		this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		this.infoBar = (LinearLayout) this.findViewById(R.id.infoBar);
		this.indexText = (TextView) this.findViewById(R.id.index);
		this.totalText = (TextView) this.findViewById(R.id.total);
		this.nameText = (TextView) this.findViewById(R.id.name);

		this.titleText.setText(R.string.photo);
		this.closeButton.setOnClickListener(new GalleryCloseListener(this));

		// A 10 ms animation makes moving between photos almost instant.
		this.gallery.setAnimationDuration(10);
		this.gallery.setVerticalFadingEdgeEnabled(false);
		this.gallery.setHorizontalFadingEdgeEnabled(false);

		try {
			Bundle extras = getIntent().getExtras();
			int currentIndex = extras.getInt("position");
			this.photos = extras.getStringArray("photos");
			adapter = new PhotoGalleryAdapter(this, photos,
					this.progressBar);
			this.gallery.setAdapter(adapter);
			// The adapter reports Integer.MAX_VALUE items and wraps positions with a modulo, so
			// the passed position is used as it is.
			this.gallery.setSelection(currentIndex);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		this.gallery.setOnItemClickListener(new GalleryItemClickListener(this));
		this.gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(
				this));
		// Pads the progress bar by one sixth of the screen width on each side; a 480-pixel-wide
		// screen gives 80 pixels left and right.
		this.progressBar.setPadding(AppLog.screenWidth / 3 / 2, 0,
				AppLog.screenWidth / 3 / 2, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // umeng analytic
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // umeng analytic
	}

	// Pinch zoom state for the gallery view
	float lastDistance = 0;
	/**
	 * Distance between the two fingers in the latest move; lastDistance holds the distance at
	 * which the last scale step was applied.
	 */
	float currentDistance;
	boolean pinching;
	/**
	 * Cumulative zoom factor, starting at 1, applied to a 480x854 base size.
	 */
	float scale = 1;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking drops the pointer index bits, so second-finger down and up events match their
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			pinching = false;
			break;
		// A second finger starts a pinch only when the fingers are more than 5 pixels apart.
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDistance = getFingerDistance(event);
			if (lastDistance > 5f)
				pinching = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pinching) {
				currentDistance = getFingerDistance(event);
				// When the fingers nearly touch, the event is returned unhandled.
				if (currentDistance < 5) {
					return false;
				} else {
					float changes = (currentDistance - lastDistance);
					if (changes == 0)
						break;
					// Steps of 5 pixels or less are ignored and lastDistance is kept, so slow
					// movement adds up until it passes the threshold.
					if (Math.abs(changes) > 5.0f) {
						// Turns the pixel change into a zoom delta: fingers moving 85.4 pixels
						// apart give 0.1, which takes scale from 1 to 1.1 and the selected view to
						// 528x939.
						changes /= 854.0f;
						Animation anim = new ScaleAnimation(scale, scale
								+ changes, scale, scale + changes,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						anim.setDuration(100);
						anim.setFillAfter(true);
						anim.setFillEnabled(true);
						scale += changes;
						Gallery.LayoutParams param = new Gallery.LayoutParams(
								(int) (480 * scale), (int) (854 * scale));
						gallery.getSelectedView().setLayoutParams(param);
						lastDistance = currentDistance;
					}
					// Consumes every move event while pinching, whether or not a step was applied.
					return true;
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Straight-line distance between the first two pointers; for points (0,0) and (3,4) it returns
	 * 5. The event must hold at least two pointers.
	 */
	private static float getFingerDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
}
