/*
 * Button handler for dialogs in the result screen. Any click, whichever button raised it, only
 * dismisses the dialog.
 */
package com.prinorix.qrnotes.capture;

import android.content.DialogInterface;

/**
 * 对话框响应点击事件，不做处理，只是关闭对话框
 *
 */
final class DialogDismissClickListener implements DialogInterface.OnClickListener 
{
    final DecodeResultActivity activity;

    DialogDismissClickListener(DecodeResultActivity resultActivity)
    {
        activity = resultActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
