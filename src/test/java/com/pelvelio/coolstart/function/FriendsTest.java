/*
 * Checks finding users, friend requests, friend picking, the user card and the contact list. Each
 * test seeds the server over HTTP with users, professions, requests and friendships, then logs in
 * and drives the screens. It checks the views and the server's friend status. Helpers lead from
 * the home screen through the MSG tab to the contact page and its add-friends menu. They bind
 * adapter rows fresh and count items without headers and footers. pullUp plays a finger pulling a
 * list for its next page. PhoneBook stands in for the phone's contacts provider under the contacts
 * authority. status reads the raw friend-status reply, which tests match by substring: "2" after a
 * request, "1" after acceptance, "0" after deletion.
 */
package com.pelvelio.coolstart.function;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.ContactActivity;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.MsgActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.common.pojo.Photo;
import com.pelvelio.coolstart.compment.CoolSelectMyFriendsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static io.rong.imlib.RongIMClient.ConversationType.PRIVATE;
import static org.robolectric.Shadows.shadowOf;

/** Finding users, friend requests and the contact list. */
public class FriendsTest extends AppTestBase {

    /** Home screen → MSG tab → its contact page, as the user taps the head's "contact" title. */
    ContactActivity contactPage(Activity home) {
        click(home, R.id.tab_msg);
        // The contact page is reached by two taps: the MSG tab, then the title inside the MSG
        // page.
        click(page(home, MsgActivity.class), R.id.recommend_title);
        return page(home, ContactActivity.class);
    }

    /** The contact page's add menu → "add friends". */
    Activity addFriends(ContactActivity contacts) {
        click(contacts, R.id.status_rightico);
        // The add menu is a popup window, so its button is found in the latest popup's content
        // view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.addfriends).performClick();
        return next(contacts);
    }

    /** A row of an adapter view, bound as the list binds it. */
    public static View row(AdapterView<?> list, int position) {
        // No convertView is passed, so each call binds a new view and leaves the list's own
        // children alone.
        return list.getAdapter().getView(position, null, list);
    }

