/*
 * A RelativeLayout that inflates the three-photo template layout into itself and, in the attrs
 * constructor only, attaches a generic-motion listener to the modelcard child. That listener logs
 * the child's id and returns true, consuming non-touch pointer events such as hover or scroll on
 * it.
 */
package com.pelvelio.coolstart.myspace.modelcard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvelio.coolstart.R;

/**
 * 三张图片的模板组件
 */
public class ModelCardThreeComponent extends RelativeLayout implements View.OnClickListener {
   private LinearLayout modelcard;
    View view;//选择模板类

    public ModelCardThreeComponent(Context context) {
        super(context);
    }

    public ModelCardThreeComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.cool_modelcardmodular_three, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatusBar);
        a.recycle();
        modelcard = (LinearLayout)findViewById(R.id.modelcard);
        init();

    }

    /**
     * Needs modelcard to be looked up first, which only the attrs constructor does before calling
     * it.
     */
    public void init(){
        modelcard.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                Log.e("ee",String.valueOf(v.getId()));
                return true;
            }
        });
    }


    @Override
    public void onClick(View view) {

    }
}
