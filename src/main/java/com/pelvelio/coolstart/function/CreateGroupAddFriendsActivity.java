/*
 * Second step of group creation: members are picked from the contacts, the group is created on the
 * server, its chat is opened and its icon is uploaded. Name, brief and icon path come in through
 * intent extras. Contacts from ContactDB map the ids returned by CoolSelectMyFriendsActivity to
 * User rows, which feed the adapter. The adapter's selectListUserId holds the running member list.
 * finishButClick posts the form. On a groupId reply it opens the RongIM group chat, queues the
 * icon upload, returns "close" to CreateGroupActivity and finishes.
 */
package com.pelvelio.coolstart.function;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.PhotoType;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolSelectMyFriendsActivity;
import com.pelvelio.coolstart.compment.PublicSherOperationAdapter;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.sqlite.ContactDB;
import com.pelvelio.coolstart.util.MultipartEntity;
import com.pelvelio.coolstart.util.MultipartRequest;

import io.rong.imkit.RongIM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupAddFriendsActivity extends CoolBaseActivity {

    @ViewById(R.id.createGroupAddfriends_top)
    private StatusBar statusBar;

    @ViewById(R.id.finishBut)
    private Button finishBut;
    @ViewById(R.id.showFirends)
    private GridView gridView;
    /**
     * All local contacts, replaced in onCreate. It is used only to turn selected ids into User
     * objects.
     */
    List<User> listuser = new ArrayList<User>();
    private ContactDB contactDB;
    private App app;

    private String creategroupName;
    private String creategroupBrief;
    private String groupIconUrl;
    /**
     * Holds only the ids from the latest selector return. The adapter's selectListUserId keeps the
     * running total.
     */
    private ArrayList<String> selectUserId;
    private PublicSherOperationAdapter publicSherOperationAdapter;
    View view = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cool_function_group_create_addfriends_activity);

        ViewUtils.inject(this);

        // Assigned here so onDestroy has a dialog to dismiss even if the finish button is never
        // pressed.
        coolDialog = new CoolDialog(this);

        Bundle bundle = getIntent().getExtras();
        // Without extras all three values stay null. A null groupIconUrl then leaves out the icon
        // parameter and skips the upload.
        if (bundle != null) {

            creategroupName = bundle.getString("creategroupName");
            creategroupBrief = bundle.getString("creategroupBrief");
            groupIconUrl = bundle.getString("groupIconUrl");

        }
        app = (App) getApplication();

        contactDB = new ContactDB(this);
        try {
            contactDB.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {

            @Override
            public boolean onBack(View v) {
                finish();
                return true;
            }
        });

        listuser = contactDB.findAllContact("1");

        // The adapter starts with an empty list, and picked members reach it later through
        // updateAdd.
        publicSherOperationAdapter = new PublicSherOperationAdapter(getApplicationContext(), new ArrayList<User>(), false, finishBut, true, null);

        gridView.setAdapter(publicSherOperationAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = (User) publicSherOperationAdapter.getItem(position);

                // The add and delete tiles are marker entries whose ids equal the adapter's add
                // and deleted fields. Add opens the selector with the ids already chosen; delete
                // hands the tap to the adapter's operation method.
                if (user.getId().equals(publicSherOperationAdapter.add)) {
                    Intent intent = new Intent(CreateGroupAddFriendsActivity.this, CoolSelectMyFriendsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("selectListUserId", publicSherOperationAdapter.selectListUserId);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);

                }
                if (user.getId().equals(publicSherOperationAdapter.deleted)) {
                    publicSherOperationAdapter.operation(null);
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            if (data != null) {
                // Ids returned by the selector are appended to the adapter's list, which becomes
                // the members sent to the server.
                selectUserId = data.getExtras().getStringArrayList("selectListUserId");
                for (int i = 0; i < selectUserId.size(); i++) {
                    publicSherOperationAdapter.selectListUserId.add(selectUserId.get(i));
                }

                // Resets the adapter's operation flag before the list is refreshed.
                publicSherOperationAdapter.operation = false;

                // showSelectFriends resolves only the ids from this return.
                publicSherOperationAdapter.updateAdd(showSelectFriends(), true);
            }

        }

    }

    /**
     * Walks the selected ids in order and adds every contact whose id matches. Ids missing from
     * listuser are dropped. For example, ids ["7","3"] with contacts 3, 5 and 7 give [user 7, user
     * 3].
     */
    List<User> showSelectFriends() {
        List<User> showUser = new ArrayList<User>();
        for (int i = 0; i < selectUserId.size(); i++) {
            for (int j = 0; j < listuser.size(); j++) {
                if (listuser.get(j).getId().equals(selectUserId.get(i))) {
                    showUser.add(listuser.get(j));
                }

            }
        }
        return showUser;

    }

    /**
     * 完成按钮跳转
     *
     * @param v
     */
    public void finishButClick(View v) {

        // Shows a waiting dialog in place of the one made in onCreate.
        coolDialog = CoolDialog.show(this, "请稍等", false, null);
        // Kept in a field so the response listeners can make the button clickable again.
        view = v;
        // Blocks a second submission while the request runs; only the error paths make the button
        // clickable again.
        view.setClickable(false);

        String url = "http://www.server.example/userweb/group/creategroup";
        StringRequest stringRequest = new StringRequest(Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resJson = new JSONObject(response);
                            // getString throws when groupId is missing, which sends the reply to
                            // the failure branch.
                            String groupId = resJson.getString("groupId");

                            // Closes the dialog, opens the chat, queues the icon upload, then
                            // returns "close" so CreateGroupActivity finishes as well.
                            coolDialog.hide();
                            coolDialog.dismiss();
                            RongIM.getInstance().startGroupChat(CreateGroupAddFriendsActivity.this, groupId, creategroupName);

                            uploadIcon(groupId);

                            Intent intent = new Intent();
                            intent.putExtra("close", true);
                            // Read by CreateGroupActivity's request-code-0 branch.
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (JSONException e) {
                            // a reply without the group id fails as the request does
                            e.printStackTrace();
                            view.setClickable(true);
                            coolDialog.hide();
                            coolDialog.dismiss();
                            Toast.makeText(CreateGroupAddFriendsActivity.this, "创建失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                view.setClickable(true);
                coolDialog.hide();
                coolDialog.dismiss();
                Toast.makeText(CreateGroupAddFriendsActivity.this, "创建失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields with type fixed at "1". Members are indexed from 0, so ids
                // ["7","3"] become members[0].id=7 and members[1].id=3.
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", creategroupName);

                if (groupIconUrl != null) {
                    // Keeps only the text after the last separator, so "/a/b/c.jpg" gives "c.jpg".
                    // With no separator, lastIndexOf gives -1, and adding 1 keeps the whole
                    // string.
                    String fileName = groupIconUrl.substring(groupIconUrl.lastIndexOf(File.separator) + 1, groupIconUrl.length());
                    params.put("icon", fileName);
                }
                params.put("notice", creategroupBrief);
                params.put("type", String.valueOf(1));

                params.put("creator.id", app.getValidateUserId());
                for (int i = 0; i < publicSherOperationAdapter.selectListUserId.size(); i++) {
                    params.put("members[" + i + "].id", publicSherOperationAdapter.selectListUserId.get(i));

                }

                return params;
            }

        };
        addQueue(stringRequest);


    }

    /**
     * Uploads the cropped icon as a multipart request, with the new group's id in the userId part.
     * It re-encodes the image as JPEG at quality 100 and sends it under the same file name used
     * for the icon parameter.
     */
    private void uploadIcon(String groupId) {
        // 未选择群图标时无需上传
        if (groupIconUrl == null) {
            return;
        }
        String uploadUpload = "http://www.server.example/facade/uploadHeadPhotoByIos.do";
        // 图片参数
        MultipartEntity entity = new MultipartEntity();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap iconBitmap;
        try {
            // A missing file only prints a trace, so the binary part is then built from an empty
            // stream.
            iconBitmap = BitmapFactory.decodeStream(new FileInputStream(new File(groupIconUrl)));
            iconBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        String fileName = groupIconUrl.substring(groupIconUrl.lastIndexOf(File.separator) + 1, groupIconUrl.length());

        entity.addBinaryPart(fileName, baos.toByteArray());
        entity.addStringPart("modular", PhotoType.GROUP.getName());
        entity.addStringPart("userId", groupId);

        MultipartRequest multipartRequest = new MultipartRequest(Method.POST, uploadUpload, entity,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("error", response);
                        // A reply of the text "null" leaves the file alone. Any other reply
                        // deletes the local cropped file.
                        if (!"null".equals(response)) {
                            File file = new File(groupIconUrl);

                            if (file.exists() && file.isFile()) {
                                file.delete();

                            }

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Upload failure only shows a toast, and the local file is kept.
                Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
            }
        });

        addQueue(multipartRequest);
    }

    @Override
    protected void onDestroy() {
        // Any exception from dismissing is printed so teardown still reaches super.onDestroy.
        try {
            coolDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

}
