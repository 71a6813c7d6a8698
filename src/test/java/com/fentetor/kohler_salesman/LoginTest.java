/*
 * Drives the phone-and-code sign-in screen under Robolectric against the backend. It checks that a
 * correct code opens the main screen and stores the member, its saved open id and its push alias
 * and tags, and that bad input is refused with toasts. launch starts LoginActivity from the
 * package's launch intent, and save writes the two preferences that make a later start sign in
 * from storage. signedIn chains the two to hand other tests a set-up MainActivity.
 */
package com.fentetor.kohler_salesman;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import com.fentetor.kohler_salesman.activity.LoginActivity;
import com.fentetor.kohler_salesman.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * Uses the package's launch intent so LoginActivity starts as it would from the launcher.
     * Extras, when given, are added to it; PushTest passes an opened notification's extras this
     * way.
     */
    private static LoginActivity launch(Bundle extras) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * apply() writes to disk in the background but updates the in-memory map at once, so the
     * activity launched next already reads both keys.
     */
    private static void save(String openId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_NAME", Context.MODE_PRIVATE).edit()
                .putString("USER_OPENID", openId).putBoolean("IS_BIND_FINISHED", true).apply();
    }

    /** A later start with a saved member: LoginActivity loads it and starts MainActivity, which is set up. */
    static ActivityController<MainActivity> signedIn(String openId, Bundle extras) {
        save(openId);
        LoginActivity login = launch(extras);
        // LoginActivity finishing is the sign that it has started MainActivity; that recorded
        // intent then builds the real MainActivity.
        waitFor(login::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    private void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(LoginActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * count is the running total of toasts shown in the test. Waiting on it rather than reading
     * the latest toast at once matters because these toasts follow a backend round trip.
     */
    private static void toast(int count, String text) {
        waitFor(() -> ShadowToast.shownToastCount() == count);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeAskedForAndUsedOpensMainWithTheMemberSaved() {
        LoginActivity login = launch(null);
        type(login, R.id.et_phone, "13800000001");
        click(login, R.id.btn_get_code);
        // The code is read back from the backend's record of what it sent, so no fixed code is
        // needed.
        waitFor(() -> backend.sentCode("13800000001") != null);
        type(login, R.id.et_code, backend.sentCode("13800000001"));
        click(login, R.id.btn_login);
        // Stops on either outcome, so a failed sign-in doesn't wait forever; the assertion below
        // tells which one happened.
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        assertTrue(login.isFinishing());
        // The backend's member for this phone has id 101; the same id becomes the push alias.
        assertEquals("101", AppApplication.userModel.getId());
        SharedPreferences sp = login.getSharedPreferences("APP_NAME", Context.MODE_PRIVATE);
        assertEquals("oSTUB0001", sp.getString("USER_OPENID", ""));
        SharedPreferences push = login.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
        assertEquals("101", push.getString("alias", null));
        assertTrue(push.getStringSet("tags", null).contains("4"));
    }

    @Test
    public void emptyFieldsWrongCodeUnknownPhoneAndUnknownSavedMemberAreRefused() {
        LoginActivity login = launch(null);
        click(login, R.id.btn_get_code);
        // The empty-field toasts are checked at once because they come without a backend call,
        // unlike the later ones checked by count.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13800000001");
        click(login, R.id.btn_login);
        assertEquals("请输入手机号和验证码", ShadowToast.getTextOfLatestToast());
        click(login, R.id.btn_get_code);
        // The third toast: two from the empty-field checks, then the send confirmation.
        toast(3, "验证码已发送");
        // Appending a digit makes the code wrong while the phone stays right.
        type(login, R.id.et_code, backend.sentCode("13800000001") + "1");
        click(login, R.id.btn_login);
        toast(4, "验证码错误");
        type(login, R.id.et_phone, "13900000000");
        click(login, R.id.btn_get_code);
        toast(5, "用户不存在");
        // An unknown phone gets no code sent at all.
        assertNull(backend.sentCode("13900000000"));
        // A saved open id the backend doesn't know makes a fresh launch refuse too, and neither
        // screen finishes or starts MainActivity.
        save("oUNKNOWN");
        LoginActivity again = launch(null);
        toast(6, "用户不存在");
        assertFalse(login.isFinishing() || again.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
