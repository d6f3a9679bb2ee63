package com.prinorix.qrnotes.barcode;

import android.content.DialogInterface;

/**
 * Simple listener used to exit the app in a few cases.
 */
final class FinishOnClickListener implements DialogInterface.OnClickListener {
	
	final CaptureActivity activity;

	FinishOnClickListener(CaptureActivity captureActivity){
		activity=captureActivity;
	}
	
  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // Any dialog button finishes the activity; the button index is ignored.
    activity.finish();
  }

}
