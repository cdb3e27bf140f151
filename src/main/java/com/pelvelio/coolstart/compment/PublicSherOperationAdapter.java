/*
 * Backs a grid of group members whose list ends in placeholder users identified by the add and
 * deleted ids, which getView draws as add and delete images instead of avatars. operationButCount
 * records how many placeholders sit at the tail, so updateAdd can strip them before appending
 * users and then append them again. Toggling delete mode through operation() shows delete icons on
 * member cells. Tapping one removes that position from users and selectListUserId, posts a kickout
 * request when enabled, and refreshes the create button and the member-count label.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.myspace.OtherSpaceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicSherOperationAdapter extends BaseAdapter {

	/**
	 * The constructor stores the caller's list itself, so that list gains the placeholder entries
	 * and loses removed users.
	 */
	public List<User> users = new ArrayList<User>();
	private App context;
	/**
	 * Ids of the two placeholder users; getView compares each entry's id to these with equals to
	 * choose the add or delete image.
	 */
	public String add = "add";
	public String deleted = "deleted";
	/**
	 * Delete mode: when true, cells show their delete icon, except the banDelete entry;
	 * operation() flips it.
	 */
	public boolean operation = false;
	/**
	 * A delete click removes the same index from this list as from users; ifCreateBut enables its
	 * button once this list holds two or more entries.
	 */
	public ArrayList<String> selectListUserId = new ArrayList<String>();
	/**
	 * Id of the entry whose delete icon stays hidden; each call to operation() replaces it.
	 */
	public String banDelete = "banDelete";

	/**
	 * When true, the delete placeholder is appended after the add one.
	 */
	public boolean operationBut;
	/**
	 * 2 when both placeholders were appended, 1 when only "add" was, 0 when deletedroaddBut is
	 * false and none was.
	 */
	public int operationButCount;
	public Button ifCreateBut;
	public TextView groupConut;

	/**
	 * When true, a delete click also posts a kickout request before the local removal.
	 */
	private Boolean ifrequsetDeletedUser = false;
	/**
	 * When false, no placeholders are appended and groupConut shows the full list size; a change
	 * takes effect at the next addOperationIcon, that is, the next updateAdd.
	 */
	private Boolean deletedroaddBut = true;

	private String groupId;
	private String loginId;

	public PublicSherOperationAdapter(Context context, List<User> users,
			boolean operation, Button ifCreateBut, boolean operationBut,
			TextView groupConut) {
		this.context = (App) context;
		this.users = users;
		this.operation = operation;
		this.ifCreateBut = ifCreateBut;
		this.operationBut = operationBut;
		this.groupConut = groupConut;
		addOperationIcon();
	}

	public Boolean getDeletedroaddBut() {
		return deletedroaddBut;
	}

	public void setDeletedroaddBut(Boolean deletedroaddBut) {
		this.deletedroaddBut = deletedroaddBut;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public Boolean getIfrequsetDeletedUser() {
		return ifrequsetDeletedUser;
	}

	public void setIfrequsetDeletedUser(Boolean ifrequsetDeletedUser) {
		this.ifrequsetDeletedUser = ifrequsetDeletedUser;
	}

	/**
	 * Records userId as banDelete, flips delete mode and redraws; two calls with the same id
	 * return to the first mode.
	 */
	public void operation(String userId) {
		banDelete = userId;
		if (operation) {
			operation = false;
		} else {
			operation = true;
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Relies on the placeholders still being the last operationButCount entries. Example: 3 users
	 * plus 2 placeholders make 5 entries; 2 are removed, 2 new users bring it back to 5, and the
	 * placeholders make 7.
	 */
	public void updateAdd(List<User> users, boolean operationBut) {
		this.operationBut = operationBut;
		int i;

		for (i = 0; i < operationButCount; i++) {
			this.users.remove(this.users.size() - 1);
		}

		for (i = 0; i < users.size(); i++) {
			this.users.add(users.get(i));
		}
		addOperationIcon();
		ifCreateBut(ifCreateBut);
		groupConut(groupConut);
		this.notifyDataSetChanged();
	}

	// Appends the "add" (and optionally "delete") placeholder entries to the end of the list
	public void addOperationIcon() {
		if (getDeletedroaddBut()) {

			User addUser = new User();
			addUser.setId(add);
			User deletedUser = new User();
			deletedUser.setId(deleted);

			if (operationBut) {
				this.users.add(addUser);
				this.users.add(deletedUser);
				operationButCount = 2;
			} else {
				this.users.add(addUser);
				operationButCount = 1;
			}
		} else {
			operationButCount = 0;
		}
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids shift when entries are removed.
		return index;
	}

	/**
	 * Holds a cell's three child views so a recycled cell skips the findViewById lookups.
	 */
	class ViewHol {
		ImageView deletedIcon;

		RoundImageView publiUserIconOper;

		TextView userName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHol viewHol;
		if (convertView == null) {
			viewHol = new ViewHol();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cool_publicshersperation_activity, parent, false);
			viewHol.deletedIcon = (ImageView) convertView
					.findViewById(R.id.deletedIcon);
			viewHol.publiUserIconOper = (RoundImageView) convertView
					.findViewById(R.id.publiUserIconOper);
			viewHol.userName = (TextView) convertView
					.findViewById(R.id.userName);
			convertView.setTag(viewHol);
			ViewUtils.inject(convertView, this);
		} else {
			viewHol = (ViewHol) convertView.getTag();
		}

		viewHol.deletedIcon.setTag(users.get(position).getId());

		if (operation) {
			viewHol.deletedIcon.setVisibility(View.VISIBLE);
		} else {
			viewHol.deletedIcon.setVisibility(View.INVISIBLE);
		}

		// This runs after the mode check, so the banDelete entry stays hidden even in delete mode.
		if (users.get(position).getId().equals(banDelete)) {
			viewHol.deletedIcon.setVisibility(View.INVISIBLE);
		}

		// A recycled user cell keeps its profile click: the placeholders leave the tap to the grid.
		viewHol.publiUserIconOper.setOnClickListener(null);
		viewHol.publiUserIconOper.setClickable(false);
		if (users.get(position).getId().equals(add)) {
			viewHol.publiUserIconOper
					.setImageBitmap(viewHol.publiUserIconOper
							.drawableToBitamp(convertView.getResources()
									.getDrawable(R.drawable.add_gray_84)));
			// GONE rather than INVISIBLE, so placeholder cells show no delete icon in delete mode.
			viewHol.deletedIcon.setVisibility(View.GONE);

		} else if (users.get(position).getId().equals(deleted)) {
			viewHol.publiUserIconOper
					.setImageBitmap(viewHol.publiUserIconOper
							.drawableToBitamp(convertView.getResources()
									.getDrawable(R.drawable.cool_deleted)));
			viewHol.deletedIcon.setVisibility(View.GONE);
			if (!operationBut) {
				viewHol.publiUserIconOper.setVisibility(View.GONE);
			}

		} else {
			// Regular user: the avatar URL is the server prefix plus the medium-size icon path,
			// and the VIP badge shows only when isVip is non-null and true.
			String mImageUrl = "http://www.app-server.example/facade/"
					+ users.get(position).getIconUrl(ImagePattern.Icon.M.getValue());
			viewHol.publiUserIconOper.setTag(mImageUrl);
			viewHol.publiUserIconOper
					.setVip(users.get(position).getIsVip() != null
							&& users.get(position).getIsVip());
			viewHol.publiUserIconOper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Intent intent = new Intent();
						intent.putExtra("userId", users.get(position).getId());
						intent.setClass(context, OtherSpaceActivity.class);
						// The adapter holds the application context, and starting an activity from
						// a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (Exception e) {
						Log.e("DiscoverAdapter", "启动他人空间出错 ",
								e);
					}
				}
			});
			if (mImageUrl != null) {
				context.getBitmapUtils()
						.display(viewHol.publiUserIconOper, mImageUrl);
			}
		}
		// Overwrites the id tag set earlier with the position, which the click listener parses
		// back into an index into users and selectListUserId.
		viewHol.deletedIcon.setTag(String.valueOf(position));
		viewHol.deletedIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();

				if (getIfrequsetDeletedUser()) {
					deletedGroupUser(users.get(Integer.parseInt(tag)).getId(),
							getGroupId(), getLoginId());
					// Checked before the removal below: 4 real users plus 2 placeholders give 6 -
					// 2 = 4, so delete mode toggles while the removal leaves 3 real users.
					if (users.size() - operationButCount <= 4) {
						operation(banDelete);
					}
				}
				
				// The local removal happens whatever the request's outcome, because the request
				// runs asynchronously and its result is only logged.
				users.remove(Integer.parseInt(tag));
				selectListUserId.remove(Integer.parseInt(tag));
				ifCreateBut(ifCreateBut);
				groupConut(groupConut);
				notifyDataSetChanged();
			}
		});
		viewHol.userName.setText(users.get(position).getNickName());
		return convertView;
	}

	/**
	 * Posts userId, groupId and adminId as form parameters to the group kickout endpoint on a
	 * newly created Volley queue; the response or error is only written to the log.
	 */
	public void deletedGroupUser(final String userId, final String groupId,
			final String adminId) {
		RequestQueue mQueue = Volley.newRequestQueue(context);
		String url = "http://www.app-server.example/userweb/group/kickout";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("退出群组", response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("退出群组", error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("userId", userId);
				map.put("groupId", groupId);
				map.put("adminId", adminId);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * Enabled with cool_shape when at least two ids are selected, otherwise disabled with
	 * cool_input_shape; nothing happens when the given button is null.
	 */
	public void ifCreateBut(Button ifCreateBut) {
		if (!(ifCreateBut == null)) {
			if (this.selectListUserId.size() >= 2) {
				this.ifCreateBut.setEnabled(true);
				this.ifCreateBut.setBackgroundResource(R.drawable.cool_shape);
			} else {
				this.ifCreateBut.setEnabled(false);
				this.ifCreateBut
						.setBackgroundResource(R.drawable.cool_input_shape);
			}
		}
	}

	/**
	 * Shows the member count without placeholders: 5 entries with operationButCount 2 give "3人";
	 * when deletedroaddBut is false, the full size is shown.
	 */
	public void groupConut(TextView groupConut) {
		if (!(groupConut == null)) {
			String ssize = String
					.valueOf(getDeletedroaddBut() ? users.size()
							- operationButCount : users.size());
			groupConut.setText(ssize + "人");
		}
	}
}
