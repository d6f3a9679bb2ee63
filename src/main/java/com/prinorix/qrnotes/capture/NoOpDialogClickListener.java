/*
 * Button listener that does nothing on click; it only keeps a reference to the menu item listener
 * that created it.
 */
package com.prinorix.qrnotes.capture;

import android.content.DialogInterface;

/**
 * 对话框的"好"按钮,重写了onClick()方法，不执行任何操作
 */
final class NoOpDialogClickListener implements DialogInterface.OnClickListener
{
    final BarcodeContextMenuItemListener owner;

    NoOpDialogClickListener(BarcodeContextMenuItemListener itemListener)
    {
        owner = itemListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
