/*
 * A three-tile picker: the attrs constructor inflates the tiles, and tapping a tile marks it as
 * selected before calling the matching callback on the registered listener. Selection is drawn in
 * two steps: cleanView resets all three tiles to a white background with their plain images, then
 * changeView gives the chosen tile the cool_background color and its alternate images. Only the
 * attrs constructor inflates and looks up the tiles, so an instance made with the context-only
 * constructor has null tile fields.
 */
package com.pelvelio.coolstart.myspace.modelcard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvelio.coolstart.R;

public class ModelCardModular extends RelativeLayout implements View.OnClickListener {


    /**
     * Inflating with this as the parent attaches the layout and returns this view itself, so
     * lookups through view search this layout.
     */
    View view;//选择模板类
    private LinearLayout selectOne;//1
    private LinearLayout selectTwo;//2
    private LinearLayout selectThree;//3
    /**
     * Has to be set before any tile is tapped, because MyListener calls it without a null check.
     */
    private OnSelectModelCardListener onSelectModelCardListener;

    private ImageView selectOneImg;
    private ImageView selectOneImgSign;
    private ImageView selectTwoImg;
    private ImageView selectTwoImgSign;
    private ImageView selectThreeImg;
    private ImageView selectThreeImgSign;

    public ModelCardModular(Context context) {
        super(context);
    }

    public ModelCardModular(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.cool_discover_modelcardmodular, this);
        // The StatusBar attribute set is obtained and recycled without any value being read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatusBar);
        a.recycle();
        selectOne = (LinearLayout) view.findViewById(R.id.selectOne);
        selectTwo = (LinearLayout) view.findViewById(R.id.selectTwo);
        selectThree = (LinearLayout) view.findViewById(R.id.selectThree);

        selectOneImg = (ImageView) view.findViewById(R.id.selectOneImg);
        selectOneImgSign = (ImageView) view.findViewById(R.id.selectOneImg_sign);
        selectTwoImg = (ImageView) view.findViewById(R.id.selectTwoImg);
        selectTwoImgSign = (ImageView) view.findViewById(R.id.selectTwoImg_sign);
        selectThreeImg = (ImageView) view.findViewById(R.id.selectThreeImg);
        selectThreeImgSign = (ImageView) view.findViewById(R.id.selectThreeImg_sign);
        // Each tile gets its own MyListener instance; the class's own onClick is not registered on
        // any tile here.
        selectOne.setOnClickListener(new MyListener());
        selectTwo.setOnClickListener(new MyListener());
        selectThree.setOnClickListener(new MyListener());



    }

    public void setOnSelectModelEvent(OnSelectModelCardListener _onSelectModelEvent) {
        onSelectModelCardListener = _onSelectModelEvent;
    }
    /**
     * One callback per tile, each receiving the tapped tile view.
     */
    public interface OnSelectModelCardListener {

        public void selectOne(View view);
        public void selectTwo(View view);

        public void selectThree(View view);
    }
    @Override
    public void onClick(View view) {

    }
    /**
     * Expects a tile's view id, e.g. R.id.selectTwo; any other id leaves every tile in its cleared
     * state.
     */
    public void changeView(int id){
        cleanView();
        switch (id) {
            case R.id.selectOne:
                selectOne.setBackgroundColor(getResources().getColor(R.color.cool_background));
                selectOneImg.setImageDrawable(getResources().getDrawable(R.drawable.kuka_01_2));
                selectOneImgSign.setImageDrawable(getResources().getDrawable(R.drawable.quan2));
                break;
            case R.id.selectTwo:
                selectTwo.setBackgroundColor(getResources().getColor(R.color.cool_background));
                selectTwoImg.setImageDrawable(getResources().getDrawable(R.drawable.kuka_02_2));
                selectTwoImgSign.setImageDrawable(getResources().getDrawable(R.drawable.quan2));
                break;
            case R.id.selectThree:
                selectThree.setBackgroundColor(getResources().getColor(R.color.cool_background));
                selectThreeImg.setImageDrawable(getResources().getDrawable(R.drawable.kuka_03_2));
                selectThreeImgSign.setImageDrawable(getResources().getDrawable(R.drawable.quan2));
                break;
            default:
                break;
        }
    }

    /**
     * Puts all three tiles back in their unselected look, so that only one tile looks selected
     * after changeView.
     */
    public void cleanView(){
        selectOne.setBackgroundColor(getResources().getColor(R.color.cool_white));
        selectOneImg.setImageDrawable(getResources().getDrawable(R.drawable.kuka_01));
        selectOneImgSign.setImageDrawable(getResources().getDrawable(R.drawable.quan));
        selectTwo.setBackgroundColor(getResources().getColor(R.color.cool_white));
        selectTwoImg.setImageDrawable(getResources().getDrawable(R.drawable.kuka_02));
        selectTwoImgSign.setImageDrawable(getResources().getDrawable(R.drawable.quan));
        selectThree.setBackgroundColor(getResources().getColor(R.color.cool_white));
        selectThreeImg.setImageDrawable(getResources().getDrawable(R.drawable.kuka_03));
        selectThreeImgSign.setImageDrawable(getResources().getDrawable(R.drawable.quan));

    }
    /**
     * Updates the tiles' look before notifying the listener, so the listener runs with the new
     * selection already shown.
     */
    private class MyListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.selectOne:
                    changeView(R.id.selectOne);
                    onSelectModelCardListener.selectOne(view);
                    break;
                case R.id.selectTwo:
                    changeView(R.id.selectTwo);
                    onSelectModelCardListener.selectTwo(view);
                    break;
                case R.id.selectThree:
                    changeView(R.id.selectThree);
                    onSelectModelCardListener.selectThree(view);
                    break;
                default:
                    break;
            }
        }
    }

}
