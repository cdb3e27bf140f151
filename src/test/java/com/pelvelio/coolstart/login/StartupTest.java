/*
 * Checks what App sets up when the process starts and the shared look-ups of HttpDataRequests:
 * start-up services and data, a stored session that reconnects push and chat, checkLogin's
 * redirect to the login screen, the full-screen welcome layout, and the user, group and token
 * queries. The start-up test saves a session and runs App.onCreate again, so the second start
 * finds it; the look-up test writes to the local contact table to show that it is read before the
 * server.
 */
package com.pelvelio.coolstart.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.WelcomeActivity2;
import com.pelvelio.coolstart.common.pojo.Group;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.city.BaseCityDate;
import com.pelvelio.coolstart.enumtype.ModularType;
import com.pelvelio.coolstart.sqlite.ContactDB;
import com.pelvelio.coolstart.util.HttpDataRequests;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RCloudContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01 the start-up, J02 the welcome screen, J95 the shared user/group/token look-ups. */
public class StartupTest extends AppTestBase {

    /**
     * J01: queue, image loader, chat and push started (push stopped with no user), font, city data;
     * when the process starts with a stored session, push runs and the chat connects as that user.
     */
    @Test
    public void startUpLoadsServicesAndJoinsChatOfStoredSession() throws Exception {
        App app = App.getInstance();
        assertNotNull(app.getMQueue());
        assertTrue(app.getImageLoader().isInited());
        assertNotNull(RongIM.getInstance());
        assertFalse(JPushInterface.deliver(app, null, JPushInterface.ACTION_MESSAGE_RECEIVED, "hi"));  // no user: stopped
        // Start-up installs a font, seen here as Typeface.DEFAULT no longer being the same object
        // as the plain normal style.
        assertNotSame(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.DEFAULT);
        assertFalse(app.getProvinceList().isEmpty());
        // City data is loaded: id 440300 resolves to its province and city names joined by a
        // space.
        assertEquals("广东省 深圳市", BaseCityDate.getCityById("440300", app));

        // the process starts again with a stored session: the chat connects as that user
        String id = register("13700000004", "secret4", "阿华");
        // The session keys are userId, ticket and rId, rId being the user id with the rc- prefix,
        // as after a login.
        Map<String, String> session = new HashMap<String, String>();
        session.put("userId", id);
        session.put("ticket", "t-1");
        session.put("rId", "rc-" + id);
        app.saveAsShare(session);
        // onCreate runs a second time on the same App; saveAsShare has to come first so that this
        // start finds the session.
        app.onCreate();
        assertTrue(JPushInterface.deliver(app, null, JPushInterface.ACTION_MESSAGE_RECEIVED, "hi"));
        // A private text message from 10077 to the stored user must open exactly one conversation,
        // with 10077 as its target, which shows the chat connected as that user.
        RongIMClient.deliver(id, RongIMClient.ConversationType.PRIVATE, "10077", "10077",
                "RC:TxtMsg", "{\"content\":\"你好\"}");
        assertEquals(1, RongIM.getInstance().getConversationList().size());
        assertEquals("10077", RongIM.getInstance().getConversationList().get(0).getTargetId());
    }

    /** J01: checkLogin sends a logged-out user to the login screen with the module, which login then opens. */
    @Test
    public void checkLoginSendsLoggedOutUserToLogin() {
        register("13700000005", "secret5", "阿强");
        App app = App.getInstance();
        // With no session checkLogin returns false and starts the login screen from the
        // application; an activity started from a non-activity context needs
        // FLAG_ACTIVITY_NEW_TASK, which is checked below.
        assertFalse(app.checkLogin(ModularType.MSG));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The module travels as its int value under modularTypeKey; the default of -1 makes a
        // missing extra fail.
        assertEquals(ModularType.MSG.getValue(), intent.getIntExtra("modularTypeKey", -1));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        LoginActivity login = (LoginActivity) follow(intent);
        type(login, R.id.cellphone, "13700000005");
        type(login, R.id.user_pwd, "secret5");
        click(login, R.id.login_bt);
        assertTrue(next(login) instanceof MainViewPageActivity);
        // After login App holds the module from the intent, and checkLogin now returns true.
        assertEquals(ModularType.MSG, app.getModularType());
        assertTrue(app.checkLogin(ModularType.MSG));
    }

    /** J02: the welcome screen shows its layout, full screen. */
    @Test
    public void welcomeScreenOpensWithItsLayout() {
        WelcomeActivity2 welcome = start(WelcomeActivity2.class);
        // The layout's root is the first child of the content frame, and its first child is the
        // title text.
        ViewGroup root = (ViewGroup) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("星酷", ((TextView) root.getChildAt(0)).getText().toString());
        assertTrue((welcome.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /** J95: a user from the local cache, else from the server (into the chat's user cache); a group; a token. */
    @Test
    public void httpDataRequestsLookUpUsersGroupsAndTokens() {
        App app = App.getInstance();
        String id = register("13700000006", "secret6", "阿美");
        // The first look-up finds the user on the server and also puts the nickname in the chat's
        // user cache.
        User user = HttpDataRequests.getUserById(id, app);
        assertEquals("阿美", user.getNickName());
        assertEquals("阿美", RCloudContext.getInstance().getUserInfoCache().get(id).getName());

        // a user kept in the local contacts is taken from there
        ContactDB db = new ContactDB(app);
        User kept = new User();
        kept.setId("424242");
        kept.setNickName("老朋友");
        // ContactDB.open declares java.sql.SQLException, which is wrapped so the test method needs
        // no throws clause.
        try {
            db.open();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
        // Id 424242 was never registered in this test, so the nickname checked next can only come
        // from the local table.
        db.insertContact(kept, db.yesFriends);
        db.close();
        assertEquals("老朋友", HttpDataRequests.getUserById("424242", app).getNickName());

        String other = register("13700000007", "secret7", "阿杰");
        String created = call("/userweb/group/creategroup", "creator.id", id, "name", "剧组", "type", "1",
                "members[0].id", other);
        // Takes groupId from the raw JSON, quoted or not: both "groupId":"17" and "groupId":17
        // give 17.
        String groupId = created.replaceAll(".*\"groupId\":\"?([0-9]+)\"?.*", "$1");
        Group group = HttpDataRequests.getGroupById(groupId, app);
        assertEquals("剧组", group.getName());

        // The refreshed token has the same rc- form the session keeps.
        assertEquals("rc-" + id, HttpDataRequests.updateToken(id));
    }
}
