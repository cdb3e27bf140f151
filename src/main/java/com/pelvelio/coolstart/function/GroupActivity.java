/*
 * Shows the user's groups, first from the local GroupDB cache and then, when online, from a server
 * list that replaces the cache. The search box filters the list in memory against groupList by
 * name substring or by the start of characterParser.getSelling of the name. Tapping a group opens
 * its RongIM chat, and the create button opens CreateGroupActivity. dispatchTouchEvent hides the
 * soft keyboard when a press lands outside the focused EditText.
 */
package com.pelvelio.coolstart.function;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CharacterParser;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.Group;
import com.pelvelio.coolstart.compment.ClearEditText;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.pelvelio.coolstart.sqlite.GroupDB;
import com.pelvelio.coolstart.util.NetUtil;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GroupActivity extends CoolBaseActivity {
    private CharacterParser characterParser;
    private TextView tvNogroup;
    private ListView groupView;// 群列表
    /**
     * The unfiltered list that filterData searches. It is reassigned when server data reloads the
     * cache.
     */
    private List<Group> groupList = new ArrayList<Group>();
    private GroupListAdapter groupAdapter;
    private GroupDB groupDB;
    private ClearEditText mClearEditText;// 删除搜索框
    private App app;
    private StatusBar statusBar;
    private LinearLayout notContent;

    private Button createGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        app = (App) getApplication();
        setContentView(R.layout.cool_function_group_activity);
        characterParser = CharacterParser.getInstance();

        tvNogroup = (TextView) findViewById(R.id.title_layout_no_group);
        groupView = (ListView) findViewById(R.id.grouplistview);
        notContent = (LinearLayout) findViewById(R.id.notContent);

        createGroup = (Button) findViewById(R.id.createGroup);

        groupDB = new GroupDB(this);
        try {
            groupDB.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        // 搜索框
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-filters on every change to the text.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Cached groups are shown at once, before any network reply.
        groupList = groupDB.findAllContact("1");
        groupAdapter = new GroupListAdapter(getApplicationContext(), groupList);
        groupView.setAdapter(groupAdapter);

        if (NetUtil.isConnnected(this)) {
            // The path includes the current user's id.
            JsonArrayRequest jsonRequest = new JsonArrayRequest("http://www.server.example/userweb/group/" + app.getValidateUserId() + "/getMyGroup",
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(JSONArray response) {
                            String json = response.toString();
                            Type type = new TypeToken<ArrayList<Group>>() {
                            }.getType();
                            List<Group> groupLists = (List<Group>) GsonUtil.fromJson(json, type);
                            if (groupLists != null) {
                                // Replaces the cache in full, deleting all rows before inserting
                                // each group. A reply that fails to parse leaves the cache as it
                                // was.
                                groupDB.deletedAllGroup();

                                for (int i = 0; i < groupLists.size(); i++) {
                                    groupDB.insertGroup(groupLists.get(i));

                                }

                            }
                            // Reloads from the database so the list matches the cache. The
                            // assignment also gives filterData the fresh list.
                            groupAdapter.updateListView(groupList = groupDB.findAllContact("1"));

                            // An empty server list shows the placeholder view instead of the list;
                            // a reply that did not parse leaves the cached list shown.
                            if (groupLists != null && groupLists.size() <= 0) {
                                notContent.setVisibility(View.VISIBLE);
                                groupView.setVisibility(View.GONE);
                            } else {
                                notContent.setVisibility(View.GONE);
                                groupView.setVisibility(View.VISIBLE);
                            }

                        }
                    }, new Response.ErrorListener() {

                // Network errors are ignored, and the cached list stays on screen.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            addQueue(jsonRequest);
        }

        statusBar = (StatusBar) findViewById(R.id.group_top);
        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {

            @Override
            public boolean onBack(View v) {
                finish();
                return true;
            }
        });

        groupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group group = (Group) groupAdapter.getItem(position);
                RongIM.getInstance().startGroupChat(GroupActivity.this, group.getId(), group.getName());
            }
        });

        createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first means this screen does not come back when the create screen
                // closes.
                finish();
                Intent intent = new Intent(GroupActivity.this, CreateGroupActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {

        if (groupDB != null) {
            groupDB.close();
        }

        super.onDestroy();
    }

    /**
     * An empty filter restores the full list. Otherwise a group matches if its name contains the
     * filter (case-sensitive) or getSelling(name) starts with it. The label is hidden at the start
     * but set again by size, so an empty filter with zero groups still shows it.
     */
    private void filterData(String filterStr) {
        List<Group> filterDateList = new ArrayList<Group>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = groupList;
            tvNogroup.setVisibility(View.GONE);
        } else {
            filterDateList.clear();
            for (Group sortModel : groupList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }

        groupAdapter.updateListView(filterDateList);
        if (filterDateList.size() == 0) {
            tvNogroup.setVisibility(View.VISIBLE);
        } else {
            tvNogroup.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only a press-down checks the keyboard. The event is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();

            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Every other action goes through the window's own dispatch first, and falls back to
            // onTouchEvent if no view handles it.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 判断输入框隐藏
     */
    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {

        // Returns true only when an EditText has focus and the press lies outside its bounds.
        boolean flag = false;

        // 判断得到的焦点控件是否包含EditText
        if ((v != null) && (v instanceof EditText)) {
            // 得到输入框在窗口中上下左右的位置
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            // The bounds are strict, so a press exactly on an edge counts as outside. With left 0
            // and width 300, x = 0 hides the keyboard and x = 150 does not.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留了输入框的焦点
                mClearEditText.setCursorVisible(true);
            } else {
                // 点击的是输入框以外的区域
                mClearEditText.setCursorVisible(false);
                flag = true;
            }
        } else {
            // With no EditText in focus, the cursor is shown and the keyboard is left alone.
            mClearEditText.setCursorVisible(true);
        }

        return flag;
    }
}
