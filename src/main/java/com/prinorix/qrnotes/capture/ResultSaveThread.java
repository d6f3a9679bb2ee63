/*
 * Saves the activity's current scan record on a background thread and reports the outcome to
 * activity.handler. Code 12 means no record or any failure, 13 means the record's message is
 * empty, and 11 means success. The note text is copied into the record and the bitmap is stored as
 * PNG bytes. The record is then inserted or updated through ScanAnnalClient and reloaded by its
 * MD5.
 */
package com.prinorix.qrnotes.capture;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.provider.ScanAnnalClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 保存扫描结果
 *
 */
final class ResultSaveThread extends Thread 
{
    final DecodeResultActivity activity;

    ResultSaveThread(DecodeResultActivity resultActivity)
    {
        activity = resultActivity;
    }

    @Override
    public final void run()
    {
        if(activity.scanRecord == null)
        {
            Message message = new Message();
            message.what = 12;
            activity.handler.sendMessage(message);
        } else
        {
            if (TextUtils.isEmpty(activity.scanRecord.getMessage()))
            {
                Message message = new Message();
                message.what = 13;
                activity.handler.sendMessage(message);
            } else
            {
                Bitmap bitmap = activity.scanRecord.bitmap;
                // noteInput is read here on the worker thread, not on the UI thread.
                activity.scanRecord.setDetail(activity.noteInput.getText().toString());
                try
                {
                    if(bitmap != null)
                    {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 has no effect; the resulting
                        // byte count decides whether the image is kept.
                        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, outputStream);
                        byte imageBytes[] = outputStream.toByteArray();
                        AppLog.log(1, (new StringBuilder(String.valueOf(DecodeResultActivity.TAG))).append(", data.length: ").append(imageBytes.length).toString());
                        // 图片数据过大时不保存
                        if(imageBytes.length < 1000000)
                        {
                            activity.scanRecord.setImage(imageBytes);
                        } else
                        {
                            activity.scanRecord.setImage(null);
                        }
                        try
                        {
                            // A failure to close is only logged and does not stop the save.
                            outputStream.close();
                        }
                        catch(IOException ioException)
                        {
                            Log.d(DecodeResultActivity.TAG, (new StringBuilder("ioexception")).append(ioException).toString());
                            ioException.printStackTrace();
                        }
                    }
                    // A non-negative id updates the existing row; a negative id inserts a new
                    // record.
                    if(activity.scanRecord.getId() >= 0)
                    {
                        ScanAnnalClient.updateRecord(activity.context.getApplicationContext(), "" + activity.scanRecord.getId(), activity.scanRecord);
                    } else
                    {
                        ScanAnnalClient.insertRecord(activity.context.getApplicationContext(), activity.scanRecord);
                    }
                    // The record is replaced by the row read back by key; a null result throws in
                    // decodeBitmap and reports message 12.
                    activity.scanRecord = ScanAnnalClient.queryRecord(activity.context, activity.scanRecord.getMd5());
                    // decodeBitmap runs on the reloaded record before success is reported.
                    activity.scanRecord.decodeBitmap();
                    Message message = new Message();
                    message.what = 11;
                    activity.handler.sendMessage(message);
                }
                catch(Exception exception)
                {
                    // Any exception, from compression, storage or the reload, ends in message 12.
                    AppLog.log(1, "run error :: " + exception.toString());
                    Message message = new Message();
                    message.what = 12;
                    activity.handler.sendMessage(message);
                }
            }
        }
    }
}
