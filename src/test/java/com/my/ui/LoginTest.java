/*
 * Drives LoginActivity with a fixed phone number against the server from AppTestCase. Short input
 * must give a toast before any request is sent; asking for a code disables the button for a
 * countdown of about 60 seconds. A wrong code must leave the activity open and no user signed in,
 * while the code the server issued signs in and closes the activity.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.lf.app.App;
import com.my.AppTestCase;
import com.zw.zuji.user.UserManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {
	private static final String PHONE = "13800000001";

	@Test
	public void shortPhoneOrCodeGivesItsToast() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Seven digits are too few for a phone number, so asking for a code only gives the phone
		// error.
		text(login, "login_edit_phone", "1380000");
		login.findViewById(App.id("login_button_verfication")).performClick();
		assertEquals(App.string("login_phone_err"), ShadowToast.getTextOfLatestToast());
		text(login, "login_edit_phone", PHONE);
		text(login, "login_edit_verfication", "123");
		login.findViewById(App.id("login_button_login")).performClick();
		assertEquals(App.string("login_verfication_err"), ShadowToast.getTextOfLatestToast());
		// Neither check reached the server.
		assertTrue(sServer.requests.isEmpty());
	}

	@Test
	public void serverCodeSignsInAndWrongCodeDoesNot() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		text(login, "login_edit_phone", PHONE);
		Button get = (Button) login.findViewById(App.id("login_button_verfication"));
		get.performClick();
		// The code request goes over HTTP, so the button turns off only once its answer is
		// handled.
		waitFor(() -> !get.isEnabled());
		assertEquals("60" + App.string("login_verfication_time"), get.getText().toString());
		// After 58 of the 60 seconds the button is still off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		assertFalse(get.isEnabled());
		// Five more seconds, 63 in all, pass the end of the countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(get.isEnabled());
		assertEquals(App.string("login_reget_verfication"), get.getText().toString());

		// The code the server issued for this phone number.
		String code = sServer.codes.get(PHONE);
		// Picks a code sure to differ from the real one: 0001 if the real one is 0000, else 0000.
		text(login, "login_edit_verfication", code.equals("0000") ? "0001" : "0000");
		login.findViewById(App.id("login_button_login")).performClick();
		// The dialog shown while signing in closes once the answer arrives.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertNull(UserManager.getInstance(login).getUser());

		text(login, "login_edit_verfication", code);
		login.findViewById(App.id("login_button_login")).performClick();
		// The right code ends sign-in by finishing the activity.
		waitFor(login::isFinishing);
		assertEquals(App.string("login_success"), ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, UserManager.getInstance(login).getUser().getPhoneNum());
	}

	/**
	 * Sets the text of an edit field found by resource name.
	 */
	private static void text(LoginActivity login, String id, String text) {
		((EditText) login.findViewById(App.id(id))).setText(text);
	}
}
