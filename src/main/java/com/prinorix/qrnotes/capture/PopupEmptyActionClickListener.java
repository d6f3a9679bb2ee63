/*
 * Closes the popup menu and then calls shareRecord with an empty string, rather than a view tag as
 * the barcode context menu passes.
 */
package com.prinorix.qrnotes.capture;

import android.view.View;

/**
 * 点击关闭menu菜单，并以空字符串调用对应操作
 *
 */
final class PopupEmptyActionClickListener implements View.OnClickListener 
{
    final DecodeResultActivity activity;

    PopupEmptyActionClickListener(DecodeResultActivity resultActivity)
    {
        activity = resultActivity;
    }

    @Override
    public final void onClick(View view)
    {
    	activity.menuPopup.dismiss();
    	activity.shareRecord("");
    }
}
