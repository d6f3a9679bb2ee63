/*
 * Ties the activity's shared dialog to a social share post. onStart sets the share message and
 * shows the dialog. onComplete cancels it whatever the platform or status code, so a failed post
 * also closes it.
 */
package com.prinorix.qrnotes.capture;

import com.prinorix.qrnotes.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 分享过程界面弹出和关闭
 *
 */
final class ShareProgressListener implements SocializeListeners.SnsPostListener
{
    final DecodeResultActivity activity;

    ShareProgressListener(DecodeResultActivity resultActivity)
    {
        activity = resultActivity;
    }

    @Override
    public final void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity)
    {
        activity.dialog.cancel();
    }

    @Override
    public final void onStart()
    {
    	activity.dialog.setMessage(activity.context.getString(com.prinorix.qrnotes.R.string.share_start_sina_share_message));
        activity.dialog.show();
    }
}
