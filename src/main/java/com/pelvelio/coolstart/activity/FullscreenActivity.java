/*
 * Plays a video on a screen locked to landscape, restoring the player from intent extras: cover,
 * url, position and playing state. onCreate loads these into the injected CoolMediaPlayer and
 * starts it if it was playing. onPause marks it as not playing and stops it when the screen is
 * left.
 */
package com.pelvelio.coolstart.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.compment.CoolMediaPlayer;

/**
 * 全屏显示视频
 *
 */
public class FullscreenActivity extends Activity{
    /**
     * 播放器
     */
    @ViewById(R.id.mediaPlayer)
    private CoolMediaPlayer mediaPlayer;
    /**
     * 播放状态
     */
    private boolean isPlaying;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 强制为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_fullscreen);
        // The annotated mediaPlayer field is read right after this, so injection has to follow
        // setContentView and come before any use of the field.
        ViewUtils.inject(this);
        // 传播放器播放状态参数
        mediaPlayer.setCover(getIntent().getStringExtra("cover"));
        mediaPlayer.setVideoUrl(getIntent().getStringExtra("url"));
        // When the extras are absent, position falls back to 0 and the playing state to false.
        mediaPlayer.setPosition(getIntent().getIntExtra("position", 0));
        mediaPlayer.setIsPlaying(getIntent().getBooleanExtra("isPlaying", false));
        // 判断如果播放，自动播放
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.play();
        }

    }

    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    protected void onPause() {
        mediaPlayer.setIsPlaying(false);
        mediaPlayer.stop();
        super.onPause();
    }
}
