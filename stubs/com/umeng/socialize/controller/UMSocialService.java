// Stand-in for the Umeng SDK's UMSocialService. openShare hands the text and image to Android's ACTION_SEND chooser
// and reports onStart before and onComplete(platform, 200, entity) after to every registered listener.
// openUserCenter (the SDK's sign-in service) is not available here: it only says so in a Toast.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareImage;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.ArrayList;

public class UMSocialService {
	private static SocializeConfig globalConfig = new SocializeConfig();
	private final ArrayList<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
	private final SocializeEntity entity;
	private SocializeConfig config;
	private String shareContent;
	private ShareImage shareImage;

	UMSocialService(String descriptor) { entity = new SocializeEntity(descriptor); }

	public void registerListener(SnsPostListener listener) { if (!listeners.contains(listener)) listeners.add(listener); }
	public void unregisterListener(SnsPostListener listener) { listeners.remove(listener); }
	public void setShareContent(String content) { shareContent = content; }
	public void setShareImage(ShareImage image) { shareImage = image; }
	public void setConfig(SocializeConfig config) { this.config = config; }
	public void setGlobalConfig(SocializeConfig config) { globalConfig = config; }

	public void openShare(Context context, boolean directShare) {
		for (SnsPostListener listener : new ArrayList<SnsPostListener>(listeners)) listener.onStart();
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		if (shareContent != null) send.putExtra(Intent.EXTRA_TEXT, shareContent);
		if (shareImage != null && shareImage.file != null) {
			send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareImage.file));
		}
		Intent chooser = Intent.createChooser(send, null);
		if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
		SocializeConfig used = config != null ? config : globalConfig;
		SHARE_MEDIA platform = used.platforms.length > 0 ? used.platforms[0] : null;
		// This is reported as soon as the chooser starts, with 200 whether or not anything is
		// sent; the SDK reports the outcome of the actual post.
		for (SnsPostListener listener : new ArrayList<SnsPostListener>(listeners)) listener.onComplete(platform, 200, entity);
	}

	public void openUserCenter(Context context, boolean forceLogin) {
		Toast.makeText(context, "User center is not available", Toast.LENGTH_SHORT).show();
	}
}
