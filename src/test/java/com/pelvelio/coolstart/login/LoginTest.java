package com.pelvelio.coolstart.login;

import android.app.Activity;

import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.AppTestBase;
import com.pelvelio.coolstart.MainViewPageActivity;
import com.pelvelio.coolstart.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    /** J04: a registered user logs in and lands on the home screen with the session saved. */
    @Test
    public void loginOpensHomeAndSavesSession() {
        String id = register("13800000001", "secret1", "小明");
        Activity home = login("13800000001", "secret1");
        assertTrue(home instanceof MainViewPageActivity);
        assertEquals(id, App.getInstance().getValidateUserId());
        assertEquals("rc-" + id, App.getInstance().getRid());
    }
}