    /** Items of a list's own adapter (without the header and footer rows). */
    public static int items(ListView list) {
        ListAdapter a = list.getAdapter();
        // A header or footer wraps the adapter in a HeaderViewListAdapter, and only the wrapped
        // rows are counted. For example, 1 header, 10 users and 1 footer give 10.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    /** J52, J54, J53: recommended users, a profession filter and a name, the results, "add". */
    @Test
    public void findUserByFilterAndAddFriend() {
        // The same greedy capture as in the discover tests: the last "id":"…" in the reply.
        String model = call("/userweb/profession/addProfession", "name", "模特").replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
        // 李四 has the 模特 tag, 李五 has none, and 张三 is the searcher.
        String b = register("13800000002", "secret1", "李四");
        call("/userweb/user/updateUser", "id", b, "myProfessions[0].id", model);
        register("13800000003", "secret1", "李五");
        String a = register("13800000001", "secret1", "张三");
        Activity home = login("13800000001", "secret1");
        ContactActivity contacts = contactPage(home);
        Activity add = addFriends(contacts);
        GridView recommend = (GridView) add.findViewById(R.id.recommend);
        // The recommended grid shows the two other users.
        waitFor(() -> recommend.getAdapter().getCount() == 2);
        click(add, R.id.user_type);
        // The type button starts the tag picker for a result.
        Intent pick = started(add);
        TagSelectorActivity tags = (TagSelectorActivity) follow(pick);
        GridView grid = (GridView) tags.findViewById(R.id.professions);
        waitFor(() -> grid.getAdapter() != null);
        row(grid, 0).findViewById(R.id.discover_search_profession).performClick();
        // selectDone sets the result and finishes. The result is then handed back by hand, because
        // the shadow does not deliver it to the add screen.
        tags.selectDone(null);
        shadowOf(add).receiveResult(pick, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // Only one tag exists, so the first tag is 模特.
        assertEquals("模特", text(add, R.id.typeName));
        type(add, R.id.filter_edit, "李");
        ((AddFriendsActivity) add).searchBut(null);
        Activity found = next(add);
        PullToRefreshListView list = (PullToRefreshListView) found.findViewById(R.id.search_user_list);
        ListView rows = list.getRefreshableView();
        // The name 李 with 模特 matches only 李四, since 李五 has no tag.
        waitFor(() -> items(rows) == 1);
        // Position 1 is the first user below the header row.
        View first = row(rows, 1);
        assertEquals("李四", text(first, R.id.friendtitle));
        CheckBox addBox = (CheckBox) first.findViewById(R.id.tvcheckBoxSelect);
        addBox.performClick();
        waitFor(() -> "已添加".equals(addBox.getText().toString()));
        // After a request the box stays disabled, so it can't be sent twice.
        assertFalse(addBox.isEnabled());
        assertTrue(status(a, b).contains("\"2\""));
    }

    /**
     * J53: results come 10 at a time, the next ones on pulling up (again after a failed pull); a row
     * reused for another user shows that user's "add"; no match shows the "no content" view.
     */
    @Test
    public void searchPagesAndShowsNoContent() {
        // Eleven users named 李0 to 李10, with numbers 13900000010 to 13900000020, are one more than
        // a page.
        for (int i = 0; i < 11; i++) {
            register("139000000" + (10 + i), "secret1", "李" + i);
        }
        signUp("13800000001", "张三");
        AddFriendsActivity add = start(AddFriendsActivity.class);
        type(add, R.id.filter_edit, "李");
        add.searchBut(null);
        PullToRefreshListView pull = (PullToRefreshListView) next(add).findViewById(R.id.search_user_list);
        waitFor(() -> items(pull.getRefreshableView()) == 10);
        ListView rows = pull.getRefreshableView();
        // The row is bound once and reused below as a recycled view.
        View first = row(rows, 1);
        CheckBox added = (CheckBox) first.findViewById(R.id.tvcheckBoxSelect);
        added.performClick();
        waitFor(() -> !added.isEnabled());
        // Rebinding the same view for position 2 shows that user's box enabled. Rebinding position
        // 1 shows it disabled again, so the added state follows the user, not the view.
        assertTrue(((CheckBox) rows.getAdapter().getView(2, first, rows).findViewById(R.id.tvcheckBoxSelect)).isEnabled());
        assertFalse(((CheckBox) row(rows, 1).findViewById(R.id.tvcheckBoxSelect)).isEnabled());

        offline(() -> {
            pullUp(pull);
            waitFor(() -> string(R.string.network_exception).equals(lastToast()));
        });
        // After the failure the list has left the refreshing state, so another pull can start.
        assertFalse(pull.isRefreshing());
        pullUp(pull);
        // The retried pull loads the eleventh user.
        waitFor(() -> items(pull.getRefreshableView()) == 11);

        type(add, R.id.filter_edit, "赵");
        add.searchBut(null);
        Activity none = next(add);
        // A name nobody has (赵) makes the result screen show its no-content view.
        waitFor(() -> none.findViewById(R.id.notContent).getVisibility() == View.VISIBLE);
    }

    /** J56: a friend request arrives (chat notice, count, the request list); accepting makes both friends. */
    @Test
    public void acceptFriendRequest() {
        String a = register("13800000001", "secret1", "张三");
        String b = register("13800000002", "secret1", "李四");
        // 张三 asks 李四 for friendship directly on the server, before 李四 logs in.
        call("/userweb/user/" + a + "/" + b + "/applyFriend");
        Activity home = login("13800000002", "secret1");
        click(home, R.id.tab_msg);
        ListView chats = (ListView) page(home, MsgActivity.class).findViewById(R.id.datalist);
        // The request shows in 李四's chat list as one notice row.
        waitFor(() -> chats.getAdapter().getCount() == 1);
        View notice = row(chats, 0);
        assertEquals("张三", text(notice, R.id.name));
        assertEquals("请求添加你为好友", text(notice, R.id.msg));

        ContactActivity contacts = contactPage(home);
        // The contact page counts one pending request.
        assertEquals("1", text(contacts, R.id.applyFriendsCount));
        // The requests are child views of a plain ViewGroup, not adapter rows.
        ViewGroup requests = (ViewGroup) contacts.findViewById(R.id.newFriendsList);
        waitFor(() -> requests.getChildCount() == 1);
        assertEquals("张三", text(requests.getChildAt(0), R.id.friendtitle));
        CheckBox accept = (CheckBox) requests.getChildAt(0).findViewById(R.id.acceptBoxSelect);
        // the network fails: the row still offers to accept, and says so
        offline(() -> {
            accept.performClick();
            waitFor(() -> "接受失败,请重试".equals(lastToast()));
        });
        // The failed accept leaves the box offering 接受.
        assertEquals("接受", accept.getText().toString());
        accept.performClick();
        waitFor(() -> "已接受".equals(accept.getText().toString()));
        // The friendship is read from 李四's side and shows "1" once accepted.
        waitFor(() -> status(b, a).contains("\"1\""));
    }

    /**
     * J14: the contact page lists the friends the server keeps, by the pinyin of their names; names
     * that start with no letter come last under "#", in the order the other equal keys keep (newest first).
     */
    @Test
    public void contactListSortedByPinyin() {
        String a = register("13800000001", "secret1", "张三");
        String[] names = {"王五", "Amy", "李四", "1号", "2号"};
        for (int i = 0; i < names.length; i++) {
            // Each name is registered and made 张三's friend in this order, so 1号 is older than 2号.
            befriend(a, register("1380000001" + i, "secret1", names[i]));
        }
        ContactActivity contacts = contactPage(login("13800000001", "secret1"));
        ListView list = (ListView) contacts.findViewById(R.id.contactlist);
        waitFor(() -> items(list) == 5);
        String[] shown = new String[5];
        for (int i = 0; i < 5; i++) {
            View r = row(list, i + list.getHeaderViewsCount());
            // The catalog header shows only on a section's first row. Joining it with the name
            // gives, for example, "#2号" for the first # row and "1号" for the next.
            shown[i] = text(r, R.id.catalog) + text(r, R.id.title);
        }
        // 2号 comes before 1号 because it is newer and both fall under #.
        assertArrayEquals(new String[] {"AAmy", "L李四", "W王五", "#2号", "1号"}, shown);
    }

    /** J43: a user's card from a chat portrait: info, photos, "add"; later, from the contacts, "delete". */
    @Test
    public void userCardAddsAndDeletesFriend() {
        String a = register("13800000001", "secret1", "张三");
        String b = register("13800000002", "secret1", "李四");
        // This upload overload takes the path, a file name, its bytes and then name/value fields.
        upload("/facade/addAndroidPhotoDynamic.do", "p1.png", png(), "userId", b, "description", "新照片", "dynamicType", "0");
        // A delivered chat message gives 张三 a private conversation with 李四, whose portrait is
        // tapped below.
        RongIMClient.deliver(a, PRIVATE, b, b, "RC:TxtMsg", "{\"content\":\"你好\"}");
        Activity home = login("13800000001", "secret1");
        click(home, R.id.tab_msg);
        MsgActivity msg = page(home, MsgActivity.class);
        // The portrait click is handled, as the true return shows, by opening the user card.
        assertTrue(msg.onClickUserPortrait(msg, PRIVATE, new RongIMClient.UserInfo(b, "李四", null)));
        Activity card = next(msg);
        // the button shows "add" from the start; it acts once the friend status has come back
        waitFor(() -> "0".equals(ReflectionHelpers.getField(card, "friendsStatus")));
        // The button text is already the add label before it can act.
        assertEquals(string(R.string.add_friends), text(card, R.id.userButton));
        waitFor(() -> text(card, R.id.nickname).length() > 0);  // the user's info comes on its own
        assertEquals("李四", text(card, R.id.nickname));
        GridView photos = (GridView) card.findViewById(R.id.my_photos);
        // The photo grid's adapter arrives asynchronously, so the adapter and its first item are
        // both awaited.
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItem(0) != null);
        assertEquals("p1.png", ((Photo) photos.getAdapter().getItem(0)).getName());
        // The grid holds the one photo, and the next item is null.
        assertNull(photos.getAdapter().getItem(1));
        click(card, R.id.userButton);
        waitFor(() -> string(R.string.wait_verify).equals(text(card, R.id.userButton)));
        // Once the request is sent the button reads wait_verify and no longer takes clicks.
        assertFalse(card.findViewById(R.id.userButton).isClickable());
        assertTrue(status(a, b).contains("\"2\""));

        // 李四 accepts on the server, so 张三's contact list holds one friend.
        call("/userweb/user/" + b + "/" + a + "/true");
        ContactActivity contacts = contactPage(home);
        ListView list = (ListView) contacts.findViewById(R.id.contactlist);
        waitFor(() -> items(list) == 1);
        // The click goes to the first friend below the header. The null view and id 0 are not used
        // by the assertions that follow.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity friend = next(contacts);
        // From the contacts the card offers delete once it knows they are friends.
        waitFor(() -> string(R.string.deleted_friends).equals(text(friend, R.id.userButton)));
        click(friend, R.id.userButton);
        // Deleting asks for confirmation in a dialog, and its OK button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_ok).performClick();
        // After deletion the card returns to the home screen.
        assertEquals(MainViewPageActivity.class.getName(), started(friend).getComponent().getClassName());
        assertTrue(status(a, b).contains("\"0\""));
        // Deleting the friend also leaves no conversation in the chat list.
        assertTrue(RongIM.getInstance().getConversationList().isEmpty());
    }

    /** J51: pick friends from the contacts kept on the phone, less those already chosen; a recycled row shows its own friend's box. */
    @Test
    public void pickFriends() {
        String a = register("13800000001", "secret1", "张三");
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = register("1380000001" + i, "secret1", new String[] {"李四", "王五", "赵六"}[i]);
            befriend(a, ids[i]);
        }
        ContactActivity contacts = contactPage(login("13800000001", "secret1"));
        waitFor(() -> items((ListView) contacts.findViewById(R.id.contactlist)) == 3);

        Intent intent = new Intent(contacts, CoolSelectMyFriendsActivity.class);
        // 王五 (ids[1]) is passed as already chosen, so the list offers only 李四 and 赵六.
        intent.putStringArrayListExtra("selectListUserId", new ArrayList<String>(Arrays.asList(ids[1])));
        Activity pick = start(CoolSelectMyFriendsActivity.class, intent);
        ListView list = (ListView) pick.findViewById(R.id.myfriends_list);
        assertEquals(2, items(list));
        // The order of the two rows is not fixed, so 李四's position is found by its name.
        int at = "李四".equals(text(row(list, 0), R.id.friendtitle)) ? 0 : 1;
        View li = row(list, at);
        assertEquals("李四", text(li, R.id.friendtitle));
        li.findViewById(R.id.tvcheckBoxSelect).performClick();
        CheckBox box = li.findViewById(R.id.tvcheckBoxSelect);
        // Rebinding 李四's view for the other position is what a scroll does. It must show 赵六's
        // unchecked box, not keep 李四's check.
        list.getAdapter().getView(1 - at, li, list);  // scrolled: the row now shows 赵六
        assertEquals("赵六", text(li, R.id.friendtitle));
        assertFalse(box.isChecked());
        // Binding back to 李四's position shows the check again, so the choice is kept per friend,
        // not per view.
        list.getAdapter().getView(at, li, list);
        assertTrue(box.isChecked());
        tap(pick.findViewById(R.id.status_rightText));
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The result lists only the newly chosen 李四, not the passed-in 王五.
        assertEquals(Arrays.asList(ids[0]), shadowOf(pick).getResultIntent().getStringArrayListExtra("selectListUserId"));
    }

