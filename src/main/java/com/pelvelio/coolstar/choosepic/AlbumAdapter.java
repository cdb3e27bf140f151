/*
 * Shows the image files of one folder in a grid and keeps the picked pictures as full paths.
 * getView joins mDirPath and a file name into the path used both to load the picture and to look
 * it up in mSelectedImage, so a picture counts as picked only when its built path matches exactly.
 * A tap goes to toggle, which changes the set under the maxPics rule, redraws the whole grid
 * through notifyDataSetChanged and then calls the SelectEvent listener if one was set.
 */
package com.pelvelio.coolstar.choosepic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个文件夹里的图片网格：点图片选中或取消，选中的图片(全路径)在 mSelectedImage 里。
 * 最多选 maxPics 张；只能选一张时，选新的会换掉原来选的。
 */
public class AlbumAdapter extends BaseAdapter {

    /** 选中的图片盖上的半透明黑色 */
    private static final int SELECTED_MASK = 0x77000000;

    private Context mContext;
    // 图片文件名
    private List<String> mDatas;
    private int mItemLayoutId;
    // 图片所在的文件夹
    private String mDirPath;
    // 最多选择数
    private int maxPics;
    /**
     * Optional; when null, selection changes are not reported to anyone.
     */
    private SelectEvent event;

    /**
     * 选中的图片，全路径
     */
    public ArrayList<String> mSelectedImage = new ArrayList<String>();

    /**
     * 选择改变后的回调
     */
    public interface SelectEvent {
        void afterSelect();
    }

    public AlbumAdapter(Context context, List<String> mDatas, int itemLayoutId,
                        String dirPath, int maxPics) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
        this.mDirPath = dirPath;
        this.maxPics = maxPics;
    }

    public void setEvent(SelectEvent event) {
        this.event = event;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the bare file name, not the full path that mSelectedImage holds.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The grid reuses views, so the child views are looked up only when a row is inflated, and
        // later binds read the holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.id_item_image);
            holder.select = (ImageView) convertView.findViewById(R.id.id_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String path = mDirPath + File.separator + mDatas.get(position);
        App.getInstance().getImageLoader().displayImage("file://" + path, holder.image,
                App.getInstance().getImageLoaderOptions());
        // Both the tick and the mask are set on every bind, because a recycled view may still show
        // the state of the picture it held before.
        showSelected(holder, mSelectedImage.contains(path));
        // The listener is set again on each bind so that it captures this row's path rather than
        // the path of the picture a recycled view showed.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(path);
            }
        });
        return convertView;
    }

    /**
     * 选中或取消一张图片
     */
    private void toggle(String path) {
        // Cases in order: a picked picture is always unpicked; with maxPics 1 the new pick
        // replaces the old one; at the limit, e.g. maxPics 9 with 9 picked, a toast is shown and
        // nothing is redrawn or reported; otherwise the path is appended. With maxPics 0 or less
        // no picture can be added.
        if (mSelectedImage.contains(path)) {
            mSelectedImage.remove(path);
        } else if (maxPics == 1) {
            mSelectedImage.clear();
            mSelectedImage.add(path);
        } else if (mSelectedImage.size() >= maxPics) {
            Toast.makeText(mContext, "最多只能选择" + maxPics + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelectedImage.add(path);
        }
        notifyDataSetChanged();
        if (event != null) {
            event.afterSelect();
        }
    }

    private void showSelected(ViewHolder holder, boolean selected) {
        holder.select.setImageResource(selected ? R.drawable.quan2 : R.drawable.quan);
        if (selected) {
            holder.image.setColorFilter(SELECTED_MASK);
        } else {
            holder.image.clearColorFilter();
        }
    }

    private static class ViewHolder {
        ImageView image;
        ImageView select;
    }
}
