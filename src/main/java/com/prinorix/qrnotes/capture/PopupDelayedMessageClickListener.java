/*
 * Closes the result activity's popup menu and posts message 15 to the activity's handler 200 ms
 * later, so that work runs after this click has returned.
 */
package com.prinorix.qrnotes.capture;

import android.os.Message;
import android.view.View;

/**
 * 点击关闭menu菜单，并发送message，过200毫秒执行
 *
 */
final class PopupDelayedMessageClickListener implements View.OnClickListener 
{
    final DecodeResultActivity activity;

    PopupDelayedMessageClickListener(DecodeResultActivity resultActivity)
    {
        activity = resultActivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.menuPopup.dismiss();
        Message message = new Message();
        message.what = 15;
        activity.handler.sendMessageDelayed(message, 200L);
    }
}
