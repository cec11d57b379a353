/*
 * Reads the video path and title from the intent, then waits for the surface. Each time the
 * surface is created, a new player is bound to it, prepared off the main thread and started once
 * ready. Each time the surface is destroyed, that player is released, so returning to the screen
 * plays the video again from its start.
 */
package com.calravex.hplayer.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calravex.hplayer.R;

import java.io.IOException;

import io.vov.vitamio.MediaPlayer;

/**
 * Plays the video file given as extra "playUrl" on the screen's surface, with its "name" shown
 * above. The player lives while the surface does.
 */
public class PlayerActivity extends Activity implements SurfaceHolder.Callback {

	private String mPlayUrl;
	private MediaPlayer mMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		mPlayUrl = getIntent().getStringExtra("playUrl");
		((TextView) findViewById(R.id.player_name)).setText(getIntent().getStringExtra("name"));
		findViewById(R.id.player_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.vitamio_videoview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new player for each surface, since the one before was released in surfaceDestroyed.
		mMediaPlayer = new MediaPlayer(this, false);
		mMediaPlayer.setDisplay(holder);
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Starting is only valid once preparation has finished, so it waits for this callback.
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			mMediaPlayer.setDataSource(mPlayUrl);
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The null check and the reset keep a second destroy from releasing the same player twice.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
