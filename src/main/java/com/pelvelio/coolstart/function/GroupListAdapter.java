/*
 * Binds a list of Group objects to rows of cool_function_group_item and reuses row views through
 * ViewHolder. The list is held by reference and replaced wholesale by updateListView. Rows whose
 * group has an icon load it through the App's bitmap utility, and all other rows show one shared
 * default bitmap.
 */
package com.pelvelio.coolstart.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Group;

import java.util.List;

/**
 * Group list rows (icon and name), used by the group and discussion-group lists.
 */
public class GroupListAdapter extends BaseAdapter {
    private List<Group> list;
    private App context;
    private Bitmap group_default;

    public GroupListAdapter(Context context, List<Group> list) {
        // The context passed in must be the App instance; its bitmap loader shows the icons.
        this.context = (App) context;
        this.list = list;
        // Decoded once per adapter and shared by every row that has no icon.
        group_default = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_crowd);
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(List<Group> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change meaning whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when the ListView has none to recycle. Its views are cached in a
        // ViewHolder tag so that later binds skip findViewById.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.cool_function_group_item, null);
            viewHolder.groupImg = (ImageView) view.findViewById(R.id.groupimg);
            viewHolder.groupName = (TextView) view.findViewById(R.id.groupname);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Group group = list.get(position);
        // A recycled row keeps the previous icon, so both branches set one.
        if (group.getIcon() != null) {
            // The icon address is built from getIconUrl with the value of ImagePattern.Icon.M.
            context.getBitmapUtils().display(viewHolder.groupImg,
                    "http://www.server.example/facade/" + group.getIconUrl(ImagePattern.Icon.M.getValue()));
        } else {
            viewHolder.groupImg.setImageBitmap(group_default);
        }
        viewHolder.groupName.setText(group.getName());
        return view;
    }

    final static class ViewHolder {
        ImageView groupImg;
        TextView groupName;
    }
}
