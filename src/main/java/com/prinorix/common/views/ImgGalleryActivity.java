/*
 * Full-screen viewer for the string array passed under "photos", shown in a GalleryFlow that
 * starts at the index passed under "position". The previous and next buttons step the selection,
 * and onItemSelected keeps their enabled state in line with whether the selection is at either
 * end. Tapping an item shows or hides the info bar, and the close button finishes the activity.
 */
package com.prinorix.common.views;

import com.prinorix.qrnotes.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.BaseActivity;

public class ImgGalleryActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
	private ImageAdapter adapter;
	private GalleryFlow gallery;
	private RelativeLayout infoBar;
	private Button prevButton;
	private Button nextButton;
	private Button closeButton;
	private String[] photos = null;
	private int position = 0;
	private Context activity;
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.prev_btn:
			// Steps back only when there is an earlier item; a press at the first item just
			// disables the button. Re-enabling next here covers leaving the last item.
			if (gallery.getSelectedItemPosition() > 0)
			{
				nextButton.setEnabled(true);
				gallery.setSelection(gallery.getSelectedItemPosition() - 1);
			}else
			{
				prevButton.setEnabled(false);
			}
			break;
		case R.id.next_btn:
			// photos comes from the intent extra and is used without a null check, so the caller
			// has to supply it.
			if (gallery.getSelectedItemPosition()+1<photos.length)
			{
				prevButton.setEnabled(true);
				gallery.setSelection(gallery.getSelectedItemPosition() + 1);
			}else{
				nextButton.setEnabled(false);
			}
			break;
		case R.id.close_btn:
			finish();
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.thumbnail_gallery);

		activity = this;
		Intent intent = getIntent();
		// Both extras are read once in onCreate; "position" defaults to 0.
		photos = intent.getStringArrayExtra("photos");
		position = intent.getIntExtra("position", 0);
		gallery = (GalleryFlow) findViewById(R.id.galleryView);

		infoBar = (RelativeLayout) findViewById(R.id.infoBar);
		prevButton = (Button) findViewById(R.id.prev_btn);
		nextButton = (Button) findViewById(R.id.next_btn);
		closeButton = (Button) findViewById(R.id.close_btn);

		// Registered before the adapter and the starting selection are set, so that selecting the
		// start item also goes through onItemSelected.
		gallery.setOnItemSelectedListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		adapter = new ImageAdapter(this, photos);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(this);
		// Example: position 3 with five photos opens on the fourth photo, and onItemSelected then
		// leaves both buttons enabled.
		gallery.setSelection(position);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		switch (parent.getId())
		{
		case R.id.galleryView:
			// Each tap on the gallery flips the info bar; any state other than GONE, including
			// INVISIBLE, is turned to GONE.
			if (infoBar.getVisibility() == View.GONE)
			{
				infoBar.setVisibility(View.VISIBLE);
			}
			else
			{
				infoBar.setVisibility(View.GONE);
			}
			break;
			
		}

	}

	public void onItemSelected(AdapterView parent, View v, int position,
			long id)
	{
		// At either end the matching button is disabled and the other follows whether there is
		// room that way, so a swipe to an end leaves the way back open.
		if (gallery.getSelectedItemPosition() + 1 == photos.length
				|| gallery.getSelectedItemPosition() == 0)
		{
			
			// With a single photo, index 0 is also the last, so this branch runs and both buttons
			// end up disabled.
			if (gallery.getSelectedItemPosition() + 1 == photos.length)
			{
				nextButton.setEnabled(false);
				prevButton.setEnabled(gallery.getSelectedItemPosition() > 0);
			}
			else if (gallery.getSelectedItemPosition() == 0)
			{
				prevButton.setEnabled(false);
				nextButton.setEnabled(true);
			}
			else
			{
				AppLog.log(1, "ImgGalleryActivity onItemSelected");
			}
		}
		else
		{
			// Once the selection is strictly between the ends, any disabled button is enabled
			// again.
			if(!nextButton.isEnabled()||!prevButton.isEnabled()){
				nextButton.setEnabled(true);
				prevButton.setEnabled(true);
			}
		}
	}

	public void onNothingSelected(AdapterView parent)
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
}
