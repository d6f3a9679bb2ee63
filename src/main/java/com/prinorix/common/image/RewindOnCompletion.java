package com.prinorix.common.image;

import android.media.MediaPlayer;

final class RewindOnCompletion implements MediaPlayer.OnCompletionListener {
	@Override
	public final void onCompletion(MediaPlayer mediaplayer) {
		mediaplayer.seekTo(0);
	}
}
