/*
 * onCreate attaches an empty GroupListAdapter and wires up the back button and row clicks. It then
 * starts a worker thread that collects one Group per discussion conversation. The thread posts the
 * finished list to mHandler, which swaps it into the adapter and shows either the list or the
 * notContent view. Until that message arrives, the list stays empty.
 */
package com.pelvelio.coolstart.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.pojo.Group;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.util.HttpDataRequests;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists my discussion groups: the discussion conversations of the chat service, each shown with
 * its group (local copy first, else the server's). A row opens the discussion chat.
 */
public class GroupDiscussionActivity extends CoolBaseActivity {
    private App app;
    private StatusBar statusBar;
    private ListView discussionView;
    private LinearLayout notContent;
    private GroupListAdapter discussionAdapter;
    private List<Group> discussionList = new ArrayList<Group>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cool_group_discussion_activity);
        app = (App) getApplication();

        statusBar = (StatusBar) findViewById(R.id.group_discussion_top);
        discussionView = (ListView) findViewById(R.id.discussionlistview);
        notContent = (LinearLayout) findViewById(R.id.notContent);

        discussionAdapter = new GroupListAdapter(getApplicationContext(), discussionList);
        discussionView.setAdapter(discussionAdapter);

        statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
            @Override
            public boolean onBack(View v) {
                finish();
                return true;
            }
        });

        discussionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from the adapter's current list, and the chat is opened with the
                // group's id, the same id that was used to look the group up.
                Group group = (Group) discussionAdapter.getItem(position);
                RongIM.getInstance().startDiscussionChat(GroupDiscussionActivity.this, group.getId(), group.getName());
            }
        });

        // The groups may be fetched over the network synchronously, so the list is built on a
        // worker thread and handed to mHandler.
        new Thread() {
            public void run() {
                List<Group> groups = new ArrayList<Group>();
                for (RongIMClient.Conversation conversation : RongIM.getInstance().getConversationList()) {
                    // Other conversation types are skipped, and a lookup that returns null drops
                    // that conversation.
                    if (conversation.getConversationType() == RongIMClient.ConversationType.DISCUSSION) {
                        Group group = HttpDataRequests.getGroupById(conversation.getTargetId(), app);
                        if (group != null) {
                            groups.add(group);
                        }
                    }
                }
                // The whole list goes out in one message with what set to 0. handleMessage ignores
                // what and treats obj as the list.
                mHandler.sendMessage(mHandler.obtainMessage(0, groups));
            }
        }.start();
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The field is replaced rather than filled, and the adapter is pointed at the same new
            // list.
            discussionList = (List<Group>) msg.obj;
            discussionAdapter.updateListView(discussionList);
            if (discussionList.size() > 0) {
                notContent.setVisibility(View.GONE);
                discussionView.setVisibility(View.VISIBLE);
            } else {
                notContent.setVisibility(View.VISIBLE);
                discussionView.setVisibility(View.GONE);
            }
        }
    };
}
