/*
 * Forwards a click on whatever view it is attached to into DecodeResultActivity.performAction,
 * using the activity given at construction.
 */
package com.prinorix.qrnotes.capture;

import android.view.View;

/**
 * Result界面，点击执行操作合集
 */
final class ActivityActionClickListener implements View.OnClickListener {
	final DecodeResultActivity activity;

    ActivityActionClickListener(DecodeResultActivity resultActivity)
    {
        activity = resultActivity;
    }

    @Override
    public final void onClick(View view)
    {
    	activity.performAction();
    }
}
