/*
 * Dismisses the popup menu on any touch event it receives, then returns false so the touched view
 * still processes the event normally.
 */
package com.prinorix.qrnotes.capture;

import android.view.MotionEvent;
import android.view.View;

/**
 * result界面，menu菜单显示时，处理菜单对话框以外区域事件，用于隐藏菜单对话框
 */
final class PopupTouchDismissListener implements View.OnTouchListener 
{
    final DecodeResultActivity activity;

    PopupTouchDismissListener(DecodeResultActivity resultActivity)
    {
        activity = resultActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        activity.menuPopup.dismiss();
        return false;
    }
}
