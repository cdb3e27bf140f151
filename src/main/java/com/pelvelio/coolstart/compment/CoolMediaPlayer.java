/*
 * Inline video player view: a SurfaceView drives a MediaPlayer, with a seek bar, play and pause
 * buttons, a cover image, a loading spinner and a control panel that hides itself. play() either
 * resumes a paused player or resets it and prepares the url asynchronously. onPrepared then seeks
 * to the saved position, starts, and begins the seek bar updates. The full-screen button passes
 * url, position, playing state and cover to FullscreenActivity with request code 100 and stops
 * this player. The shrink button writes position and state back as that activity's result. The
 * shared isPlaying and isPause flags decide whether preparing starts playback and whether play()
 * resumes or reloads.
 */
package com.pelvelio.coolstart.compment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.activity.FullscreenActivity;
import com.pelvelio.coolstart.util.EditUtil;

public class CoolMediaPlayer extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, android.view.View.OnClickListener, SurfaceHolder.Callback {
	/**
	 * Intent extra keys written when opening full screen and again by prepareFinish() into the
	 * result.
	 */
	public final static String URL = "url";
	public final static String POSITION = "position";
	public final static String PLAYING = "isPlaying";

	public final static String COVER = "cover";

	SurfaceView videoView;
	Context context;

	MediaPlayer mediaPlayer;
	SeekBar seekBar;
	String url = "";
	ProgressBar videoImageView;
	ImageButton playButton;
	ImageButton pauseButton;
	ImageButton fullScreenButton;
	ImageButton shrinkScreenButton;
	ImageView centerPlay;
	ImageView centerPause;
	ImageView cover;
	private String coverUrl;

	LinearLayout mediaControl;

	/**
	 * Set by play() before preparation finishes, so it means playback was asked for; onCompletion
	 * clears it.
	 */
	private boolean isPlaying = false;
	/**
	 * True once onPause() has paused a running player; play() then resumes with start() instead of
	 * reloading the source.
	 */
	private boolean isPause = false;
	/**
	 * Playback offset in milliseconds that onPrepared seeks to. setPosition, onPause and the seek
	 * bar save it, and completion resets it to 0.
	 */
	int position;
	Handler handler = new Handler();

	/**
	 * Reposts itself every 10 ms once onPrepared starts it, until the player stops, completes or
	 * leaves the window. Seek bar units are milliseconds, because onPrepared sets the max to
	 * getDuration().
	 */
	Runnable updateThread = new Runnable() {

		@Override
		public void run() {
			seekBar.setProgress(mediaPlayer.getCurrentPosition());
			handler.postDelayed(updateThread, 10);
		}
	};

	/**
	 * Posted 3000 ms after playback starts or after the panel is shown, so the controls hide again
	 * unless a new toggle cancels it first.
	 */
	Runnable toggleControl = new Runnable() {

		@Override
		public void run() {
			mediaControlToggle();
		}
	};

	public CoolMediaPlayer(Context context) {
		super(context);
		this.init(context);
	}

