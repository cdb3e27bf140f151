/*
 * Provides a custom title bar: the two-argument constructor inflates cool_status_bar into this
 * layout and reads the StatusBar attributes for the arrow, back text, title, right icon and right
 * text. Touching the back area swaps the arrow's pressed image and reports the press to the
 * OnBackEventListener, either through the click listener that setBackButton installs or directly.
 * Touches on the right icon and text reach an OnRightEventListener only after setOnRightEvent is
 * called. setMainText can change the title at any time.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvelio.coolstart.R;

/**
 * Describe:自定义状态栏，显示返回按钮、标题与右侧按钮
 */
public class StatusBar extends RelativeLayout {

	// 标题
	private TextView title;
	// 返回ico
	private ImageView backIco;
	private RelativeLayout backButton = null;
	// 左边事件监听器
	private OnBackEventListener backListener;

	// 右边ico
	private ImageButton rightIco;
	private TextView rightText;
	View bar;

	/**
	 * Inflates nothing, so bar, title, backIco, rightIco and rightText stay null when this
	 * constructor is used.
	 */
	public StatusBar(Context context) {
		super(context);
	}

	public StatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater infl = LayoutInflater.from(context);
		bar = infl.inflate(R.layout.cool_status_bar, this);
		// Recycled only after initUI, because every value must be read before the TypedArray
		// returns to the pool.
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.StatusBar);
		initUI(bar, a);
		a.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 初始化UI
	 */
	private void initUI(View bar, TypedArray a) {
		// initTitle sets backIco, which setBackButton uses later.
		initLeftBack(bar, a);
		initTitle(bar, a);
		initRightIco(bar, a);
	}

	/**
	 * 初始化左边返回箭头UI
	 */
	private void initLeftBack(View view, TypedArray a) {
		// The arrow attribute defaults to false, which hides the arrow image, while the back
		// button container is always made visible.
		boolean left = a.getBoolean(R.styleable.StatusBar_arrow, false);
		if (!left) {
			((ImageView) view.findViewById(R.id.status_back))
					.setVisibility(View.GONE);
		}

		backButton = ((RelativeLayout) view.findViewById(R.id.back_button));
		backButton.setVisibility(View.VISIBLE);
		// backText is optional; without it, the layout's own text stays.
		if(a.getText(R.styleable.StatusBar_backText)!=null){
			TextView backTitle = ((TextView) view.findViewById(R.id.status_back_txt));
			backTitle.setText(a.getText(R.styleable.StatusBar_backText));
		}
		
		if (backButton != null) {

			// Returns true for every event so the gesture reaches ACTION_UP. DOWN shows the
			// pressed arrow, UP restores it and clicks once: the click listener of setBackButton
			// notifies the listener, or else this does.
			backButton.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					ImageView backIamge = ((ImageView) v.findViewById(R.id.status_back));
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						backIamge.setBackgroundResource(R.drawable.arrow_left_black);
						if (!v.performClick() && backListener != null) {
							backListener.onBack(backButton);
						}
						break;
					case MotionEvent.ACTION_DOWN:
						backIamge.setBackgroundResource(R.drawable.arrow_left_black_press);
						break;
					}
					return true;
				}

			});

		}
	}

	/**
	 * 初始右边有箭头UI
	 */
	private void initRightIco(View view, TypedArray a) {
		// The icon and text are set only when their attributes are present; their touch handling
		// comes from setOnRightEvent.
		Drawable drawable = a.getDrawable(R.styleable.StatusBar_rightIco);
		rightIco = ((ImageButton) view.findViewById(R.id.status_rightico));
		if (drawable != null)
			rightIco.setImageDrawable(drawable);

		String right = a.getString(R.styleable.StatusBar_rightText);
		rightText = ((TextView) view.findViewById(R.id.status_rightText));
		if (right != null)
			rightText.setText(right);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle(View view, TypedArray a) {
		title = ((TextView) view.findViewById(R.id.status_title));
		title.setText(a.getString(R.styleable.StatusBar_mainTitle));
		backIco = ((ImageView) view.findViewById(R.id.status_back));
	}

	/**
	 * 设置标题
	 */
	public void setMainText(String text) {
		title.setText(text);
	}

	/**
	 * 设置返回按钮图标并显示向后按钮
	 */
	public void setBackButton(int resId) {
		// Looks up the same back_button view that the field refers to.
		RelativeLayout backButton = (RelativeLayout) bar
				.findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		// The touch listener from initLeftBack replaces this background with its arrow drawables
		// on the next touch.
		backIco.setBackgroundResource(resId);

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (backListener != null) {
					backListener.onBack(backButton);
				}
			}
		});
	}

	/**
	 * 当用户点击返回按钮后事件通知监听器
	 */
	public void setOnBackEvent(OnBackEventListener listener) {
		// The listener is read when an event arrives, so it can be set before or after
		// setBackButton.
		this.backListener = listener;
	}

	/**
	 * 用于监听向后按钮点击事件
	 */
	public interface OnBackEventListener {
		/**
		 * Both callers in this class ignore the returned value.
		 */
		public boolean onBack(View view);
	}

	public interface OnRightEventListener {
		public boolean goRight(View view);
	}

	/**
	 * 设置右侧图标与文字的事件监听器
	 */
	public void setOnRightEvent(final OnRightEventListener listener) {

		// Every touch event calls performClick, so any click listener on these views runs for
		// down, move and up alike. Only ACTION_UP calls goRight and returns its result; other
		// events return true so the gesture continues to the up event. The listener must be
		// non-null, and a later call replaces both touch listeners.
		rightIco.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				boolean result = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					result = listener.goRight(v);
					break;
				}
				return result;
			}

		});

		rightText.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				boolean result = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					result = listener.goRight(v);
					break;
				}
				return result;
			}

		});

	}
}
