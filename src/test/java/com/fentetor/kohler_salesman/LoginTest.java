package com.fentetor.kohler_salesman;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.fentetor.kohler_salesman.activity.LoginActivity;
import com.fentetor.kohler_salesman.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    private LoginActivity launch(Intent extras) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void codeAskedForAndUsedOpensMainWithTheMemberSaved() {
        LoginActivity login = launch(null);
        type(login, R.id.et_phone, "13800000001");
        login.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> backend.sentCode("13800000001") != null);
        type(login, R.id.et_code, backend.sentCode("13800000001"));
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("101", AppApplication.userModel.getId());
        SharedPreferences sp = login.getSharedPreferences("APP_NAME", Context.MODE_PRIVATE);
        assertEquals("oSTUB0001", sp.getString("USER_OPENID", ""));
        SharedPreferences push = login.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
        assertEquals("101", push.getString("alias", null));
        assertTrue(push.getStringSet("tags", null).contains("4"));
    }
}
