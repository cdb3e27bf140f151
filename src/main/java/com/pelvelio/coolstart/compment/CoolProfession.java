/*
 * A white-text label: sex 0 gives 7 sp text on the biaoqian_s background, and any other value
 * gives 9 sp on biaoqian_m. The XML constructor applies none of this, leaving styling to the
 * layout.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvelio.coolstart.R;

/**
 * 行业方向标签，简单的作为显示用
 */
public class CoolProfession extends TextView {
	
	
	public CoolProfession(Context context, String text, int sex) {
		super(context);
		init( text,sex);
		
	}

	public CoolProfession(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void init(String text, int sex) {
		setTextColor(getResources().getColor(R.color.cool_white));
		if (sex == 0) {
			setTextSize(7.0f);
			setBackgroundResource(R.drawable.biaoqian_s);
		} else {
			setTextSize(9.0f);
			setBackgroundResource(R.drawable.biaoqian_m);
			
		}
		setText(text);
	}
	

}
