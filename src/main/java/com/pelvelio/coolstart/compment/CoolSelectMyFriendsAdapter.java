/*
 * Backs the friend picker list: each row shows a user's nickname, signature, round avatar with VIP
 * mark and a checkbox. Ticking adds the user's id to the public selectListUserId and unticking
 * removes it through deletedReturn. The picker screen reads that list when the choice is
 * confirmed. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.util.ImageDownLoader;

import java.util.ArrayList;
import java.util.List;

public class CoolSelectMyFriendsAdapter extends BaseAdapter {

    private List<User> list = null;

    private App context;

    private ImageDownLoader mImageDownLoader;

    /**
     * The context must be the App object, since it is cast to App and its bitmap utilities load
     * the avatars; the picker passes its application context.
     */
    public CoolSelectMyFriendsAdapter(Context context, List<User> list) {
        mImageDownLoader = new ImageDownLoader(context);
        this.context = (App) context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public Context getContext() {
        return context;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;

        // A new row is inflated only when the list has none to recycle; its views are found once
        // and kept in the holder.
        if (convertView == null) {
            mHolder = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cool_selected_myfriends_item, null);

            mHolder.tvTitle = (TextView) convertView.findViewById(R.id.friendtitle);

            mHolder.tvsignature = (TextView) convertView.findViewById(R.id.friendsignature);

            mHolder.tvimageview = (RoundImageView) convertView.findViewById(R.id.myfriendsimg);

            mHolder.tvcheckBoxSelect = (CheckBox) convertView.findViewById(R.id.tvcheckBoxSelect);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.tvTitle.setText(list.get(position).getNickName());
        mHolder.tvsignature.setText(list.get(position).getSignature());

        // The avatar url joins a fixed server prefix with the user's medium-size icon path, and is
        // also kept on the image view's tag.
        String mImageUrl = "http://www.app-server.example/facade/" + list.get(position).getIconUrl(ImagePattern.Icon.M.getValue());
        mHolder.tvimageview.setTag(mImageUrl);
        if (null != mImageUrl) {
            context.getBitmapUtils().display(mHolder.tvimageview, mImageUrl);
            // A null VIP flag counts as not VIP.
            mHolder.tvimageview.setVip(list.get(position).getIsVip() == null ? false : list.get(position).getIsVip());
        }
        // The user id rides on the checkbox tag, so the listener reads the row's current user even
        // after recycling. The box shows whether this user is ticked, set before the listener so
        // a recycled row does not tick or untick anyone.
        mHolder.tvcheckBoxSelect.setTag(list.get(position).getId());
        mHolder.tvcheckBoxSelect.setOnCheckedChangeListener(null);
        boolean ticked = selectListUserId.contains(list.get(position).getId());
        mHolder.tvcheckBoxSelect.setChecked(ticked);
        // The background follows the tick, and the padding is set after it because a new
        // background drawable can replace the view's padding.
        mHolder.tvcheckBoxSelect.setBackgroundResource(ticked ? R.drawable.cool_shape : R.drawable.cool_input_shape);
        mHolder.tvcheckBoxSelect.setPadding(25, 0, 0, 0);
        mHolder.tvcheckBoxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String tagUserId = (String) buttonView.getTag();
                // An id is added only when its box goes from unticked to ticked, and a box is
                // restored as ticked whenever its id is already listed, so ticking does not add an
                // id twice.
                if (isChecked) {
                    buttonView.setBackgroundResource(R.drawable.cool_shape);
                    selectListUserId.add(tagUserId);
                } else {
                    buttonView.setBackgroundResource(R.drawable.cool_input_shape);
                    deletedReturn(tagUserId);
                }
                buttonView.setPadding(25, 0, 0, 0);
            }
        });

        return convertView;
    }

    static final class ViewHolder {
        TextView tvLetter;

        RoundImageView tvimageview;

        TextView tvTitle;

        TextView tvsignature;

        CheckBox tvcheckBoxSelect;

        TextView tvuserid;
    }

    /**
     * Ids ticked in this adapter; starts empty and is read by the picker when confirming.
     */
    public ArrayList<String> selectListUserId = new ArrayList<String>();

    /**
     * Removes entries equal to userId from selectListUserId; since the tick listener adds one
     * entry per user, a single removal is expected.
     */
    void deletedReturn(String userId) {
        for (int i = 0; i < selectListUserId.size(); i++) {
            if (selectListUserId.get(i).equals(userId)) {
                selectListUserId.remove(i);
            }
        }
    }

}
