/*
 * Drives the posting screens end to end under Robolectric: each test seeds external storage and
 * the media store with generated pictures, walks the screens with taps and touch events, then
 * checks toasts, visibilities, result intents and what the server returns. Two shadows make host
 * canvas drawing and camera capture behave as on a device. The in-memory MediaProvider is
 * registered under the "media" authority, so the app's queries on the media store's URIs land in
 * its images table. mountStorage runs before every test and closeMedia after it. Uploads are
 * checked by running SendPicService on the intent the screen started, then fetching the stored
 * files.
 */
package com.pelvelio.coolstart.myspace;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelio.coolstar.choosepic.ChoosePicActivity;
import com.pelvelio.coolstar.choosepic.ImageFloder;
import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.card.PinPic;
import com.pelvelio.coolstart.common.pojo.User;
import com.pelvelio.coolstart.compment.MovieRecorderView;
import com.pelvelio.coolstart.myspace.modelcard.ModelCarPictureActivity;
import com.pelvelio.coolstart.service.SendPicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posting (issue 7): photo posts, model cards and video posts from My space, the album picker on
 * the device's media store, the preview, crop and camera screens, the full-size upload service.
 */
@Config(shadows = {PostingTest.ShadowAnyBitmapCanvas.class, PostingTest.ShadowPictureCamera.class})
public class PostingTest extends AppTestBase {

