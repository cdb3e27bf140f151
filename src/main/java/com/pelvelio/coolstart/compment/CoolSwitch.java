/*
 * A button that switches between two backgrounds from XML attributes on each click and can carry
 * any value. A registered OnChangeSelectedListener can veto the switch: the state flips only when
 * no listener is set or its change method returns true.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.pelvelio.coolstart.R;

public class CoolSwitch extends Button {

	private boolean isSelected;
	
	private Drawable selectedBackground;
	
	private Drawable unSelectedBackground;
	
	private Object value;
	
	private OnChangeSelectedListener changeListener;
	
	/**
	 * Only the XML constructor reads the attributes and installs the click handler.
	 */
	public CoolSwitch(Context context) {
		super(context);
	}
	
	public CoolSwitch(Context context,AttributeSet attrs) {
		super(context,attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CoolSwitch);
		isSelected = attributes.getBoolean(R.styleable.CoolSwitch_isSelected, false);
		// A missing attribute gives a null drawable, which clears the background in that state.
		selectedBackground = attributes.getDrawable(R.styleable.CoolSwitch_selectedBg);
		unSelectedBackground = attributes.getDrawable(R.styleable.CoolSwitch_unselectedBg);
		setSelectedStatus();
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(changeListener == null || (changeListener != null && changeListener.change(v))){
					isSelected = !isSelected;
					setSelectedStatus();
				}
			}
		});
		attributes.recycle();
	}
	
	public void setOnChangeSelected(OnChangeSelectedListener listener){
		this.changeListener = listener;
	}
	
	private void setSelectedStatus(){
		if(isSelected){
			setBackgroundDrawable(selectedBackground);
		}else{
			setBackgroundDrawable(unSelectedBackground);
		}
	}
	
	public void setSelectedStatus(boolean isSelected){
		this.isSelected = isSelected;
		setSelectedStatus();
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Unlike setSelectedStatus(boolean), this only stores the flag and leaves the background as it
	 * is; both overrides use this field in place of View's own selected state.
	 */
	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
	
	public interface OnChangeSelectedListener{
		boolean change(View v);
	}
	
}