    /** J55: add a friend from the phone's contacts; a number nobody registered is refused. */
    @Test
    public void addFriendFromPhoneContacts() {
        String a = register("13800000001", "secret1", "张三");
        String b = register("13800000002", "secret1", "李四");
        // The provider is registered under the contacts authority, so the app's contact query
        // reaches PhoneBook.
        Robolectric.buildContentProvider(PhoneBook.class).create("com.android.contacts");
        ContactActivity contacts = contactPage(login("13800000001", "secret1"));
        Activity add = addFriends(contacts);
        click(add, R.id.addIphoneContact);
        Activity phone = next(add);
        ListView list = (ListView) phone.findViewById(R.id.iphone_contact_list);
        // Both phone contacts are listed.
        assertEquals(2, items(list));
        // Row 1, 王五, has a number no user registered.
        row(list, 1).findViewById(R.id.addContact).performClick();
        waitFor(() -> "该号码还没有注册".equals(lastToast()));
        // Row 0's spaced number is expected to match 李四's registration, 13800000002.
        Button li = (Button) row(list, 0).findViewById(R.id.addContact);
        li.performClick();
        waitFor(() -> "已添加".equals(li.getText().toString()));
        // The server then holds 张三's request to 李四.
        assertTrue(status(a, b).contains("\"2\""));
    }