	/**
	 * A playerModel of 1, the default, shows only the shrink button; any other value shows only
	 * the full-screen button. The other constructors leave both as the layout has them.
	 */
	public CoolMediaPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CoolMediaPlayer);
		this.init(context);

		int model = typedArray.getInt(R.styleable.CoolMediaPlayer_playerModel, 1);

		if (model == 1) {
			this.fullScreenButton.setVisibility(View.GONE);
			this.shrinkScreenButton.setVisibility(View.VISIBLE);
		} else {
			this.fullScreenButton.setVisibility(View.VISIBLE);
			this.shrinkScreenButton.setVisibility(View.GONE);
		}

		typedArray.recycle();

	}

	public CoolMediaPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	/**
	 * Every constructor calls this first, since all view fields used later are found here. The
	 * holder callback is what later hands the surface to the player in surfaceChanged.
	 */
	private void init(Context context) {
		this.context = context;
		inflate(context, R.layout.cool_media_player, this);

		playButton = (ImageButton) findViewById(R.id.video_play);
		pauseButton = (ImageButton) findViewById(R.id.video_pause);
		fullScreenButton = (ImageButton) findViewById(R.id.video_full_screen);
		shrinkScreenButton = (ImageButton) findViewById(R.id.video_full_shrink);
		centerPlay = (ImageView) findViewById(R.id.video_big_play);
		centerPause = (ImageView) findViewById(R.id.video_big_pause);
		cover = (ImageView) findViewById(R.id.video_cover);
		mediaControl = (LinearLayout) findViewById(R.id.media_control);
		videoView = (SurfaceView) findViewById(R.id.video_view);
		videoImageView = (ProgressBar) findViewById(R.id.video_ImageView);

		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		fullScreenButton.setOnClickListener(this);
		shrinkScreenButton.setOnClickListener(this);
		centerPlay.setOnClickListener(this);
		centerPause.setOnClickListener(this);
		videoView.setOnClickListener(this);

		videoView.getHolder().addCallback(this);
		videoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		seekBar = (SeekBar) findViewById(R.id.video_seekbar);
		seekBar.setOnSeekBarChangeListener(new MySeekChangeListener());

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);

	}

	// 设置视屏的地址
	public void setVideoUrl(String url) {
		this.url = url;
	}

	/**
	 * The application object must be App; the url is kept so the full-screen intent carries the
	 * same cover.
	 */
	public void setCover(String cover) {
		App app = (App) this.context.getApplicationContext();
		app.getImageLoader().displayImage(cover, this.cover);
		coverUrl = cover;
	}

	/**
	 * Stores the offset for the next onPrepared as well as seeking the current player.
	 */
	public void setPosition(int position) {
		this.position = position;
		mediaPlayer.seekTo(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_view:
			this.mediaControlToggle();
			break;
		case R.id.video_play:
			play();
			break;
		case R.id.video_pause:
			onPause();
			break;
		// Position and playing state are read before stop() at the end of this case; the context
		// must be an Activity.
		case R.id.video_full_screen: {
			Intent intent = new Intent();
			Activity parent = (Activity) this.context;
			intent.setClass(parent, FullscreenActivity.class);
			intent.putExtra(URL, this.url);
			intent.putExtra(POSITION, mediaPlayer.getCurrentPosition());
			intent.putExtra(PLAYING, mediaPlayer.isPlaying());
			intent.putExtra(COVER, coverUrl);
			parent.startActivityForResult(intent, 100);
			stop();
			break;
		}
		// Valid only when this view lives in a FullscreenActivity, since prepareFinish casts the
		// context to it.
		case R.id.video_full_shrink: {
			FullscreenActivity fullscreen = this.prepareFinish();
			fullscreen.finish();
			break;
		}
		case R.id.video_big_play:
			play();

			break;
		default:
			break;
		}
	}

	// 控制组件面板的显示和隐藏
	private void mediaControlToggle() {

		// The panel slides 40 dp down over 300 ms with an overshoot. Through fill-after it stays
		// there until the runnable below flips its visibility and clears the animation. Any
		// pending auto-hide is cancelled first; if the panel is hidden, a new hide is posted for
		// 3000 ms, so a tap shows the controls for about three seconds.
		int tansferY = EditUtil.dp2px(this.getContext(), 40.0f);

		AnimationSet animationSet = new AnimationSet(true);

		TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, tansferY);
		translateAnimation.setDuration(300);

		handler.removeCallbacks(toggleControl);
		if (mediaControl.getVisibility() == View.GONE) {
			translateAnimation.setRepeatMode(Animation.REVERSE);
			handler.postDelayed(toggleControl, 3000);
		}

		translateAnimation.setInterpolator(new OvershootInterpolator());

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mediaControl.getVisibility() == View.GONE) {
					mediaControl.setVisibility(View.VISIBLE);
				} else {
					mediaControl.setVisibility(View.GONE);
				}

				mediaControl.clearAnimation();
				mediaControl.layout(mediaControl.getLeft(), mediaControl.getTop(), mediaControl.getWidth(), mediaControl.getHeight());
			}
		}, translateAnimation.getDuration());

		translateAnimation.setFillAfter(true);
		animationSet.addAnimation(translateAnimation);
		mediaControl.startAnimation(translateAnimation);
	}

	/**
	 * Writes the return extras into this activity's own intent and sets it as result 100. A
	 * current position of 0, as when the player was never prepared here, falls back to the saved
	 * position and the isPlaying flag, so the offset it was opened with is not lost.
	 */
	private FullscreenActivity prepareFinish() {
		FullscreenActivity fullscreen = (FullscreenActivity) this.context;
		Intent intent = fullscreen.getIntent();

		if (mediaPlayer.getCurrentPosition() == 0) {
			intent.putExtra(POSITION, position);
			intent.putExtra(PLAYING, isPlaying);
		} else {
			intent.putExtra(POSITION, mediaPlayer.getCurrentPosition());
			intent.putExtra(PLAYING, mediaPlayer.isPlaying());
		}
		fullscreen.setResult(100, intent);

		return fullscreen;
	}

	/**
	 * isPlaying is set before preparing so onPrepared will start the video. If loading throws, the
	 * exception is only logged and the spinner stays visible.
	 */
	public void play() {
		isPlaying = true;
		cover.setVisibility(View.GONE);
		centerPlay.setVisibility(View.GONE);
		centerPause.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.VISIBLE);
		if (isPause) {
			mediaPlayer.start();
		} else {
			videoImageView.setVisibility(View.VISIBLE);
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepareAsync();
				isPause = false;
			} catch (Exception e) {
				Log.e("wrong", e.getMessage());
			}
		}
	}

	/**
	 * Does nothing unless the player is running; it saves the offset and sets isPause so the next
	 * play() resumes.
	 */
	protected void onPause() {
		if (mediaPlayer.isPlaying()) {
			position = mediaPlayer.getCurrentPosition();
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			mediaPlayer.pause();
			isPause = true;
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// Each new or resized surface is handed to the player as its display.
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.GONE);
		position = 0;
		isPlaying = false;
		handler.removeCallbacks(updateThread);
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion, which puts the buttons back to play and
	 * resets the position.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Does nothing when playback was not requested. Otherwise a saved position of, say, 15000
		// is sought before start, so the video resumes 15 s in.
		if (isPlaying) {
			seekBar.setMax(mediaPlayer.getDuration());
			handler.post(updateThread);
			mediaPlayer.seekTo(position);
			mediaPlayer.start();
			videoImageView.setVisibility(View.GONE);
			isPause = false;
			handler.postDelayed(toggleControl, 3000);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	class MySeekChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		/**
		 * Pausing first saves state and sets isPause if the player is running, then the dragged
		 * value replaces the position. play() then resumes there, or, for a player never started,
		 * reloads and onPrepared seeks there. Example: dragging to 30000 continues at 30 s.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			onPause();
			position = seekBar.getProgress();
			mediaPlayer.seekTo(position);
			play();
		}
	}

	/**
	 * Reports the requested state kept by play() and onCompletion, not the player's own
	 * isPlaying().
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	/**
	 * A stopped player cannot resume: the next play() reloads it, and onPrepared restarts the
	 * seek bar's updates.
	 */
	public void stop() {
		isPause = false;
		handler.removeCallbacks(updateThread);
		this.mediaPlayer.stop();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Gone with its screen: the updates end and the native player is freed.
		handler.removeCallbacks(updateThread);
		mediaPlayer.release();
		super.onDetachedFromWindow();
	}

}
