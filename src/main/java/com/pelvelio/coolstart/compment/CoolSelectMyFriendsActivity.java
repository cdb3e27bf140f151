/*
 * Lets the user tick friends from the local contact database. Ids already chosen arrive under
 * selectListUserId, and those contacts are left out of the list. The right bar button returns the
 * ids ticked on this screen under the same key with RESULT_OK, while back finishes with no result.
 * The database is opened in onCreate and closed in onDestroy.
 */
package com.pelvelio.coolstart.compment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.sqlite.ContactDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CoolSelectMyFriendsActivity extends CoolBaseActivity {

    private App context;

    private ContactDB contactDB;

    @ViewById(R.id.select_myfriends_top)
    private StatusBar statusBar;

    @ViewById(R.id.myfriends_list)
    private CoolListView listView;

    private CoolSelectMyFriendsAdapter adapter;

    private List<User> listUsers;

    /**
     * Empty by default, so a start with no extras filters out no contacts.
     */
    private ArrayList<String> selectListUserId = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cool_selected_myfriends_activity);
        ViewUtils.inject(this);

        context = (App) getApplication();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ArrayList<String> list = bundle.getStringArrayList("selectListUserId");
            if (list != null) {
                selectListUserId = list;
            }
        }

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

        statusBar.setOnRightEvent(new StatusBar.OnRightEventListener() {
            @Override
            public boolean goRight(View v) {
                selectedResult();
                return true;
            }
        });
        // Must load before getOntSelectfriends(), which filters this list in place.
        listUsers = contactDB.findAllContact("1");
        adapter = new CoolSelectMyFriendsAdapter(getApplicationContext(), getOntSelectfriends());
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        if (contactDB != null) {
            contactDB.close();
        }
        super.onDestroy();
    }

    private void selectedResult() {
        Intent intent = new Intent();
        // Only the adapter's ids are returned, and that list starts empty, so the ids passed in
        // are not part of the result.
        intent.putStringArrayListExtra("selectListUserId", adapter.selectListUserId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 获得还没有选中的朋友
     */
    List<User> getOntSelectfriends() {
        // Removes from listUsers, in place, each contact whose id is in selectListUserId and
        // returns that same list, comparing every chosen id against every contact.
        for (int i = 0; i < selectListUserId.size(); i++) {
            for (int j = 0; j < listUsers.size(); j++) {
                if (listUsers.get(j).getId().equals(selectListUserId.get(i))) {
                    listUsers.remove(j);
                }
            }
        }
        return listUsers;
    }
}
