package com.prinorix.common.image;

import com.prinorix.qrnotes.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.AppSettings;

import java.io.IOException;

public final class NotificationFeedback {
	
	private static final String logTag = NotificationFeedback.class.getSimpleName();
	private final Activity activity;
	private boolean soundEnabled;
	private boolean vibrateEnabled;
	private MediaPlayer mediaPlayer;

	/**
	 * Configure sound and vibrate.
	 * 
	 * @param activity
	 */
	public NotificationFeedback(Activity activity) {
		this.activity = activity;
		mediaPlayer = null;
		refreshSettings();
	}
	
	/*
	 * Create media player.
	 */
	private static MediaPlayer createPlayer(Context context) {
		MediaPlayer m = new MediaPlayer();
		m.setAudioStreamType(AudioManager.STREAM_MUSIC);
		m.setOnCompletionListener(new RewindOnCompletion());
		AssetFileDescriptor s = context.getResources().openRawResourceFd(R.raw.beep);
		try {
			m.setDataSource(s.getFileDescriptor(), s.getStartOffset(), s.getLength());
			s.close();
			m.setVolume(0.2F, 0.2F);
			m.prepare();
		} catch (IOException e) {
			AppLog.log(1, (new StringBuilder(String.valueOf(logTag))).append(", error: ").append(e.toString()).toString());
			m = null;
		}
		return m;
	}
	
	/**
	 * Refresh settings.
	 */
	public final void refreshSettings() {
		Context c = activity;
		boolean s = AppSettings.getInstance().warning;
		if(s) {
			AudioManager a = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
			int i = a.getRingerMode();
			// Sound only plays in normal ringer mode
			if(i != AudioManager.RINGER_MODE_NORMAL)
				s = false;
		}
		soundEnabled = s;
		vibrateEnabled = AppSettings.getInstance().vibrate;
		if(soundEnabled && mediaPlayer == null) {
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = createPlayer(activity);
		}
	}
	
	/**
	 * Feedback.
	 */
	public final void playAndVibrate() {
		if(soundEnabled && mediaPlayer != null)
			mediaPlayer.start();
		if(vibrateEnabled) {
			Vibrator v = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(200L);
		}
	}
}
