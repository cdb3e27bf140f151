/*
 * Base for the app's Robolectric tests: each test gets its own stub server, and afterwards the
 * app's threads are awaited and its request queue is cancelled and stopped. Helpers drive screens
 * as a user would: start builds an activity and settles, settle waits until the queue's in-flight
 * set is empty and no other thread runs app code, and click, type, tap, drag and pull act on views
 * once the screen has settled. Other helpers call the stub server directly as other clients would
 * (registering users, befriending, uploading), so a test can set up server state before it logs
 * in.
 */
package com.pelvelio.coolstart;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pelvelio.coolstart.login.LoginActivity;
import com.pelvelio.coolstart.myspace.IActivity;
import com.pelvelio.coolstart.stub.StubServer;
import com.pelvelio.coolstart.util.MultipartEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stub server, which the JVM's proxy setting points the app at,
 * with helpers to act as a user does: type, click, follow the screens the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Set fresh before each test and stopped after it.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    /**
     * Lets the app's own background threads end and drops its queued requests, so that nothing of
     * this test reaches the next one (the app keeps some of its state in static fields).
     */
    @After
    public void stopServer() {
        // Threads are awaited first, so none can add a request after the queue has been cancelled.
        waitFor(() -> !appThreadRunning());
        App.getInstance().getMQueue().cancelAll(request -> true);
        // Cancel drops every queued request, and stop ends the queue's processing; the server is
        // stopped only after both.
        App.getInstance().getMQueue().stop();
        server.stop();
        // as a new process starts: my space's static prompt (shown once until answered) is gone
        ReflectionHelpers.setStaticField(IActivity.class, "showPrompt", null);
    }

    /** Whether a thread other than this one runs the app's own code. */
    private static boolean appThreadRunning() {
        // Walks every live thread's stack; a frame in com.pelvelio outside the stub package, on a
        // thread other than the caller, counts. The stub server's own threads are passed over this
        // way, and so is the test thread, whose stack holds the test classes.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith("com.pelvelio.") && !frame.getClassName().startsWith("com.pelvelio.coolstart.stub.")
                        && thread != Thread.currentThread()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits until the app's requests have answered and its background threads have ended, as a
     * user waits for a screen to load before acting on it.
     */
    protected void settle() {
        // The queue's set of unfinished requests, read once by reflection and checked again in
        // every round below.
        Set<?> requests = ReflectionHelpers.getField(App.getInstance().getMQueue(), "mCurrentRequests");
        waitFor(() -> {
            idle();
            // Read under the set's own monitor, so the check does not race a thread that changes
            // the set while holding that lock.
            synchronized (requests) {
                if (!requests.isEmpty()) {
                    return false;
                }
            }
            // An empty queue is not enough, because a response may still be handled on a
            // background thread.
            return !appThreadRunning();
        });
        // One more idle runs whatever those threads posted to the main looper last.
        idle();
    }

    /** Runs the main looper until the condition holds; fails after about 30 s. */
    protected void waitFor(BooleanSupplier condition) {
        // counted in sleeps: Robolectric's clock does not move while the test waits
        for (int i = 0; i < 3000; i++) {
            // Checked before idling, so a condition that already holds returns without running the
            // looper; 3000 rounds of at least 10 ms make the 30 s limit.
            if (condition.getAsBoolean()) {
                return;
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The latest toast is the likeliest hint at why the screen never got there.
        throw new AssertionError("condition not met in 30 s; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    protected void idle() {
        // Runs the tasks due now on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on (delayed posts), as time passes for a user. */
    protected void later(long ms) {
        // Advances the looper clock by ms and runs every task that falls due on the way, such as
        // posts delayed by up to that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible; settle
        // then waits for whatever it asked the server.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        settle();
        return started;
    }

    protected <T extends Activity> T start(Class<T> activity) {
        // A null intent lets Robolectric build a default one.
        return start(activity, null);
    }

    /** Waits for the activity to start the next screen and starts it as the system would. */
    protected Activity next(Activity from) {
        // Blocks until from has started something, then builds that screen with the same intent.
        return follow(started(from));
    }

    /** Starts the activity an Intent names, with that Intent. */
    protected Activity follow(Intent intent) {
        try {
            // Needs an explicit component; the class is loaded by name and started with this very
            // intent, so its extras reach it.
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return start(c, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The intent the activity started last, waiting for it. */
    protected Intent started(Activity from) {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity takes the intent out of the shadow's list, so each call yields
        // the next one started; the one-slot array carries it out of the lambda.
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    protected void type(Activity activity, int id, String text) {
        settle();
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        settle();
        waitFor(view::hasOnClickListeners);  // some screens wire their buttons once the server answers
        // performClick returns true only when a click listener ran, so a click that nothing
        // handles fails the test.
        assertTrue(view.performClick());
        // Runs whatever the listener posted.
        idle();
    }

    /** A finger's down and up on the view (for the views that act on touches rather than clicks). */
    protected void tap(View v) {
        settle();
        long t = SystemClock.uptimeMillis();
        // Down and up at (1, 1) share down time t and are 50 ms apart, making one short touch.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Drags a wheel up by that many rows: its next items come to the middle. */
    protected void drag(Activity a, int wheelId, int rows) {
        View wheel = a.findViewById(wheelId);
        // One row is taken as a seventh of the wheel's height: a 700 px wheel dragged 2 rows
        // starts at y = 350 and moves to y = 150.
        float y = wheel.getHeight() / 2f, d = rows * wheel.getHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        // Down, a move half a second later, then up at the same spot half a second after that; all
        // three share down time t.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, y - d, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y - d, 0));
        idle();
    }

    /** A finger pulls the list down (or up) and lets go: it shows its indicator and asks for a page. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static void pull(View view, boolean up) {
        PullToRefreshBase p = (PullToRefreshBase) view;
        // Puts the list into its refreshing state without scrolling, then its listener is called
        // directly below.
        p.setRefreshing(false);
        // Lists with an OnRefreshListener2 tell pulling up from pulling down; otherwise the single
        // OnRefreshListener gets the call, whatever up says.
        Object two = ReflectionHelpers.getField(p, "mOnRefreshListener2");
        if (two == null) {
            ((PullToRefreshBase.OnRefreshListener) ReflectionHelpers.getField(p, "mOnRefreshListener")).onRefresh(p);
        } else if (up) {
            ((PullToRefreshBase.OnRefreshListener2) two).onPullUpToRefresh(p);
        } else {
            ((PullToRefreshBase.OnRefreshListener2) two).onPullDownToRefresh(p);
        }
    }

    /** Hands the finished screen's result to the screen that started it. */
    protected void back(Activity caller, Activity child) {
        // Waits until the child has called finish, then settles so its result is set before it is
        // read.
        waitFor(child::isFinishing);
        settle();
        // The child's own intent tells the shadow which of the caller's started activities this
        // result answers; the code and data are the ones the child set.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The first view in this tree, depth first, that the test accepts, or null. */
    protected static View first(View v, Predicate<View> test) {
        // Pre-order, depth first: the view itself is tested before its children, and the first hit
        // ends the walk.
        if (test.test(v)) {
            return v;
        }
        // The instanceof check in the condition guards the cast, so plain views skip the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = first(((ViewGroup) v).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view whose text is that, or null. */
    protected static View find(View v, String text) {
        // Exact whole-text match; a hidden view with that text is passed over and the search goes
        // on.
        return first(v, f -> f instanceof TextView && text.equals(((TextView) f).getText().toString()) && f.isShown());
    }

    /** The tab page of that class (a child activity whose window the home screen shows), or null. */
    protected static <T extends Activity> T page(View root, Class<T> cls) {
        // Views inside an embedded child activity's window have that activity as their context,
        // which is how the tab page is found.
        View found = first(root, f -> cls.isInstance(f.getContext()));
        return found == null ? null : cls.cast(found.getContext());
    }

    protected static <T extends Activity> T page(Activity home, Class<T> cls) {
        return page(home.getWindow().getDecorView(), cls);
    }

    /** Whether some of the view is on the screen, laid out within its parents. */
    protected static boolean onScreen(View v) {
        // getGlobalVisibleRect returns false when the parents clip the view away entirely.
        return v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    protected String lastToast() {
        // Idled first, so a toast posted to the main looper has been shown before it is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** A form request to the stub server, as another user's client makes it; returns the body. */
    protected String call(String path, String... params) {
        try {
            // The fixed host name reaches the stub server through the JVM's proxy settings.
            HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            // params alternate name and value, and only values are URL-encoded, so ("a", "1", "b",
            // "x y") posts a=1&b=x+y; an odd count throws on the missing value.
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // getInputStream throws for an error status, which ends up as the RuntimeException
            // below.
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the step with the stub server out of reach (a dead proxy port), as when the network is
     * down, until all the requests it made have failed.
     */
    protected void offline(Runnable step) {
        String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
        // Both HTTP and HTTPS traffic go through the dead port 1, so every request fails to
        // connect.
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
        try {
            step.run();
            // Settling inside the try lets every request the step made fail before the real ports
            // come back.
            settle();
        } finally {
            // Restored in finally, so a failing step does not leave later steps offline.
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
    }

    /** The "id" a stored answer holds. */
    protected static int id(String body) {
        // The leading .* is greedy, so the last "id": in the body wins; a key such as "userId"
        // does not match. With no match the body comes back whole and parseInt throws.
        return Integer.parseInt(body.replaceAll(".*\"id\":(\\d+).*", "$1"));
    }

    /** A small picture (40x30). */
    protected static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // 40 by 30 RGB with every pixel left at its default, encoded as PNG in memory.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Posts the parts to the stub server as the app's MultipartRequest does; returns the body. */
    protected static String post(String path, MultipartEntity entity) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example" + path).openConnection();
            // setDoOutput with no method set makes HttpURLConnection send a POST; the Content-Type
            // comes from the entity, so it matches the body it built.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", entity.getContentType());
            try (OutputStream out = c.getOutputStream()) {
                out.write(entity.getBody());
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A multipart upload of form fields (name, value, ...) and one file, as the app's clients post photos; returns the body. */
    protected static String upload(String path, String fileName, byte[] bytes, String... fields) {
        MultipartEntity entity = new MultipartEntity();
        // fields alternate name and value, added as text parts ahead of the single file part.
        for (int i = 0; i < fields.length; i += 2) {
            entity.addStringPart(fields[i], fields[i + 1]);
        }
        entity.addBinaryPart(fileName, bytes);
        return post(path, entity);
    }

    /** a asks b to be friends and b accepts, as their clients do. */
    protected void befriend(String a, String b) {
        // Apply, then accept: the second path answers the first with true.
        call("/userweb/user/" + a + "/" + b + "/applyFriend");
        call("/userweb/user/" + b + "/" + a + "/true");
    }

    /** Registers a user with the server the way the register screens do; returns the user id. */
    protected String register(String cellphone, String password, String nickName) {
        // Same order as the register screens: ask for the SMS, validate the code the stub server
        // recorded for that phone, then register.
        call("/facade/sendRegistMessage", "cellphone", cellphone);
        call("/facade/validateCode", "cellphone", cellphone, "code", server.smsCode(cellphone));
        String body = call("/userweb/user/regist", "cellphone", cellphone, "password", password,
                "sex", "1", "nickName", nickName, "icon", "");
        // Takes the last "userId" string value in the answer; with none, the whole body comes
        // back.
        return body.replaceAll(".*\"userId\":\"([^\"]+)\".*", "$1");
    }

    /** Logs in through the login screen; returns the home screen it opens. */
    protected Activity login(String cellphone, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.cellphone, cellphone);
        type(login, R.id.user_pwd, password);
        click(login, R.id.login_bt);
        Activity home = next(login);
        // The home screen opening is not enough; the test also waits until the app's rid is set.
        waitFor(() -> App.getInstance().getRid() != null);
        return home;
    }

    /** Registers a user and logs in as it; returns the user id. */
    protected String signUp(String cellphone, String nickName) {
        // Every user made this way has the same password.
        String id = register(cellphone, "secret1", nickName);
        login(cellphone, "secret1");
        return id;
    }
}
