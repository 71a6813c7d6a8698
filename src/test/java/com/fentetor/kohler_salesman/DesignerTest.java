/*
 * Drives the designer web page's JavaScript bridge from the test side. It signs in a user with id
 * 101 and brand 4, starts DesignerWebViewActivity, and checks page loading and the lifecycle calls
 * made into the page. It then invokes bridge methods through the object registered as "_dsbridge".
 * Synchronous calls return a JSON string, while asynchronous ones answer by evaluating the
 * callback named in _dscbstub. The test ends with the progress countdown and logOut.
 */
package com.fentetor.kohler_salesman;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.fentetor.kohler_salesman.activity.DesignerWebViewActivity;
import com.fentetor.kohler_salesman.activity.LoginActivity;
import com.fentetor.kohler_salesman.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

import static com.fentetor.kohler_salesman.WebScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DesignerTest extends AppTestBase {
    private ShadowWebView w;

    /**
     * Finds call(String, String) by reflection on whatever object the activity registered.
     * setAccessible lets the invoke work whatever that class's access level is.
     */
    private String call(String method, String args) throws Exception {
        Object entry = w.getJavascriptInterface("_dsbridge");
        Method m = entry.getClass().getMethod("call", String.class, String.class);
        m.setAccessible(true);
        return (String) m.invoke(entry, method, args);
    }

    private void callback(String method, String data, String answer) throws Exception {
        // Wraps data as the bridge expects. For example, toGetCash with "null" sends
        // {"data":null,"_dscbstub":"cb"}, and the answer must be cb(...) followed by delete
        // window.cb.
        call(method, "{\"data\":" + data + ",\"_dscbstub\":\"cb\"}");
        idle();
        assertEquals("cb(" + answer + ");delete window.cb;", w.getLastEvaluatedJavascript());
    }

    @Test
    public void designerPageTalksWithTheAppThroughTheBridge() throws Exception {
        UserModel user = new UserModel();
        user.setId("101"); user.setBrand_id("4");
        AppApplication.userModel = user;
        Activity a = Robolectric.buildActivity(DesignerWebViewActivity.class).setup().get();
        WebView v = a.findViewById(R.id.d_webview);
        w = shadowOf(v);
        assertEquals("file:///android_asset/index.html", w.getLastLoadedUrl());
        assertTrue(a.getAssets().open("index.html").available() > 0);
        // onViewResume is evaluated once setup resumes the activity, before the page reports it
        // has finished loading.
        assertEquals("window.onViewResume()", w.getLastEvaluatedJavascript());
        w.getWebViewClient().onPageFinished(v, w.getLastLoadedUrl());
        // Finishing the page load sends the signed-in user's id, 101, to the page.
        assertEquals("window.set_memberID(\"101\")", w.getLastEvaluatedJavascript());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("window.onViewBack()", w.getLastEvaluatedJavascript());

        // toAskQuestion answers at once with empty data and also opens the expert list for member
        // 101.
        assertEquals("{\"code\":0,\"data\":\"\"}", call("toAskQuestion", "{}"));
        assertOpened(next(a), "品牌专家", "http://portal.example/sub/v3/zj-list.html?member_id=101");
        callback("toGetCash", "null", "{\"code\":0,\"data\":\"跳转积分提现\"}");
        // The withdrawal URL carries both member_id and brand_id, joined exactly by "&&" as the
        // app builds it.
        assertOpened(next(a), "提现", "http://portal.example/sub/v3/tx.html?member_id=101&&brand_id=4");
        call("toCommitOrder", "{}");
        assertOpened(next(a), "提交订单", "http://portal.example/sub/v3/submit.html");
        call("openNewWebView", "{\"data\":{\"title\":\"新页面\",\"url\":\"file:///android_asset/index.html\"}}");
        assertOpened(next(a), "新页面", "file:///android_asset/index.html");
        assertEquals("{\"code\":0,\"data\":\"你好［syn call］\"}", call("testSyn", "{\"data\":\"你好\"}"));
        assertEquals("{\"code\":0,\"data\":\"testNoArgSyn called [ syn call]\"}", call("testNoArgSyn", "{}"));
        callback("testAsyn", "\"你好\"", "{\"code\":0,\"data\":\"你好 [ asyn call]\"}");
        callback("testNoArgAsyn", "null", "{\"code\":0,\"data\":\"testNoArgAsyn   called [ asyn call]\"}");
        assertEquals("{\"code\":0,\"data\":{\"a\":[1]}}", call("echo.syn", "{\"data\":{\"a\":[1]}}"));
        callback("echo.asyn", "\"回声\"", "{\"code\":0,\"data\":\"回声\"}");

        // callProgress answers cb every second of looper time, counting from 10 down to 0, and
        // each of these answers keeps the callback.
        call("callProgress", "{\"_dscbstub\":\"cb\"}");
        for (int i = 10; i >= 0; i--) {
            idle();
            assertEquals("cb({\"code\":0,\"data\":" + i + "});", w.getLastEvaluatedJavascript());
            shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // One second after the last progress value, the final answer arrives with delete
        // window.cb.
        assertEquals("cb({\"code\":0,\"data\":0});delete window.cb;", w.getLastEvaluatedJavascript());

        // The openid is put in first, so the empty preferences afterward prove that logOut cleared
        // them.
        a.getSharedPreferences("APP_NAME", 0).edit().putString("USER_OPENID", "oSTUB0001").commit();
        call("logOut", "{}");
        assertTrue(a.getSharedPreferences("APP_NAME", 0).getAll().isEmpty());
        // Push state is checked through the push library's preference file: the alias becomes ""
        // and the tags an empty set.
        assertEquals("", a.getSharedPreferences("JPushInterface", 0).getString("alias", null));
        assertTrue(a.getSharedPreferences("JPushInterface", 0).getStringSet("tags", null).isEmpty());
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // After logout, userModel is still an object, but its id is null.
        assertNull(AppApplication.userModel.getId());
    }
}
