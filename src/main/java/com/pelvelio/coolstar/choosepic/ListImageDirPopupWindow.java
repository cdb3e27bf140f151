/*
 * Pops up a list of picture folders, each row showing the cover loaded from its first image, the
 * folder name and its picture count. The inner DirAdapter reads the same mDatas list the caller
 * passed in, so rows show whatever that list holds when they are drawn. A tapped row is handed as
 * its ImageFloder to the listener set through setOnImageDirSelected.
 */
package com.pelvelio.coolstar.choosepic;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;

import java.util.List;

/**
 * 选择图片文件夹的弹出窗：列出各文件夹的封面、名称和图片数，点一个就回调 OnImageDirSelected。
 * 点窗外时关闭。
 */
public class ListImageDirPopupWindow extends PopupWindow {

    private List<ImageFloder> mDatas;
    private ListView mListDir;
    private OnImageDirSelected mImageDirSelected;

    /**
     * 选中文件夹的回调
     */
    public interface OnImageDirSelected {
        void selected(ImageFloder floder);
    }

    public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View convertView) {
        // The final true makes the window focusable, so it takes key events such as back while it
        // is shown.
        super(convertView, width, height, true);
        this.mDatas = datas;
        // 有背景时点窗外才会关闭
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        mListDir = (ListView) convertView.findViewById(R.id.id_list_dir);
        mListDir.setAdapter(new DirAdapter());
        mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener must be set before the popup is shown, as a tap calls it without a
                // null check.
                mImageDirSelected.selected(mDatas.get(position));
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
        this.mImageDirSelected = mImageDirSelected;
    }

    /**
     * 文件夹列表：album_list_dir_item 一行一个文件夹
     */
    private class DirAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public ImageFloder getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no view is recycled; the three child views are found again on
            // every bind because no holder is kept.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.album_list_dir_item, parent, false);
            }
            ImageFloder floder = mDatas.get(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
            TextView name = (TextView) convertView.findViewById(R.id.id_dir_item_name);
            TextView count = (TextView) convertView.findViewById(R.id.id_dir_item_count);
            App.getInstance().getImageLoader().displayImage("file://" + floder.getFirstImagePath(),
                    image, App.getInstance().getImageLoaderOptions());
            name.setText(floder.getName());
            // A folder with 12 pictures shows "12张".
            count.setText(floder.getCount() + "张");
            return convertView;
        }
    }
}
