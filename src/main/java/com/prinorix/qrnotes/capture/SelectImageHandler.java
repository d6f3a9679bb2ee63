/*
 * Shows a short toast on SelectImageActivity, saying no activity was found for the action, when
 * message 1 arrives; it runs on the looper this handler was created on.
 */
package com.prinorix.qrnotes.capture;

import com.prinorix.qrnotes.R;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 消息处理中心
 *
 */
final class SelectImageHandler extends Handler
{
    final SelectImageActivity activity;

    SelectImageHandler(SelectImageActivity selectActivity)
    {
        activity = selectActivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
            default:
                break;

            case 1: // '\001'
                // Message 1 is the only code handled; others are dropped.
                Toast.makeText(activity, com.prinorix.qrnotes.R.string.action_activity_not_found, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
