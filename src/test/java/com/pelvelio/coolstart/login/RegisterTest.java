/*
 * Registers an account through the three registration screens and the avatar flow, checking each
 * step's result, the uploaded avatar and a final login; two more tests cover the resend button
 * after a refusal and the checks of the third step. Screens are reached by following the intent
 * each one starts, and results are handed back by hand with receiveResult, so the order of those
 * calls follows the back stack: step 3 to step 2, then step 2 to login. pickIcon writes a real PNG
 * file and passes it through the album and crop screens, and the upload service later sends that
 * file.
 */
package com.pelvelio.coolstart.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelvelio.coolstar.choosepic.ChoosePicActivity;
import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.myspace.CutImageActivity;
import com.pelvelio.coolstart.service.UploadIconService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J05-J07 and J90: registering through the three screens, the avatar upload, Step 3's checks. */
public class RegisterTest extends AppTestBase {

    /** J05, J06, J07, J90: phone, SMS code and password, avatar, nickname and gender; then log in. */
    @Test
    public void registerInThreeStepsThenLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_regist_new);
        // started returns the intent login started and follow builds that screen; the intent is
        // kept because login's result must be delivered against it later.
        Intent toStep1 = started(login);
        Activity step1 = follow(toStep1);
        assertTrue(step1 instanceof RegistActivityStep1);
        type(step1, R.id.cellphone, "13900000002");
        offline(() -> {     // the network is down: the button may be tapped again
            click(step1, R.id.next_step);
            waitFor(() -> string(R.string.network_exception).equals(lastToast()));
        });
        // The failed request must leave next clickable, or the second click would not go through.
        assertTrue(step1.findViewById(R.id.next_step).isClickable());
        click(step1, R.id.next_step);

        Activity step2 = next(step1);
        assertTrue(step2 instanceof RegistActivityStep2);
        // Step 1 finishes when it opens step 2, whereas step 2 stays under step 3 until its result
        // arrives.
        assertTrue(step1.isFinishing());
        // The code is read from the server for this phone, so it is the one step 2 checks.
        type(step2, R.id.validate_code, server.smsCode("13900000002"));
        type(step2, R.id.password, "secret22");
        click(step2, R.id.next_step);

        Intent toStep3 = started(step2);
        RegistActivityStep3 step3 = (RegistActivityStep3) follow(toStep3);
        // The icon is chosen before finishing, since step 3 refuses to finish without one.
        File picture = pickIcon(step3);
        type(step3, R.id.nickname, "小红");
        click(step3, R.id.femal);
        click(step3, R.id.next_finish);
        waitFor(step3::isFinishing);

        // the result goes back through step 2, which closes too
        assertEquals(2, shadowOf(step3).getResultCode());
        assertFalse(server.sentPlain("/facade/validateCode") || server.sentPlain("/userweb/user/regist"));
        Intent result = shadowOf(step3).getResultIntent();
        assertEquals("13900000002", result.getStringExtra("cellphone"));
        shadowOf(step2).receiveResult(toStep3, 2, result);
        assertTrue(step2.isFinishing());
        // step 1 handed its caller on, so step 2's result goes to the login screen, which is refilled
        assertTrue((step2.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // toStep1 is the request login made, so login takes this as registration's result and
        // fills phone and password from it.
        shadowOf(login).receiveResult(toStep1, shadowOf(step2).getResultCode(), shadowOf(step2).getResultIntent());
        assertEquals("13900000002", text(login, R.id.cellphone));
        assertEquals("secret22", text(login, R.id.user_pwd));

        // the avatar upload runs with the new user's id, the icon name sent with the account and the file
        Intent upload = shadowOf(step3).getNextStartedService();
        assertEquals(UploadIconService.class.getName(), upload.getComponent().getClassName());
        // The service's userId extra is how the test learns the new account's id; the profile read
        // back must hold the nickname, sex 1 from the femal button and the icon name from the same
        // intent.
        String userId = upload.getStringExtra("userId");
        String user = call("/userweb/user/" + userId + "/getInfo");
        assertTrue(user, user.contains("\"nickName\":\"小红\"") && user.contains("\"sex\":1"));
        assertTrue(user, user.contains("\"icon\":\"" + upload.getStringExtra("iconName") + "\""));
        // handleIntent runs the upload on the test thread.
        Robolectric.buildIntentService(UploadIconService.class, upload).handleIntent();
        waitFor(() -> !picture.exists());   // deleted once the server took it
        // The copy under headPhoto/m is looked up with the user id and the icon name from the
        // upload intent, and must not be empty.
        URL icon = new URL("http://www.server.example/facade/" + userId + "/headPhoto/m/"
                + upload.getStringExtra("iconName"));
        try (InputStream in = ((HttpURLConnection) icon.openConnection()).getInputStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }

        // The new account logs in with the password chosen in step 2.
        assertTrue(login("13900000002", "secret22") instanceof MainViewPageActivity);
    }

    /** J06: a resend the server refuses (the phone is registered) leaves the resend button to tap again. */
    @Test
    public void refusedResendCanBeTappedAgain() {
        // The phone is registered first, so the server refuses a code for it.
        register("13900000004", "secret44", "小李");
        // Step 2 is opened directly with only the phone extra.
        RegistActivityStep2 step2 = start(RegistActivityStep2.class, new Intent().putExtra("cellphone", "13900000004"));
        // Moves the clock 61000 ms on, so the resend control responds to a click.
        later(61000);   // the first code's countdown ends
        click(step2, R.id.time_count);
        waitFor(() -> string(R.string.phone_registed_error).equals(lastToast()));
        // After the refusal the resend control is clickable again and the user can retry.
        assertTrue(step2.findViewById(R.id.time_count).isClickable());
    }

    /** J07's checks: no icon, no nickname, a nickname of 15 or more characters, no gender. */
    @Test
    public void step3ChecksIconNicknameAndGender() throws Exception {
        // Step 3 is opened with the phone and password step 2 would pass on; each click below
        // supplies one more field, so each toast names the next failing one: icon, nickname,
        // length, gender.
        Intent intent = new Intent().putExtra("cellphone", "13900000003").putExtra("password", "secret33");
        RegistActivityStep3 step3 = start(RegistActivityStep3.class, intent);
        click(step3, R.id.next_finish);
        assertEquals(string(R.string.login_absent_icon), lastToast());

        pickIcon(step3);
        click(step3, R.id.next_finish);
        assertEquals(string(R.string.login_absent_nickname), lastToast());

        // Exactly 15 characters, which the check already refuses.
        type(step3, R.id.nickname, "一二三四五六七八九十一二三四五");
        click(step3, R.id.next_finish);
        assertEquals("昵称不要超过15个字符", lastToast());

        type(step3, R.id.nickname, "小刚");
        click(step3, R.id.next_finish);
        assertEquals("请选择性别", lastToast());
        // After all four refusals the screen is still open and the finish button still enabled.
        assertFalse(step3.isFinishing());
        assertTrue(step3.findViewById(R.id.next_finish).isEnabled());
    }

    /**
     * Chooses the avatar as a user does: the icon opens the camera/album dialog, the album screen
     * returns a picture, the crop screen returns the cropped file. Returns that file.
     */
    private File pickIcon(RegistActivityStep3 step3) throws Exception {
        // A real 40 by 40 PNG on disk, because the crop screen is given its path and the upload
        // later deletes it; deleteOnExit cleans up a file the upload did not remove.
        File picture = File.createTempFile("icon", ".png");
        picture.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        click(step3, R.id.space_icon);
        // The icon click shows a CoolDialog whose panel holds the album choice.
        View panel = ((CoolDialog) ShadowDialog.getLatestDialog()).getPanel();
        assertTrue(panel.findViewById(R.id.change_icon_album).performClick());
        Intent album = shadowOf(step3).getNextStartedActivity();
        assertEquals(ChoosePicActivity.class.getName(), album.getComponent().getClassName());
        // The album result carries only filePath, and step 3 must start the crop screen with that
        // same path.
        shadowOf(step3).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("filePath", picture.getAbsolutePath()));
        Intent cut = shadowOf(step3).getNextStartedActivity();
        assertEquals(CutImageActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(picture.getAbsolutePath(), cut.getStringExtra("filePath"));
        // The crop result names the same file, so the picture written above becomes the icon and
        // is what pickIcon returns.
        shadowOf(step3).receiveResult(cut, Activity.RESULT_OK,
                new Intent().putExtra("filePath", picture.getAbsolutePath()));
        return picture;
    }
}
