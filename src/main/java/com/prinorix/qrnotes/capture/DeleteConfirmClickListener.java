/*
 * On dialog confirmation, clears the record's photos, deletes the current scan record by its id
 * through ScanAnnalClient, and then finishes the result activity.
 */
package com.prinorix.qrnotes.capture;

import android.content.DialogInterface;

import com.prinorix.common.provider.ScanAnnalClient;

/**
 * 提交删除请求
 */
final class DeleteConfirmClickListener implements DialogInterface.OnClickListener 
{
    final DecodeResultActivity activity;

    DeleteConfirmClickListener(DecodeResultActivity resultActivity)
    {
        activity = resultActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.clearPhotos();
        // The numeric id is passed as its decimal string.
        ScanAnnalClient.deleteRecords(activity.context, "" + activity.scanRecord.getId());
        activity.finish();
    }
}