    /** The phone's contacts: name and number of each, in name order. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Every query gets the same two rows, whatever the uri, projection, selection or sort
         * order. The rows are already in name order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
            c.addRow(new Object[] {"李四", "138 0000 0002"});
            c.addRow(new Object[] {"王五", "+86 139-0000-0009"});
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        // the phone's contacts are only read here
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The finger scrolls the list to its end, pulls it up past the footer and lets go. */
    public static void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // The selection is set to the second-to-last position so the list reaches its end.
        list.setSelection(list.getCount() - 2); // the last row above the footer
        // The list is measured and laid out again at its current size, so its rows are placed for
        // the new selection before the touches read them.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // The finger starts 20 pixels above the list's bottom edge.
        int y = list.getHeight() - 20;
        int[] ys = {y, y - 30, y - 40, y - 1000};
        // Five events: down at y, moves to y − 30, y − 40 and y − 1000, then up at y − 1000, the
        // last entry reused by the Math.min clamp. Each event's time is its index.
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 10, ys[Math.min(i, ys.length - 1)], 0));
        }
    }

    String status(String me, String other) {
        // The raw reply is returned and tests check it for a quoted status value, such as "2"
        // after a request.
        return call("/userweb/user/" + me + "/" + other + "/queryFriendStatus");
    }
}
