/*
 * Closes the result activity's popup menu and then calls refreshBarcode on the activity, so the
 * popup is gone before that call starts.
 */
package com.prinorix.qrnotes.capture;

import android.view.View;

/**
 * 点击关闭menu菜单，并调用分享功能
 *
 */
final class PopupDismissShareClickListener implements View.OnClickListener 
{
    final DecodeResultActivity activity;

    PopupDismissShareClickListener(DecodeResultActivity resultActivity)
    {
        activity = resultActivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.menuPopup.dismiss();
        activity.refreshBarcode();
    }
}
