/*
 * Shared steps for the discover tests. Posts are seeded through the same multipart uploads the
 * app's posting screens send. The helpers reach the home screen's pages and the discover feed,
 * read what list rows show, and query the server's copy of a post. The home activity is found
 * through its static instance field and its pages through its LocalActivityManager, so home must
 * be running before page, feed or openPost are called. The waiting steps let asynchronous loads
 * and layouts finish before views are read.
 */
package com.pelvelio.coolstart.discover;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.util.MultipartEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Posts made by other users' clients, and the steps of a user in the discover feed and a post. */
public abstract class DiscoverTestBase extends AppTestBase {

    /**
     * A multipart upload as the posting screens' client sends it: text fields (name, value, ...)
     * and a small PNG under each file name; returns the new post's id.
     */
    static long upload(String path, String[] fields, String... files) {
        MultipartEntity entity = new MultipartEntity();
        // Fields alternate name and value, so an odd-length array throws at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            entity.addStringPart(fields[i], fields[i + 1]);
        }
        for (String f : files) {
            // Every file part carries the same small PNG bytes, whatever its name or extension.
            entity.addBinaryPart(f, png());
        }
        // The digits after the last "dynamicId": become the id. A reply without one makes
        // parseLong throw NumberFormatException.
        return Long.parseLong(post(path, entity).replaceAll(".*\"dynamicId\":(\\d+).*", "$1"));
    }

    static long postPhoto(String userId, String description) {
        // The nanoTime suffix keeps file names apart between posts made in the same test.
        return upload("/facade/addAndroidPhotoDynamic.do", new String[] {"description", description, "userId", userId,
                "dynamicType", "0"}, "p" + System.nanoTime() + ".png");
    }

    static long postVideo(String userId) {
        // One generated name serves as the cover field and as the video file's base name. Both
        // parts, "jpg" and the .mp4 name, carry PNG bytes.
        String name = "v" + System.nanoTime();
        return upload("/facade/addVideoDynamic.do", new String[] {"cover", name, "userId", userId, "height", "40",
                "width", "30", "dynamicType", "1"}, "jpg", name + ".mp4");
    }

    MainViewPageActivity home() {
        // The value is null until the home activity has set its static instance.
        return ReflectionHelpers.getStaticField(MainViewPageActivity.class, "instance");
    }

    /**
     * A page of the home screen. Robolectric's shadow answers getParent() only from its own
     * field, so the page is given the parent that LocalActivityManager gave it on Android.
     */
    Activity page(String id) {
        LocalActivityManager pages = ReflectionHelpers.getField(home(), "manager");
        Activity page = pages.getActivity(id);
        // Without this, calls on the page that go through getParent() would find no parent.
        shadowOf(page).setParent(home());
        return page;
    }

    static ListView feedList(Activity discover) {
        return ((PullToRefreshListView) discover.findViewById(R.id.discoverList)).getRefreshableView();
    }

    /** The posts the feed shows. */
    static int feedSize(ListView list) {
        // The adapter's count includes header and footer rows. For example, 1 header, 3 posts and
        // 1 footer give 5 − 1 − 1 = 3.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The discover page of the home screen once its feed has loaded. */
    DiscoverActivity feed() {
        DiscoverActivity discover = (DiscoverActivity) page("discoverActivity");
        later(300);
        waitFor(() -> feedSize(feedList(discover)) > 0);
        settle();   // the server's first page may still replace the stored one
        later(100); // its rows laid out
        return discover;
    }

    /** Taps the row of the feed (0 = newest) and opens the post's detail screen. */
    DiscoverDetail openPost(int row) {
        ListView list = feedList(feed());
        list.setSelection(row + list.getHeaderViewsCount());   // scrolled into view below the header
        later(100);
        // Children are numbered from the first visible position. With one header, row 0 and first
        // visible position 1, the child is 0 + 1 − 1 = 0.
        tap(list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition()));
        // The row starts the detail screen from the application context, so the intent is read
        // there.
        DiscoverDetail detail = (DiscoverDetail) follow(appStarted());
        // The detail screen fills its fields asynchronously, so the nickname is awaited.
        waitFor(() -> text(detail, R.id.dynamic_nickname).length() > 0);
        return detail;
    }

    /** The next activity the app context started (the feed's rows start from it). */
    Intent appStarted() {
        Intent[] intent = new Intent[1];
        // A one-element array carries the intent out of the lambda. Each poll takes the next
        // queued intent off the application's queue.
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Taps a row of a list view (its adapter's position). */
    void tapRow(ListView list, int position) {
        idle();
        // A fresh view is bound for the position, and the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static String rowText(ListView list, int position, int id) {
        // A fresh row is bound, so the text is what the adapter puts at that position now, headers
        // included.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Types a comment and sends it. */
    void comment(Activity a, int field, int send, String text) {
        type(a, field, text);
        click(a, send);
    }

    /** The post as the server holds it (JSON). */
    String post(long id) {
        return call("/facade/queryDynamicById.do", "id", String.valueOf(id));
    }

    /** The nick name of the user the server holds the comment of that text on the post as a reply to. */
    String replyTo(long id, String content) {
        // The first comment with equal content wins. A matching comment without a toUser object
        // would throw rather than return null.
        for (JsonElement c : JsonParser.parseString(post(id)).getAsJsonObject().getAsJsonArray("commentList")) {
            if (c.getAsJsonObject().get("content").getAsString().equals(content)) {
                return c.getAsJsonObject().getAsJsonObject("toUser").get("nickName").getAsString();
            }
        }
        return null;
    }
}
