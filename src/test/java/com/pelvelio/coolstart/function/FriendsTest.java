package com.pelvelio.coolstart.function;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.ContactActivity;
import com.pelvelio.coolstart.MsgActivity;
import com.pelvelio.coolstart.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding users, friend requests and the contact list. */
public class FriendsTest extends AppTestBase {

    /** The tab page of that class (a child activity whose window the home screen shows), or null. */
    static <T extends Activity> T page(View root, Class<T> cls) {
        if (cls.isInstance(root.getContext())) {
            return cls.cast(root.getContext());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = page(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends Activity> T page(Activity home, Class<T> cls) {
        return page(home.getWindow().getDecorView(), cls);
    }

    /** Home screen → MSG tab → its contact page, as the user taps the head's "contact" title. */
    ContactActivity contactPage(Activity home) {
        click(home, R.id.tab_msg);
        click(page(home, MsgActivity.class), R.id.recommend_title);
        return page(home, ContactActivity.class);
    }

    /** A row of an adapter view, bound as the list binds it. */
    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Items of a list's own adapter (without the header and footer rows). */
    static int items(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    String profession(String name) {
        return call("/userweb/profession/addProfession", "name", name).replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
    }

    /** J52, J54, J53: recommended users, a profession filter and a name, the results, "add". */
    @Test
    public void findUserByFilterAndAddFriend() {
        String model = profession("模特");
        String b = register("13800000002", "secret1", "李四");
        call("/userweb/user/updateUser", "id", b, "myProfessions[0].id", model);
        register("13800000003", "secret1", "李五");
        String a = register("13800000001", "secret1", "张三");
        Activity home = login("13800000001", "secret1");
        ContactActivity contacts = contactPage(home);
        click(contacts, R.id.status_rightico);
        Activity add = next(contacts);
        GridView recommend = (GridView) add.findViewById(R.id.recommend);
        waitFor(() -> recommend.getAdapter().getCount() == 2);
        click(add, R.id.user_type);
        Intent pick = started(add);
        TagSelectorActivity tags = (TagSelectorActivity) follow(pick);
        GridView grid = (GridView) tags.findViewById(R.id.professions);
        waitFor(() -> grid.getAdapter() != null);
        row(grid, 0).findViewById(R.id.discover_search_profession).performClick();
        tags.selectDone(null);
        shadowOf(add).receiveResult(pick, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertEquals("模特", text(add, R.id.typeName));
        type(add, R.id.filter_edit, "李");
        ((AddFriendsActivity) add).searchBut(null);
        Activity found = next(add);
        PullToRefreshListView list = (PullToRefreshListView) found.findViewById(R.id.search_user_list);
        ListView rows = list.getRefreshableView();
        waitFor(() -> items(rows) == 1);
        View first = row(rows, 1);
        assertEquals("李四", text(first, R.id.friendtitle));
        CheckBox addBox = (CheckBox) first.findViewById(R.id.tvcheckBoxSelect);
        addBox.performClick();
        waitFor(() -> "已添加".equals(addBox.getText().toString()));
        assertFalse(addBox.isEnabled());
        assertTrue(status(a, b).contains("\"2\""));
    }

    /** J56: a friend request arrives (chat notice, count, the request list); accepting makes both friends. */
    @Test
    public void acceptFriendRequest() {
        String a = register("13800000001", "secret1", "张三");
        String b = register("13800000002", "secret1", "李四");
        call("/userweb/user/" + a + "/" + b + "/applyFriend");
        Activity home = login("13800000002", "secret1");
        click(home, R.id.tab_msg);
        ListView chats = (ListView) page(home, MsgActivity.class).findViewById(R.id.datalist);
        waitFor(() -> chats.getAdapter().getCount() == 1);
        View notice = row(chats, 0);
        assertEquals("张三", text(notice, R.id.name));
        assertEquals("请求添加你为好友", text(notice, R.id.msg));

        ContactActivity contacts = contactPage(home);
        assertEquals("1", text(contacts, R.id.applyFriendsCount));
        ViewGroup requests = (ViewGroup) contacts.findViewById(R.id.newFriendsList);
        waitFor(() -> requests.getChildCount() == 1);
        assertEquals("张三", text(requests.getChildAt(0), R.id.friendtitle));
        CheckBox accept = (CheckBox) requests.getChildAt(0).findViewById(R.id.acceptBoxSelect);
        accept.performClick();
        assertEquals("已接受", accept.getText().toString());
        waitFor(() -> status(b, a).contains("\"1\""));
    }

    /** J14: the contact page lists the friends the server keeps, by the pinyin of their names. */
    @Test
    public void contactListSortedByPinyin() {
        String a = register("13800000001", "secret1", "张三");
        String[] names = {"王五", "Amy", "李四"};
        for (int i = 0; i < names.length; i++) {
            String f = register("1380000001" + i, "secret1", names[i]);
            call("/userweb/user/" + a + "/" + f + "/applyFriend");
            call("/userweb/user/" + f + "/" + a + "/true");
        }
        ContactActivity contacts = contactPage(login("13800000001", "secret1"));
        ListView list = (ListView) contacts.findViewById(R.id.contactlist);
        waitFor(() -> items(list) == 3);
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            View r = row(list, i + list.getHeaderViewsCount());
            shown[i] = text(r, R.id.catalog) + text(r, R.id.title);
        }
        assertArrayEquals(new String[] {"AAmy", "L李四", "W王五"}, shown);
    }

    String status(String me, String other) {
        return call("/userweb/user/" + me + "/" + other + "/queryFriendStatus");
    }
}
