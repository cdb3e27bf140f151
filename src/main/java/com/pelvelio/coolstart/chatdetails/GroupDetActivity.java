/*
 * Shows a group's details screen. Local contacts come from ContactDB, and the group with its
 * members is fetched from the server to fill a member grid, name, notice, icon and leave button.
 * The grid's adapter holds special add and delete cells. The add cell opens a friend picker, and
 * its result is merged into the grid and posted as an invitation. Only the creator may open the
 * edit screen, and both child screens come back through onActivityResult, told apart by result
 * code. delAndOutGroup confirms first, then removes the conversation, asks the adapter to delete
 * the login user and returns to the main screen.
 */
package com.pelvelio.coolstart.chatdetails;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Group;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolSelectMyFriendsActivity;
import com.pelvelio.coolstart.compment.PublicSherOperationAdapter;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.function.GroupActivity;
import com.pelvelio.coolstart.function.GroupDiscussionActivity;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.sqlite.ContactDB;
import com.pelvelio.coolstart.util.NetUtil;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupDetActivity extends CoolBaseActivity {

    @ViewById(R.id.group_det_top)
    private StatusBar statusBar;
    @ViewById(R.id.groupmembers)
    private GridView gridView;
    @ViewById(R.id.groupConut)
    private TextView groupConut;
    @ViewById(R.id.groupName)
    private TextView groupName;
    @ViewById(R.id.groupNotice)
    private TextView groupNotice;
    @ViewById(R.id.clickUpdate)
    LinearLayout clickUpdate;
    @ViewById(R.id.groupPhoto)
    ImageView groupPhoto;
    @ViewById(R.id.clickUpdateImg)
    ImageView clickUpdateImg;
    @ViewById(R.id.delButton)
    Button delButton;

    private App app;
    /**
     * Filled from the "userId" extra but used as the group id in the findGroupById URL.
     */
    private String userId;
    private ContactDB contactDB;
    private Bitmap bitmap;

    /**
     * Local contacts: both the picker result and the ids sent to the picker are matched against
     * this list.
     */
    List<User> myfriends = new ArrayList<>();
    ArrayList<String> groupFriendsId = new ArrayList<>();

    private ArrayList<String> selectUserId;
    /**
     * Set only by the findGroupById response, and initDate, the result handler and the leave
     * action all read it, so they assume that response has arrived.
     */
    private Group group;

    private PublicSherOperationAdapter publicSherOperationAdapter;
    /**
     * Handed to the adapter at construction and later replaced by the group's members, which reach
     * the adapter through updateAdd.
     */
    private List<User> userList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cool_chat_details_group);
        ViewUtils.inject(this);
        userId = this.getIntent().getExtras().getString("userId");
        app = (App) getApplication();
        contactDB = new ContactDB(this);
        try {
            // An SQLException here is only logged, and the contact query below still runs.
            contactDB.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View arg0) {
                // Clearing the stored activity name on back keeps it from steering
                // delAndOutGroup's navigation later.
                app.setActivityName(null);
                GroupDetActivity.this.finish();
                return true;
            }
        });
        myfriends = contactDB.findAllContact("1");
        publicSherOperationAdapter = new PublicSherOperationAdapter(this.getApplicationContext(), userList, false,
                null, true, groupConut);
        gridView.setAdapter(publicSherOperationAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = (User) publicSherOperationAdapter.getItem(position);
                // The add cell is recognised by its id matching the adapter's add marker, and the
                // picker starts with request code 0 and the ids of friends already in the group.
                if (user.getId().equals(publicSherOperationAdapter.add)) {
                    Intent intent = new Intent(GroupDetActivity.this, CoolSelectMyFriendsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("selectListUserId", findGroupMyFriendsId());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
                if (user.getId().equals(publicSherOperationAdapter.deleted)) {
                    // A group must keep more than 3 real members (operation buttons excluded)
                    if (publicSherOperationAdapter.users.size() - publicSherOperationAdapter.operationButCount > 3) {
                        publicSherOperationAdapter.operation(app.getValidateUserId());
                    } else {
                        Toast.makeText(GroupDetActivity.this, "成员不少于3人", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Without a connection no request is made, and the grid, name and notice stay empty.
        if (NetUtil.isConnnected(this)) {
            String url = "http://www.groupchat.example/userweb/group/" + userId + "/findGroupById";

            addQueue(new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String responseText = response.toString();
                    Type type = new TypeToken<Group>() {
                    }.getType();
                    group = (Group) GsonUtil.fromJson(responseText, type);
                    userList = group.getMembers();
                    // Only for type 2 groups whose creator isn't the login user is
                    // setDeletedroaddBut called with false; other groups keep the adapter's
                    // default.
                    if (group.getType() == 2) {
                        if (!group.getCreator().getId().equals(app.getValidateUserId())) {
                            publicSherOperationAdapter.setDeletedroaddBut(false);
                        }
                    }
                    publicSherOperationAdapter.setGroupId(group.getId());
                    publicSherOperationAdapter.setLoginId(app.getValidateUserId());
                    publicSherOperationAdapter.setIfrequsetDeletedUser(true);
                    // The second argument is true only when the login user created the group.
                    publicSherOperationAdapter.updateAdd(userList,
                            app.getValidateUserId().equals(group.getCreator().getId()));
                    // initDate runs only after group is set, because it reads the group's icon,
                    // name, notice and creator.
                    initDate();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    Toast.makeText(GroupDetActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                }
            }));
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from dismissing is caught and logged, so super.onDestroy always runs.
            coolDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enables the edit row that its click handler disabled; this runs for every result,
        // cancellations included.
        clickUpdate.setClickable(true);
        if (data != null) {
            Bundle bundle = data.getExtras();
            // Both child screens use request code 0, so the result code tells them apart:
            // RESULT_OK carries picked friend ids, while 1 carries the edited name, notice and
            // icon path.
            if (resultCode == RESULT_OK) {
                selectUserId = bundle.getStringArrayList("selectListUserId");
                // Final so that getParams can read the same list when Volley builds the request
                // body.
                final List<User> user = showSelectFriends();
                publicSherOperationAdapter.updateAdd(user, app.getValidateUserId().equals(group.getCreator().getId()));
                publicSherOperationAdapter.operation = true;
                publicSherOperationAdapter.operation(app.getValidateUserId());

                String url = "http://www.groupchat.example/userweb/group/inviteJoinGroup";
                // The invitation POST ignores both success and failure, since the grid was already
                // updated locally.
                addQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new ArrayMap<>();
                        // Invited user ids joined with ':'
                        String userId="";
                        // For example, picked ids a, b and c become "a:b:c", and an empty pick
                        // gives an empty string.
                        for (int j = 0; j < user.size(); j++) {
                            userId += user.get(j).getId();
                            if (user.size() - 1 != j) {
                                userId += ":";
                            }
                        }
                        params.put("userId", userId);
                        params.put("groupId", group.getId());
                        params.put("inviteUserId", app.getValidateUserId());
                        return params;
                    }
                });

            }
            if (resultCode == 1) {
                groupName.setText(bundle.getString("groupName"));
                groupNotice.setText(bundle.getString("groupNotice"));
                String groupIcon = bundle.getString("groupIcon");
                // The icon extra is a local file path; if the file is missing, the error is only
                // logged and the current image stays.
                if (groupIcon != null) {
                    try {
                        groupPhoto.setImageBitmap(BitmapFactory.decodeStream(new FileInputStream(new File(groupIcon))));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Fills the adapter's selected ids and the header views from group, so it must run after the
     * findGroupById response has set group.
     */
    void initDate() {
        for (int i = 0; i < userList.size(); i++) {
            publicSherOperationAdapter.selectListUserId.add(userList.get(i).getId());
        }
        // The large icon URL is always built but used only when the group has an icon; otherwise
        // the built-in crowd drawable is shown.
        String mImageUrl = "http://www.groupchat.example/facade/" + group.getIconUrl(ImagePattern.Icon.L.getValue());
        if (group.getIcon() != null) {
            getBitmapUtils().display(groupPhoto, mImageUrl);
        } else {
            groupPhoto.setImageBitmap(
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_crowd));
        }
        groupName.setText(group.getName());
        groupNotice.setText(group.getNotice());
        // The creator sees the delete label and everyone else the leave label.
        if (app.getValidateUserId().equals(group.getCreator().getId())) {
            delButton.setText(getResources().getString(R.string.deleted_join_group));
        } else {
            delButton.setText(getResources().getString(R.string.out_join_group));
        }
        // Only the creator gets a clickable, highlighted edit row with its arrow shown; for others
        // no listener is set here.
        if (app.getValidateUserId().equals(group.getCreator().getId())) {
            clickUpdate.setClickable(true);
            clickUpdate.setBackgroundResource(R.drawable.cool_layout_selector);
            clickUpdateImg.setVisibility(View.VISIBLE);
            clickUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Disabled on click so repeated taps can't open several edit screens;
                    // onActivityResult turns it back on.
                    clickUpdate.setClickable(false);
                    Intent intent = new Intent(GroupDetActivity.this, GroupUpdateDateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("group", group);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            });
        }
    }

    /**
     * Maps picked ids to contacts in myfriends, keeping picker order and dropping ids with no
     * local contact. Each match's id is also added to the adapter's selectListUserId.
     */
    List<User> showSelectFriends() {
        List<User> showUser = new ArrayList<>();
        for (int i = 0; i < selectUserId.size(); i++) {
            for (int j = 0; j < myfriends.size(); j++) {
                if (myfriends.get(j).getId().equals(selectUserId.get(i))) {
                    showUser.add(myfriends.get(j));
                    publicSherOperationAdapter.selectListUserId.add(myfriends.get(j).getId());
                }
            }
        }
        return showUser;
    }

    /**
     * Returns the ids of local contacts already among the adapter's grid users, in myfriends
     * order; each match is also appended to groupFriendsId.
     */
    ArrayList<String> findGroupMyFriendsId() {
        ArrayList<String> friendsId = new ArrayList<>();
        for (int i = 0; i < myfriends.size(); i++) {
            for (int j = 0; j < publicSherOperationAdapter.users.size(); j++) {
                if (publicSherOperationAdapter.users.get(j).getId().equals(myfriends.get(i).getId())) {
                    groupFriendsId.add(myfriends.get(i).getId());
                    friendsId.add(myfriends.get(i).getId());
                }
            }
        }
        return friendsId;
    }

    /**
     * Its public void signature with a View parameter is the shape a layout onClick attribute
     * calls. It only shows the confirmation, and the work happens in the OK handler.
     */
    public void delAndOutGroup(View view) {

        coolDialog = CoolDialog.showPrompt(this, true, "温馨提示", "确定删除并退出?", "取消", "确定");
        View panel = coolDialog.getPanel();
        panel.findViewById(R.id.prompt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coolDialog.hide();
                coolDialog.dismiss();
            }
        });
        panel.findViewById(R.id.prompt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coolDialog.hide();
                coolDialog.dismiss();
                // The conversation is removed first, then the adapter is asked to delete the login
                // user using the group and creator ids.
                RongIM.getInstance().removeConversation(GroupDetActivity.this, RongIMClient.ConversationType.GROUP,
                        group.getId());
                publicSherOperationAdapter.deletedGroupUser(app.getValidateUserId(), group.getId(),
                        group.getCreator().getId());
                // When an activity name is stored, the main screen switches to the contact module,
                // and GroupActivity or GroupDiscussionActivity is started on top to match that
                // name before the name is cleared.
                if (app.getActivityName() != null) {
                    app.setModularType(ModularType.CONTACT);
                    Intent intent = new Intent(GroupDetActivity.this, MainViewPageActivity.class);
                    // CLEAR_TOP closes any activities above an existing main screen instance, this
                    // one included.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Intent intentgroup;
                    if (app.getActivityName().equals("GroupActivity")) {
                        intentgroup = new Intent(GroupDetActivity.this, GroupActivity.class);
                        startActivity(intentgroup);
                    } else if (app.getActivityName().equals("GroupDiscussionActivity")) {
                        intentgroup = new Intent(GroupDetActivity.this, GroupDiscussionActivity.class);
                        startActivity(intentgroup);
                    }
                    app.setActivityName(null);
                } else {
                    // Without a stored name, the main screen opens on the message module instead.
                    app.setModularType(ModularType.MSG);
                    Intent intent = new Intent(GroupDetActivity.this, MainViewPageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

}
