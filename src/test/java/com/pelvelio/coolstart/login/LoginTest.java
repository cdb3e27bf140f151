/*
 * Drives the login screen through Robolectric against the server: a successful login, the local
 * checks and a refused password, and resetting a forgotten password with an SMS code. Each test
 * first creates an account with register, then acts through start, type and click, and reads the
 * outcome from the last toast, the activity started next and the session App keeps.
 */
package com.pelvelio.coolstart.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /** J04: a registered user logs in and lands on the home screen with the session saved. */
    @Test
    public void loginOpensHomeAndSavesSession() {
        String id = register("13800000001", "secret1", "小明");
        Activity home = login("13800000001", "secret1");
        assertTrue(home instanceof MainViewPageActivity);
        assertEquals(id, App.getInstance().getValidateUserId());
        // The saved chat id must be the user id with the rc- prefix.
        assertEquals("rc-" + id, App.getInstance().getRid());
        assertFalse(server.sentPlain("/facade/login.do"));
    }

    /** J04's checks: a phone failing telphone_regex, a password under 6 characters, a wrong password. */
    @Test
    public void badPhoneShortOrWrongPasswordShowTheirMessages() {
        register("13800000001", "secret1", "小明");
        LoginActivity login = start(LoginActivity.class);
        // Ten digits fail the phone check even with a valid password, so the phone message must be
        // the toast.
        type(login, R.id.cellphone, "1380000000");
        type(login, R.id.user_pwd, "secret1");
        click(login, R.id.login_bt);
        assertEquals("手机号必须11位", lastToast());

        type(login, R.id.cellphone, "13800000001");
        // Five characters is one below the 6 to 12 range; the phone is valid now, so only the
        // password message can show.
        type(login, R.id.user_pwd, "12345");
        click(login, R.id.login_bt);
        assertEquals("密码为6到12位", lastToast());

        // A well-formed but wrong password passes both local checks, so the refusal comes back
        // from the server later, which is why the test waits for the toast.
        type(login, R.id.user_pwd, "secret2");
        click(login, R.id.login_bt);
        waitFor(() -> string(R.string.login_error).equals(lastToast()));
        // After the refusal the button is enabled again, nothing was started and no user id was
        // stored.
        assertTrue(login.findViewById(R.id.login_bt).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(App.getInstance().getValidateUserId());
    }

    /** J08: the code sent by SMS resets the password, a wrong code is refused; the new one logs in. */
    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        register("13800000001", "secret1", "小明");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_forget);
        Intent toForget = started(login);
        ForgetActivity forget = (ForgetActivity) follow(toForget);
        type(forget, R.id.forget_cellphone, "13800000001");
        // Waits until the typed phone has enabled the next button.
        waitFor(() -> forget.findViewById(R.id.next_step1).isEnabled());
        offline(() -> {     // the network is down: the button may be tapped again
            click(forget, R.id.next_step1);
            waitFor(() -> string(R.string.network_exception).equals(lastToast()));
        });
        // The failed request must leave the button enabled, or the second click below would do
        // nothing.
        assertTrue(forget.findViewById(R.id.next_step1).isEnabled());
        click(forget, R.id.next_step1);
        // Step 2's panel shows once the code has been sent.
        waitFor(() -> forget.findViewById(R.id.login_step2).getVisibility() == View.VISIBLE);

        String code = server.smsCode("13800000001");
        // Changes only the sixth character of the real code, to 1 if it was 0 and to 0 otherwise,
        // so it differs in exactly one place: for 123450 it types 123451. The code must have at
        // least six characters.
        type(forget, R.id.validate_code, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        type(forget, R.id.new_password, "newpass1");
        click(forget, R.id.next_finish);
        waitFor(() -> string(R.string.login_validatecode_error).equals(lastToast()));
        // A wrong code leaves the reset screen open.
        assertFalse(forget.isFinishing());

        type(forget, R.id.validate_code, code);
        click(forget, R.id.next_finish);
        waitFor(forget::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());
        assertFalse(server.sentPlain("/facade/updatePssword"));
        // The reset screen's result is handed to the login screen with the request it started, and
        // login fills the password field from it.
        shadowOf(login).receiveResult(toForget, Activity.RESULT_OK, shadowOf(forget).getResultIntent());
        assertEquals("newpass1", ((EditText) login.findViewById(R.id.user_pwd)).getText().toString());
        // the login screen of a later start fills in the new password from the saved session
        LoginActivity later = start(LoginActivity.class);
        assertEquals("newpass1", ((EditText) later.findViewById(R.id.user_pwd)).getText().toString());
        // The first login screen, refilled with the new password, logs in.
        click(login, R.id.login_bt);
        assertTrue(next(login) instanceof MainViewPageActivity);
    }
}
