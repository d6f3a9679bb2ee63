package com.prinorix.qrnotes.barcode;

import android.content.DialogInterface;

/**
 * Simple listener used to exit the app in a few cases.
 */
final class FinishOnClickListener implements DialogInterface.OnClickListener {
	
	final CaptureActivity activity;

	FinishOnClickListener(CaptureActivity as){
		activity=as;
	}
	
  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // Any dialog button finishes the activity; the button index is ignored.
    activity.finish();
  }

}