    /**
     * Host fix: Robolectric's legacy canvas copies pixels between ARGB_8888 bitmaps only, while a
     * device draws any config (the model card's photos are RGB_565, so is an opaque view's
     * drawing cache): other configs are copied pixel by pixel here.
     */
    @Implements(Canvas.class)
    public static class ShadowAnyBitmapCanvas extends ShadowLegacyCanvas {
        /**
         * Replaces Canvas.drawBitmap for every canvas in these tests; only the ARGB_8888 to
         * ARGB_8888 case and canvases without a target bitmap reach Robolectric's own drawing.
         */
        @Implementation
        @Override
        protected void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Read by reflection from the legacy shadow; it is null when the canvas was not built
            // on a bitmap.
            Bitmap target = ReflectionHelpers.getField(this, "targetBitmap");
            // && binds tighter than ||, so an RGB_565 source on an ARGB_8888 target, or any source
            // on an RGB_565 target, takes the manual copy below.
            if (target == null || target.getConfig() == bitmap.getConfig() && bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
                super.drawBitmap(bitmap, left, top, paint);
                return;
            }
            // Clips the source's placement to the target. For example, a 60 x 60 bitmap at (70,
            // -10) on a 100 x 100 target gives the rect (70, 0, 100, 50): 30 x 50 pixels, read
            // from source offset (0, 10).
            Rect r = new Rect(0, 0, target.getWidth(), target.getHeight());
            // The fractional part of the offsets is dropped; the paint is ignored, and copied
            // pixels replace the target's without blending or scaling.
            int x = (int) left, y = (int) top;
            // intersect returns false when the bitmap lies wholly outside the target, and then
            // nothing is drawn.
            if (r.intersect(x, y, x + bitmap.getWidth(), y + bitmap.getHeight())) {
                int[] pixels = new int[r.width() * r.height()];
                // The stride equals the clipped width, so the array holds exactly the clipped
                // rows, back to back.
                bitmap.getPixels(pixels, 0, r.width(), r.left - x, r.top - y, r.width(), r.height());
                target.setPixels(pixels, 0, r.width(), r.left, r.top, r.width(), r.height());
            }
        }
    }

    /** Host fix: Robolectric's camera takes empty pictures; a device's hands over a JPEG of its picture size, a moment later. */
    @Implements(Camera.class)
    public static class ShadowPictureCamera extends ShadowCamera {
        /**
         * Only the jpeg callback is ever called; the shutter and raw callbacks are never invoked.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Uses the picture size the app set on its parameters, so the delivered JPEG has the
            // dimensions the screen asked for.
            Camera.Size size = getParameters().getPictureSize();
            Bitmap scene = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            scene.eraseColor(Color.CYAN);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scene.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The shadow's field holds the app's own Camera object, which is handed back to the
            // callback as a device would.
            Camera camera = ReflectionHelpers.getField(this, "realCamera");
            // The 500 ms delay on the main looper lets cameraCapture press ok before the picture
            // has arrived.
            new Handler(Looper.getMainLooper()).postDelayed(() -> jpeg.onPictureTaken(out.toByteArray(), camera), 500);
        }
    }

    /** The device's media store, as the system's media provider keeps it: one row per image file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * An in-memory database created in onCreate; closeMedia closes it after each test.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match MediaStore.Images.Media's DATA, MIME_TYPE and DATE_MODIFIED,
            // which photo() fills.
            db.execSQL("create table images (_id integer primary key, _data text, mime_type text, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored: every query on this authority reads the images table, with no
            // grouping.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Answers the inserted row's id appended to the given URI; SQLiteDatabase.insert gives
            // -1 on failure, and that would be appended instead.
            return Uri.withAppendedPath(uri, "" + db.insert("images", null, values));
        }

        /**
         * No type, deletion or update is supported; the tests only insert and query.
         */
        @Override
        public String getType(Uri uri) {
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

    // Kept so closeMedia can reach the provider's database; the outer class can read the nested
    // class's private field.
    private MediaProvider media;

    @Before
    public void mountStorage() {
        // Each test starts with storage mounted; albumPickerFolders unmounts it for its first
        // screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fresh provider per test, so the images table starts empty every time.
        media = Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    @After
    public void closeMedia() {
        // Paired with the new provider in mountStorage; nothing from one test's media store
        // reaches the next.
        media.db.close();
    }

    // By default pictures go into DCIM/Camera, the folder the pickers in these tests open.
    private String photo(String name, int color) throws Exception {
        return photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), name, color);
    }

    /** A picture on the device: a 480 x 360 image in that folder, listed in the media store. */
    private String photo(File dir, String name, int color) throws Exception {
        // mkdirs leaves an existing folder as it is, so several photos can share a folder.
        dir.mkdirs();
        File file = new File(dir, name);
        // The extension alone picks the format and mime type: any name not ending in .png becomes
        // a JPEG.
        boolean png = name.endsWith(".png");
        picture(file, color, png);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
        // The media store keeps seconds, while lastModified gives milliseconds.
        row.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        // Goes through the app's content resolver, so the row lands in this test's MediaProvider.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The path is returned so tests can delete the file, pass it to a screen or compare it
        // with a result.
        return file.getPath();
    }

    private void picture(File file, int color, boolean png) throws IOException {
        // 480 x 360 is the width the upload checks expect for the l folder, halved to 240 for m.
        Bitmap bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A file the server serves back. */
    private byte[] fetch(String path) {
        // Any IOException, such as a file not stored yet, yields an empty array, whose decoded
        // size is -1, so waitFor loops keep polling.
        try (InputStream in = new URL("http://www.server.example" + path).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** Width and height of an image file's bytes. */
    private int[] size(byte[] image) {
        // Decodes bounds only, without allocating pixels; on bytes that cannot be decoded,
        // outWidth and outHeight stay at -1.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, o);
        return new int[] {o.outWidth, o.outHeight};
    }

    // One pointer at (1, 1), with the same down and event time, dispatched straight to the view so
    // touch listeners run as on a finger.
    private void press(View view, int action) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
        idle();
    }

    // A tap as a down then an up; used for buttons that react to touches rather than clicks.
    private void touch(View view) {
        press(view, MotionEvent.ACTION_DOWN);
        press(view, MotionEvent.ACTION_UP);
    }

    /** Taps the album picker's images at these positions, then its confirm button. */
    private void choose(Activity chooser, int... positions) {
        GridView grid = (GridView) chooser.findViewById(R.id.id_gridView);
        // The grid gets its adapter only once the picker has scanned the media store.
        waitFor(() -> grid.getAdapter() != null);
        // Positions are child indexes of the laid-out grid, not adapter positions; they agree only
        // while the grid shows its first rows.
        later(100);
        for (int p : positions) {
            grid.getChildAt(p).findViewById(R.id.id_item_image).performClick();
        }
        // The picker keeps earlier taps, so a second call adds to the same selection;
        // modelCardFromMySpace relies on this.
        click(chooser, R.id.confirm_bt);
    }

    /** A view of a tab page: the pages are child windows inside the home screen's pager. */
    private View inPage(Activity home, int id) {
        // Only pages the pager has already created are searched, so the tab holding the view must
        // have been shown.
        ViewGroup pager = (ViewGroup) home.findViewById(R.id.main_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) pager.getChildAt(i);
            // Each page is a container whose first child holds the tab's layout; the first page
            // containing the id wins.
            View view = tab.getChildCount() > 0 ? tab.getChildAt(0).findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no view " + id + " in the shown pages");
    }

    /** The photo post's add tile (last in its grid), its album choice, the picker's choice back. */
    private void addFromAlbum(Activity post, int... positions) {
        GridView grid = (GridView) post.findViewById(R.id.my_photos);
        later(100);
        // The add tile is always the grid's last child; with 8 photos the grid holds none, so this
        // only works below 8.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.photo).performClick();
        // The tile opens a source dialog; the album entry starts the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.change_icon_album).performClick();
        Activity chooser = next(post);
        choose(chooser, positions);
        back(post, chooser);
        // Lets the grid relayout with the returned photos before the caller reads its children.
        later(100);
    }

    /** My space's add button, from the home screen: the add-trace screen it opens. */
    private Activity addTrace(Activity home) {
        // Switches to My space's tab; the nickname filling in shows its page has loaded the user.
        click(home, R.id.tab_i);
        later(1000);
        waitFor(() -> ((TextView) inPage(home, R.id.nickname)).length() > 0);
        touch(inPage(home, R.id.myspace_addtrace));
        return next(home);
    }

    /** J25 + J22 + J86 + J91: a photo post from My space's add button; an empty post is refused first. */
    @Test
    public void photoPostFromMySpace() throws Exception {
        photo("IMG_1.jpg", Color.RED);
        photo("IMG_2.jpg", Color.BLUE);
        // The returned id names the user's folder in the upload paths checked below.
        String id = register("13800000071", "secret1", "小美");
        Activity home = login("13800000071", "secret1");
        Activity add = addTrace(home);
        click(add, R.id.addPicture);
        Activity post = next(add);
        // With no photo chosen, publishing is refused with the photo limit toast.
        touch(post.findViewById(R.id.publish_dynamic));
        assertEquals(string(R.string.discover_limit_photo_error), lastToast());

        GridView grid = (GridView) post.findViewById(R.id.my_photos);
        addFromAlbum(post, 0, 1);
        // Two chosen photos plus the add tile: child 2 is the add tile again.
        grid.getChildAt(2).findViewById(R.id.photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.change_icon_camera).performClick();
        Intent capture = shadowOf(post).getNextStartedActivityForResult().intent;
        // Writes the photo where the capture intent asked for it, as the camera app would before
        // returning.
        picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.YELLOW, false);
        shadowOf(post).receiveResult(capture, Activity.RESULT_OK, null); // the camera app took it
        // Three photos plus the add tile.
        assertEquals(4, grid.getAdapter().getCount());
        // The padding spaces are trimmed: the feed is checked for the description without them.
        type(post, R.id.description_dynamic, " 海边的下午 ");
        touch(post.findViewById(R.id.publish_dynamic));
        later(100);
        waitFor(post::isFinishing);

        Intent upload = shadowOf(post).getNextStartedService();
        List<String> names = upload.getStringArrayListExtra("photoNames");
        assertEquals(3, names.size());
        // Runs the upload service synchronously on the intent the post started.
        Robolectric.buildIntentService(SendPicService.class, upload).create().startCommand(0, 1);
        // The l copy keeps the full 480 pixel width and the m copy is half of it, 240.
        waitFor(() -> size(fetch("/facade/" + id + "/dynamic/l/" + names.get(1)))[0] == 480);
        assertEquals(240, size(fetch("/facade/" + id + "/dynamic/m/" + names.get(1)))[0]);

        back(add, post);
        // Closing the post closes the add-trace screen too.
        assertTrue(add.isFinishing());
        back(home, add);
        GridView album = (GridView) inPage(home, R.id.my_photos);
        // Exactly three photos in My space's album: item 2 exists and item 3 is null.
        waitFor(() -> album.getAdapter().getItem(2) != null);
        assertNull(album.getAdapter().getItem(3));
        ListView traces = (ListView) inPage(home, R.id.mytrace);
        waitFor(() -> traces.getAdapter() != null && traces.getAdapter().getCount() == 1);
        assertTrue(call("/facade/queryDynamicBySearchCondition.do", "direction", "1").contains("\"description\":\"海边的下午\""));
    }

    /** J24 (+ J25): a model card from My space's add button: at least 3 photos, a template, the user's figures. */
    @Test
    public void modelCardFromMySpace() throws Exception {
        // Four distinct colors, from rgb(60, 90, 160) for i = 1 to rgb(240, 90, 40) for i = 4.
        for (int i = 1; i <= 4; i++) {
            photo("IMG_" + i + ".jpg", Color.rgb(60 * i, 90, 200 - 40 * i));
        }
        String id = register("13800000072", "secret1", "小雅");
        // Sets the figures the card screen shows: 172 shown as "172 CM", 50 as "50 KG", the
        // measurements as given.
        call("/userweb/user/updateUser", "id", id, "nickName", "小雅", "height", "172", "weight", "50", "measurements", "86/60/88");
        Activity home = login("13800000072", "secret1");
        Activity add = addTrace(home);
        click(add, R.id.addModelCard);
        Activity chooser = next(add);
        choose(chooser, 0, 1);
        // Two photos are refused with a toast and the picker stays open.
        assertEquals("图片不能少于3张", lastToast());
        // Adds a third pick to the kept two, which is accepted.
        choose(chooser, 3);
        back(add, chooser);
        assertFalse(add.isFinishing());  // it waits for the card's result

        Activity card = next(add);
        assertEquals("172 CM", ((TextView) card.findViewById(R.id.user_height)).getText().toString());
        assertEquals("86/60/88", ((TextView) card.findViewById(R.id.user_idmeasurements)).getText().toString());
        assertEquals("50 KG", ((TextView) card.findViewById(R.id.user_weight)).getText().toString());
        later(200);
        // Picks a three-photo template on the card screen.
        click(card, R.id.three_02);
        later(200);
        type(card, R.id.description_dynamic, "新模卡");
        touch(card.findViewById(R.id.status_rightText));
        later(100);
        waitFor(card::isFinishing);
        // The card hands flag 2 back to the add-trace screen.
        assertEquals(2, shadowOf(card).getResultIntent().getIntExtra("flag", 0));
        back(add, card);
        assertEquals(2, shadowOf(add).getResultIntent().getIntExtra("flag", 0));  // passed on to my space

        Intent upload = shadowOf(card).getNextStartedService();
        // The whole card is uploaded as one image.
        String name = upload.getStringArrayListExtra("photoNames").get(0);
        Robolectric.buildIntentService(SendPicService.class, upload).create().startCommand(0, 1);
        int width = card.findViewById(R.id.screenshots).getWidth();
        // The large copy is as wide as the card's on-screen view, so the card is saved at screen
        // size.
        waitFor(() -> size(fetch("/facade/" + id + "/dynamic/l/" + name))[0] == width);
        assertTrue(call("/facade/queryDynamicBySearchCondition.do", "direction", "1").contains("\"description\":\"新模卡\""));
    }

    /** J23: hold to record; a too short clip is refused, a longer one replayed and published as a video post. */
    @Test
    public void videoPost() throws Exception {
        // The id names the user's folder for the cover check at the end.
        String id = signUp("13800000073", "阿杰");
        Activity video = start(VideoDynamic.class);
        MovieRecorderView recorder = (MovieRecorderView) video.findViewById(R.id.movieRecorderView);
        View hold = video.findViewById(R.id.start_camera);
        // A tap records almost nothing, which is refused with a toast.
        touch(hold);
        assertEquals("视频录制时间太短", lastToast());

        press(hold, MotionEvent.ACTION_DOWN);
        // The recorder has chosen its output file by the time the finger is down.
        String clip = recorder.getmVecordFile().getPath();
        byte[] recorded = "....ftypmp42 the recorded clip".getBytes("UTF-8");
        Files.write(Paths.get(clip), recorded); // what the device's recorder writes
        // The clip plays for 2000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Bitmap frame = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        // Registered at time 1, the frame the cover is taken from; its 48 pixel width is checked
        // at the end.
        ShadowMediaMetadataRetriever.addFrame(clip, 1, frame); // its first frame, as Robolectric asks for it
        // Holds the finger until the recorder has counted more than 1.
        waitFor(() -> recorder.getTimeCount() > 1);
        press(hold, MotionEvent.ACTION_UP);
        View controls = video.findViewById(R.id.media_control);
        assertEquals(View.VISIBLE, video.findViewById(R.id.tv_publish).getVisibility());
        // Playback controls stay hidden while the 2000 ms clip replays and come back 2100 ms
        // later, after it ends.
        assertEquals(View.GONE, controls.getVisibility());
        later(2100);
        assertEquals(View.VISIBLE, controls.getVisibility());
        click(video, R.id.replay_tv);
        assertEquals(View.GONE, controls.getVisibility());

        click(video, R.id.tv_publish);
        waitFor(video::isFinishing);
        assertEquals(2, shadowOf(video).getResultIntent().getIntExtra("flag", 0));
        String feed = call("/facade/queryDynamicBySearchCondition.do", "direction", "1", "dynamicType", "1");
        // The greedy match keeps the last videoUri in the feed; if none is found, replaceAll
        // leaves the feed unchanged and the fetch fails.
        String uri = feed.replaceAll(".*\"videoUri\":\"([^\"]+)\".*", "$1");
        assertArrayEquals(recorded, fetch("/facade/" + uri));
        String cover = feed.replaceAll(".*\"cover\":\"([^\"]+)\".*", "$1");
        // The cover is stored in the m folder as a JPEG at the frame's own 48 pixel width.
        assertEquals(48, size(fetch("/facade/" + id + "/dynamic/m/" + cover + ".jpg"))[0]);
    }

    /** J22's checks: duplicates are refused, at most 8 photos, a post whose photos are gone fails. */
    @Test
    public void photoPostChecks() throws Exception {
        // Nine pictures: one more than a post may take.
        for (int i = 1; i <= 9; i++) {
            photo("IMG_" + i + ".jpg", Color.rgb(20 * i, 100, 100));
        }
        signUp("13800000074", "小林");
        Activity post = start(PictureDynamic.class);
        GridView grid = (GridView) post.findViewById(R.id.my_photos);
        addFromAlbum(post, 0);
        // Position 0 again is a duplicate of the first pick and is refused with a toast, while
        // position 1 is kept.
        addFromAlbum(post, 0, 1);
        assertEquals("有重复图片", lastToast());
        // Two photos plus the add tile.
        assertEquals(3, grid.getAdapter().getCount());
        addFromAlbum(post, 2, 3, 4, 5, 6, 7);
        // 2 + 6 = 8 photos and a count of 8: the add tile is gone once the limit is reached.
        assertEquals(8, grid.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            // The adapter items are file paths; every chosen file is deleted before publishing.
            assertTrue(new File((String) grid.getAdapter().getItem(i)).delete());
        }
        touch(post.findViewById(R.id.publish_dynamic));
        later(100);
        waitFor(() -> "亲，上传失败了".equals(lastToast()));
        // The post stays open after the failure, and its progress dialog is gone.
        assertFalse(post.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J38: a chosen photo is previewed and removed; the preview closes with the last one. */
    @Test
    public void previewAndRemoveChosenPhotos() throws Exception {
        photo("IMG_1.jpg", Color.RED);
        photo("IMG_2.jpg", Color.GREEN);
        signUp("13800000075", "小周");
        Activity post = start(PictureDynamic.class);
        GridView grid = (GridView) post.findViewById(R.id.my_photos);
        addFromAlbum(post, 0, 1);
        // The first photo's path, to check it survives removing the second.
        String kept = (String) grid.getAdapter().getItem(0);
        grid.getChildAt(1).findViewById(R.id.photo).performClick();
        Activity preview = next(post);
        // The preview opens at the tapped photo, index 1.
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.discover_photos)).getCurrentItem());
        touch(preview.findViewById(R.id.veiw_delete_bt));
        // One indicator dot is left after the removal.
        assertEquals(1, ((LinearLayout) preview.findViewById(R.id.indexGroup)).getChildCount());
        click(preview, R.id.veiw_close_bt);
        back(post, preview);
        // One photo plus the add tile, and it is the kept one.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(kept, grid.getAdapter().getItem(0));

        later(100);
        grid.getChildAt(0).findViewById(R.id.photo).performClick();
        preview = next(post);
        touch(preview.findViewById(R.id.veiw_delete_bt));
        back(post, preview);
        // Only the add tile is left once the last photo is removed in the preview.
        assertEquals(1, grid.getAdapter().getCount());
    }

    /** J39: the image is dragged under the square window and cut to a square. */
    @Test
    public void cutImageToSquare() throws Exception {
        // The picture is 480 x 360, wider than high, so it can slide sideways under the square
        // window.
        Activity cut = start(CutImageActivity.class, new Intent().putExtra("filePath", photo("IMG_1.jpg", Color.RED)));
        View image = cut.findViewById(R.id.imageshow);
        later(100);
        int left = image.getLeft();
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 110, 90, 0));
        // A move of +10 in x and -10 in y shifts the image's left edge by 10.
        assertEquals(left + 10, image.getLeft());
        click(cut, R.id.ok);
        later(100);
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        String square = shadowOf(cut).getResultIntent().getStringExtra("filePath");
        // The cut is saved as a 320 x 320 square.
        assertArrayEquals(new int[] {320, 320}, size(Files.readAllBytes(Paths.get(square))));

        // a picture already square and narrower than the window is saved whole; the screen's own picture stays usable
        Bitmap whole = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // A temporary file outside the media store; the cut screen only needs its path.
        File file = File.createTempFile("square", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            whole.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity again = start(CutImageActivity.class, new Intent().putExtra("filePath", file.getPath()));
        click(again, R.id.ok);
        later(100);
        String saved = shadowOf(again).getResultIntent().getStringExtra("filePath");
        // 300 x 300 comes back unchanged.
        assertArrayEquals(new int[] {300, 300}, size(Files.readAllBytes(Paths.get(saved))));
        // Saving must not recycle the bitmap the screen still shows.
        assertFalse(((BitmapDrawable) ((ImageView) again.findViewById(R.id.imageshow)).getDrawable()).getBitmap().isRecycled());
    }

    /** J40: a photo taken with the in-app camera, cropped to a square icon. */
    @Test
    public void cameraCapture() throws Exception {
        Activity camera = start(CameraCapture.class);
        // The screen opens in capture mode.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.capture_lay).getVisibility());
        click(camera, R.id.capture);
        // After capture the operate layout is shown at once, while the JPEG is still on its way.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.operate_lay).getVisibility());
        click(camera, R.id.ok);  // before the picture has come: nothing yet
        // Covers the camera shadow's 500 ms delay, so the picture has arrived before the second
        // press.
        later(500);
        assertFalse(camera.isFinishing());
        click(camera, R.id.ok);
        later(300);
        assertTrue(camera.isFinishing());
        String file = shadowOf(camera).getResultIntent().getStringExtra("filePath");
        // The capture is cropped and saved as a 300 x 300 square.
        assertArrayEquals(new int[] {300, 300}, size(Files.readAllBytes(Paths.get(file))));

        // Given a file and type 2, the screen opens straight in its confirm mode.
        Activity confirm = start(CameraCapture.class, new Intent().putExtra("filePath", file).putExtra("type", 2));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.operate_lay).getVisibility());
        click(confirm, R.id.cancel);
        // Cancel answers RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
    }

    /** J86: the picker opens the fullest folder, switches folders, remembers the last one; its messages. */
    @Test
    public void albumPickerFolders() throws Exception {
        // Without mounted storage the picker shows a toast and lists no folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity none = start(ChoosePicActivity.class);
        assertEquals("暂无外部存储", lastToast());
        // Touching the folder button with no folders must not throw; nothing else is checked.
        touch(none.findViewById(R.id.status_rightText));  // no folders to show
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start(ChoosePicActivity.class);
        // Storage mounted but an empty media store gives its own toast.
        waitFor(() -> "一张图片没扫描到".equals(lastToast()));

        // notes.txt sits in the Camera folder but not in the media store, so the folder still
        // counts only its two images.
        assertTrue(new File(new File(photo("IMG_1.jpg", Color.RED)).getParent(), "notes.txt").createNewFile());
        photo("IMG_2.jpg", Color.BLUE);
        // A second folder holding one PNG.
        String screenshot = photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots"), "S_1.png", Color.GRAY);

        Activity chooser = start(ChoosePicActivity.class);
        GridView grid = (GridView) chooser.findViewById(R.id.id_gridView);
        waitFor(() -> grid.getAdapter() != null);
        // The picker opens on Camera, the folder with more images: 2 against 1.
        assertEquals(2, grid.getAdapter().getCount());
        touch(chooser.findViewById(R.id.status_rightText));
        // The folder list is shown in a popup window, found through the application's shadow.
        ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir);
        assertEquals(2, folders.getAdapter().getCount());
        // Folder order is not fixed, so the Screenshots row is looked up.
        int at = "Screenshots".equals(((ImageFloder) folders.getAdapter().getItem(0)).getName()) ? 0 : 1;
        folders.performItemClick(null, at, at);
        assertEquals("Screenshots", ((TextView) chooser.findViewById(R.id.id_choose_dir)).getText().toString());
        choose(chooser, 0);
        assertEquals("1", text(chooser, R.id.id_total_count));
        // A single pick is handed back as one filePath.
        assertEquals(screenshot, shadowOf(chooser).getResultIntent().getStringExtra("filePath"));

        Activity again = start(ChoosePicActivity.class);
        GridView last = (GridView) again.findViewById(R.id.id_gridView);
        waitFor(() -> last.getAdapter() != null);
        // Reopened, the picker starts in Screenshots, and its items are file names, not paths.
        assertEquals("S_1.png", last.getAdapter().getItem(0));
    }

    /** J22 again: a publish fails offline; one photo is gone by the next one: the photo left is uploaded under its name. */
    @Test
    public void publishAgainAfterFailure() throws Exception {
        photo("IMG_1.jpg", Color.RED);
        photo("IMG_2.jpg", Color.BLUE);
        String id = signUp("13800000076", "小何");
        Activity post = start(PictureDynamic.class);
        addFromAlbum(post, 0, 1);
        offline(() -> {
            touch(post.findViewById(R.id.publish_dynamic));
            later(100);
            // Offline, the publish fails with the network toast and the post keeps its photos.
            waitFor(() -> string(R.string.network_exception).equals(lastToast()));
        });
        // The first photo is deleted between the two attempts.
        assertTrue(new File((String) ((GridView) post.findViewById(R.id.my_photos)).getAdapter().getItem(0)).delete());
        touch(post.findViewById(R.id.publish_dynamic));
        later(100);
        waitFor(post::isFinishing);
        Intent upload = shadowOf(post).getNextStartedService();
        List<String> names = upload.getStringArrayListExtra("photoNames");
        // Only the remaining photo is uploaded.
        assertEquals(1, names.size());
        Robolectric.buildIntentService(SendPicService.class, upload).create().startCommand(0, 1);
        waitFor(() -> size(fetch("/facade/" + id + "/dynamic/l/" + names.get(0)))[0] == 480);
    }

    /** Fingers at these x (y 60) on the view, pointer ids 0, 1...: a pinch when two move apart. */
    private void fingers(View view, int action, float... xs) {
        // Pointer i gets id i, so the second finger is pointer 1 in every event.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 60;
        }
        long t = SystemClock.uptimeMillis();
        // The arguments after the coordinates are meta state 0, button state 0, precision 1 in x
        // and y, device 0, no edge flags, a touchscreen source and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /**
     * J24's card screen for six photos: turned at once, a photo gone since it was chosen, a pinch
     * that keeps its size, a template chosen again looks as before; uploads that fail offline or
     * with no picture say so, and the next one sends its own.
     */
    @Test
    public void modelCardTurnedPinchedAndPublishedAgain() throws Exception {
        signUp("13800000076", "小唐");
        // Six photos for a six-photo template.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            paths.add(photo("IMG_" + i + ".jpg", Color.rgb(30 * i, 90, 100)));
        }
        // The sixth file is gone before the card screen opens.
        assertTrue(new File(paths.get(5)).delete());
        ActivityController<ModelCarPictureActivity> turned = Robolectric.buildActivity(ModelCarPictureActivity.class,
                new Intent().putExtra("user", new User()).putExtra("filePaths", paths)).setup();
        // Recreates the activity, as a rotation would, right after setup.
        turned.recreate();
        Activity card = turned.get();
        later(200);
        PinPic frame = (PinPic) card.findViewById(R.id.frame);
        fingers(frame, MotionEvent.ACTION_DOWN, 10);
        // The second finger goes down as pointer index 1, 400 pixels from the first.
        fingers(frame, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 410);
        // Each move makes the distance 1.3 times larger: 400 to 520, 676, then 879.
        fingers(frame, MotionEvent.ACTION_MOVE, 10, 530);
        fingers(frame, MotionEvent.ACTION_MOVE, 10, 686);
        fingers(frame, MotionEvent.ACTION_MOVE, 10, 889);
        fingers(frame, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 889);
        fingers(frame, MotionEvent.ACTION_UP, 10);
        int pinched = ReflectionHelpers.getField(frame, "currentIndex");
        Bitmap[] shown = ReflectionHelpers.getField(frame, "bitmaps");
        Bitmap[] copies = ReflectionHelpers.getField(frame, "bitmapcopy");
        // The shown bitmap is expected at 1.3 times its copy's width, within one pixel, not at 879
        // / 400, about 2.2 times.
        assertEquals(Math.round(copies[pinched].getWidth() * 1.3f), shown[pinched].getWidth(), 1);
        click(card, R.id.six_02);
        later(200);
        // The first photo's width under template six_02, to compare after switching away and back.
        int width = ReflectionHelpers.<Bitmap[]>getField(frame, "bitmaps")[0].getWidth();
        click(card, R.id.six_03);
        later(200);
        click(card, R.id.six_02);
        later(200);
        assertEquals(width, ReflectionHelpers.<Bitmap[]>getField(frame, "bitmaps")[0].getWidth());

        View publish = card.findViewById(R.id.status_rightText);
        // The first publish fails offline with the network toast.
        offline(() -> {
            touch(publish);
            later(100);
            waitFor(() -> string(R.string.network_exception).equals(lastToast()));
        });
        touch(publish);
        for (File saved : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "coolstar").listFiles()) {
            assertTrue(saved.delete());  // the saved card is gone before it is sent
        }
        later(100);
        // With the saved card gone, the upload fails with a toast and its dialog is dismissed.
        waitFor(() -> "亲，上传失败了".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        touch(publish);
        later(100);
        waitFor(card::isFinishing);
        // The last attempt sends exactly one image, the card it saves itself.
        assertEquals(1, shadowOf(card).getNextStartedService().getStringArrayListExtra("photoNames").size());
        assertFalse(server.sentPlain("/facade/addAndroidPhotoDynamic.do"));
    }
}
