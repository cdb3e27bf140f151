/*
 * A header with two title tabs, a switch on the left and an icon button on the right, set up from
 * XML attributes. Taps on the titles go straight to the DiscoverHeadListener. The switch and the
 * icon are wired to it only once setNavigationListener supplies one. isSmallMode exposes the
 * switch's state.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelio.coolstart.R;

public class DiscoverHead extends LinearLayout{
	
	private CoolSwitch leftBar;
	
	private ImageButton rightBar;
	
	private TextView discoverTitle;
	
	private TextView recommendTitle;
	
	private DiscoverHeadListener headListener;

	/**
	 * This constructor skips inflation, so none of the child views exist for a header built with
	 * it.
	 */
	public DiscoverHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}
	
	public DiscoverHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.cool_discover_head, this, false);
		addView(view);
		leftBar = (CoolSwitch)view.findViewById(R.id.status_back);
		discoverTitle = (TextView) view.findViewById(R.id.discove_title);
		recommendTitle = (TextView) view.findViewById(R.id.recommend_title);
		rightBar = (ImageButton)view.findViewById(R.id.status_rightico);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DiscoverHead);
		discoverTitle.setText(attributes.getString(R.styleable.DiscoverHead_headTitleLeft));
		recommendTitle.setText(attributes.getString(R.styleable.DiscoverHead_headTitleRight));
		// Mode 2 (the default is 1) styles the left title as selected and the right one as not
		// selected, and hides both bars.
		if(attributes.getInt(R.styleable.DiscoverHead_headMode, 1) == 2){
			discoverTitle.setBackgroundResource(R.drawable.cool_discove_top_left_select_shape);
			discoverTitle.setTextColor(this.getResources().getColor(R.color.cool_white));
			recommendTitle.setBackgroundResource(R.drawable.cool_discove_top_right_notselect_shape);
			recommendTitle.setTextColor(this.getResources().getColor(R.color.cool_bar_background));
			leftBar.setVisibility(View.GONE);
			rightBar.setVisibility(View.GONE);
		}
		// Runs after the mode check, so a right title equal to the contact string shows the icon
		// again even in mode 2; the showBars check below runs last and can hide it again.
		if(TextUtils.equals(attributes.getString(R.styleable.DiscoverHead_headTitleRight),getResources().getString(R.string.contact))){
			rightBar.setVisibility(View.VISIBLE);
			rightBar.setImageDrawable(attributes.getDrawable(R.styleable.DiscoverHead_headTitleRightIco));
		}
		if(!attributes.getBoolean(R.styleable.DiscoverHead_headShowBars, true)){
			leftBar.setVisibility(View.GONE);
			rightBar.setVisibility(View.GONE);
		}
		attributes.recycle();
		initListener();
	}
	
	public void setNavigationListener(DiscoverHeadListener listener){
		this.headListener = listener;
		navigaitionHandler();
	}
	
	private void initListener(){
		// A listener must be set before the titles are tapped, because these handlers call it
		// directly.
		discoverTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headListener.openDiscover();
			}
		});
		recommendTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headListener.openRecommend();
			}
		});
		// Called from the constructor while headListener is still null, so this does nothing then;
		// setNavigationListener calls it again to attach the handlers.
		navigaitionHandler();
	}
	
	private void navigaitionHandler(){
		if(headListener != null){
			leftBar.setOnChangeSelected(new CoolSwitch.OnChangeSelectedListener() {
				
				@Override
				public boolean change(View v) {
					// The listener's result decides whether the switch actually flips, following
					// CoolSwitch's veto rule.
					return headListener.leftClick();
				}
			});
		}
		
		if(headListener != null){
			rightBar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					headListener.rightClick();
				}
			});
		}
	}
	
	/**
	 * Reads the left switch's own flag, which flips on each click the listener accepts.
	 */
	public boolean isSmallMode(){
		return leftBar.isSelected();
	}
	
	public static interface DiscoverHeadListener{
		
		void openDiscover();
		
		void openRecommend();
		
		boolean leftClick();
		
		void rightClick();
		
	}
}
