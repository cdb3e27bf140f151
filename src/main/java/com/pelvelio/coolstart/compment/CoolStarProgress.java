/*
 * A horizontal progress bar whose inner fill widens to a percentage over one second, while a score
 * plate slides along with it and its label counts up to that percentage. setValue reads the bar's
 * measured width, so it gives real sizes only after layout. It also relies on child views that
 * only the XML constructor looks up.
 */
package com.pelvelio.coolstart.compment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.util.EditUtil;

public class CoolStarProgress extends LinearLayout {

	private LinearLayout progress,progressInner;

	private RelativeLayout scorePlate;
	
	private int value;
	
	private TextView plateText;

	public CoolStarProgress(Context context) {
		super(context);
	}

	public CoolStarProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.cool_progress, this);
		progress = (LinearLayout)view.findViewById(R.id.progressBg);
		scorePlate = (RelativeLayout)view.findViewById(R.id.scorePlate);
		progressInner = (LinearLayout)view.findViewById(R.id.progressInner);
		plateText = (TextView)view.findViewById(R.id.palteText);
	}

	public void setValue(int value) {
		// Fill width in pixels is the bar width less 2dp, scaled by value out of 100; at 1px per
		// dp, a 302px bar with value 75 gives 300*75/100 = 225.
		int width = (progress.getMeasuredWidth() - EditUtil.dp2px(getContext(), 2))*value/100;
		try {
			ValueAnimator va = ValueAnimator.ofInt(0, width);
			va.setDuration(1000);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressInner.getLayoutParams();
					layoutParams.width = (Integer) animation.getAnimatedValue();
					progressInner.setLayoutParams(layoutParams);
					// For example, 225*100/302 + 3 = 77, which is capped at value, so the label
					// shows 75%. A bar not yet measured has no width to divide by: it shows value.
					int i = progress.getMeasuredWidth() == 0 ? value : (Integer)animation.getAnimatedValue()*100/progress.getMeasuredWidth() + 3;
					if(i >= value){
						i = value;
					}
					plateText.setText(i + "%");
				}
			});
			va.setInterpolator(new AccelerateInterpolator());
			va.start();
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}
		
		// The plate moves by the fill width less 35dp, and not at all for fills of 35dp or less.
		// When the fill is wider than the bar less 64dp, the offset becomes the bar width less
		// 64dp instead. At 1px per dp, width 225 gives 225 - 35 = 190, since 225 is below 302 - 64
		// = 238.
		int addOff = 0;
		if(width > EditUtil.dp2px(getContext(), 35)){
			addOff = width - EditUtil.dp2px(getContext(), 35);
		}
		Log.e("progressWidth", progress.getMeasuredWidth() + "");
		if(width > progress.getMeasuredWidth() - EditUtil.dp2px(getContext(), 64)){
			addOff = progress.getMeasuredWidth() - EditUtil.dp2px(getContext(), 64);
		}
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation ta = new TranslateAnimation(0,addOff,0,0);
		ta.setDuration(1000);
		// Keeps the plate drawn at its end offset once the animation stops, because a view
		// animation does not change the view's layout position.
		ta.setFillAfter(true);
		ta.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(ta);
		scorePlate.startAnimation(ta);
	}

}
