/*
 * Loads every collage template from the model_data.xml asset at construction and shows the
 * thumbnail grid for one photo count. The type, equal to the number of photos, selects both the
 * layout and the thumbnail id array, and thumbnail i maps to the template whose icon is
 * icon_<type>_<i+1>. A tap finds that template, attaches the photos to it, passes it to the
 * registered listener and then highlights the tapped thumbnail. getModelByIndex gives the caller
 * the type's first template without a tap.
 */
package com.pelvelio.coolstart.myspace.modelcard;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvelio.coolstart.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * The lint check is suppressed because the app builds the fragment only through its argument
 * constructor; the empty one is for the framework, which re-creates a fragment after the activity
 * is re-created, and the activity then replaces that one with a new one.
 */
@SuppressLint("ValidFragment")
public class ModlCardFragment extends Fragment{
    // 模板类型
    private int type;

    // 图片数组
    private ArrayList<String> photos;
    private OnModelListener onModelListener;


    /**
     * Thumbnail ids in icon order: index 2 here, three_03, selects icon_3_3; the arrays hold 5,
     * 10, 12 and 10 ids for types 3 to 6.
     */
    private int carThreeId[] = new int[]{R.id.three_01,R.id.three_02,R.id.three_03,R.id.three_04,R.id.three_05};

    private int carfourId[] = new int[]{R.id.four_01,R.id.four_02,R.id.four_03,R.id.four_04,R.id.four_05,R.id.four_06,R.id.four_07,R.id.four_08,R.id.four_09,R.id.four_10};

    private int carfiveId[] = new int[]{R.id.five_01,R.id.five_02,R.id.five_03,R.id.five_04,R.id.five_05,R.id.five_06,R.id.five_07,R.id.five_08,R.id.five_09,R.id.five_10,R.id.five_11,R.id.five_12};

    private int carsixId[] = new int[]{R.id.six_01,R.id.six_02,R.id.six_03,R.id.six_04,R.id.six_05,R.id.six_06,R.id.six_07,R.id.six_08,R.id.six_09,R.id.six_10};

    /**
     * Stays null if the asset cannot be opened or parsed, since the constructor catches every
     * Throwable.
     */
    public List<Model> modelList;   // 读取到的模板数据

    public ModlCardFragment(){
    }

    public ModlCardFragment(Context context, int type, ArrayList<String> photos){
        this.type = type;
        this.photos = photos;
        // 读取模板数据
        AssetManager am = context.getAssets();
        InputStream in = null;
        try{
            in = am.open("model_data.xml");
            SAXParserFactory saxPf = SAXParserFactory.newInstance();
            SAXParser saxParser = saxPf.newSAXParser();
            XmlModel xmlModel = new XmlModel();
            saxParser.parse(in, xmlModel);
            in.close();
            modelList = xmlModel.getDataList();
        }catch(Throwable ex){
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        View view = null;    // 模板的视图
        // A type outside 3 to 6 returns a null view, so the fragment then has no UI.
        switch(type){
            case 3:
                View viewthree = inflater.inflate(R.layout.cool_modelcardmodular_three, container, false);
                view = getViewByType(modelList,carThreeId,viewthree);
                break;
            case 4:
                View viewfour = inflater.inflate(R.layout.cool_modelcardmodular_four, container, false);
                view = getViewByType(modelList,carfourId,viewfour);
                break;
            case 5:
                View viewfive = inflater.inflate(R.layout.cool_modelcardmodular_five, container, false);
                view = getViewByType(modelList,carfiveId,viewfive);
                break;
            case 6:
                View viewsix = inflater.inflate(R.layout.cool_modelcardmodular_six, container, false);
                view = getViewByType(modelList,carsixId,viewsix);
                break;
        }

        return view;
    }

    public View getViewByType(final List<Model> modelList, final int[] mCarId, final View view){
        for(int i=0;i<mCarId.length;i++){
            // Built once per thumbnail and captured by that thumbnail's listener, e.g. type 4 with
            // i = 2 gives icon_4_3.
            final String modelType = "icon_" + String.valueOf(type) + "_" + String.valueOf(i+1);
            (view.findViewById(mCarId[i])).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onModelListener != null) {
                        // The listener is told first; the highlight below runs even when no
                        // template matched and null was passed.
                        onModelListener.getModel(getModel(modelList,modelType));
                    }
                    // All thumbnails are reset to the cool_background color, then the tapped one
                    // turns white.
                    for(int j=0;j<mCarId.length;j++){
                        view.findViewById(mCarId[j]).setBackgroundResource(R.color.cool_background);
                    }
                    view.findViewById(v.getId()).setBackgroundResource(R.color.cool_white);
                }
            });
        }
        return view;
    }

    /**
     * Returns the first template whose icon equals type, or null; the match is the object held in
     * modelList, so setPhotos changes it for later lookups too.
     */
    public Model getModel(List<Model> modelList,String type){
        Model m = null;
        for(int i = 0;i<modelList.size();i++){
            if(modelList.get(i).getIcon().equals(type)){
                m = modelList.get(i);
                m.setPhotos(photos);
                break;
            }
        }
        return m;
    }

    /**
     * Always looks up suffix 1, the type's first template; returns null when modelList failed to
     * load or nothing matches.
     */
    public Model getModelByIndex(){
        Model m = null;
        String modelType = "icon_" + String.valueOf(type) + "_" + String.valueOf(1);
        if(modelList != null) {
            for (int i = 0; i < modelList.size(); i++) {
                if (modelList.get(i).getIcon().equals(modelType)) {
                    m = modelList.get(i);
                    m.setPhotos(photos);
                    break;
                }
            }
            return m;
        }else{
            return null;
        }
    }

    public void setOnModelListener(OnModelListener onModelListener){
        this.onModelListener = onModelListener;
    }

    public interface OnModelListener {
        public Model getModel(Model model);
    }

}
