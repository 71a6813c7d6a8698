/*
 * Drives MainActivity under Robolectric through its orders tab (index 1) and plans tab (index 2),
 * checking the URLs their Tencent WebViews load and the javascript: calls that native controls
 * send into the page. The helpers sign in a fake user by setting the static
 * AppApplication.userModel before the activity is built. They switch tabs, find each tab's
 * fragment view by a tag made from its index, and unwrap the Tencent WebView to the platform
 * WebView that Robolectric shadows. The tests then call the page's WebViewClient, its
 * DialogJSInterface bridge and the activity's broadcast receiver. They read the results back
 * through ShadowWebView's last loaded URL and its reload count.
 */
package com.fentetor.kohler_salesman;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.fentetor.kohler_salesman.activity.MainActivity;
import com.fentetor.kohler_salesman.fragment.BaseWebFragment;
import com.fentetor.kohler_salesman.fragment.PlanFragment;
import com.fentetor.kohler_salesman.model.UserModel;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebTabsTest extends AppTestBase {

    /**
     * Blocks until SystemClock.uptimeMillis reaches now plus ms, using the inherited waitFor. The
     * target is fixed before waiting, so the condition compares against one end time: ms=1000
     * starting from uptime 5000 waits until 6000.
     */
    static void pass(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        waitFor(500, () -> SystemClock.uptimeMillis() >= end);
    }

    /**
     * Must run before MainActivity is built, which is why main() calls it first. The ids show up
     * in the page URLs: id 101 gives member_id=101, and store 33 with brand 3 gives store_id=33
     * and brand_id=3.
     */
    static void user(String id, String brand, String store) {
        UserModel u = new UserModel();
        u.setId(id); u.setBrand_id(brand); u.setStore_id(store);
        AppApplication.userModel = u;
    }

    static ActivityController<MainActivity> main(String id, String brand, String store) {
        user(id, brand, store);
        // setup() takes the activity through create, start and resume, so its tabs exist when the
        // test asks for them.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Each fragment is tagged with its tab index as a string, so the orders tab is found by tag
     * "1". If no fragment carries that tag, findFragmentByTag returns null and getView() throws a
     * NullPointerException.
     */
    static View tab(MainActivity m, int i) {
        m.setCurrentTab(i);
        waitFor(() -> true);
        return m.getSupportFragmentManager().findFragmentByTag("" + i).getView();
    }

    static android.webkit.WebView web(View root) {
        // The layout's web_view is a Tencent WebView. Its getView() result is cast to
        // android.webkit.WebView, the class whose shadow records loaded URLs, reloads and
        // JavaScript interfaces.
        return (android.webkit.WebView) ((WebView) root.findViewById(R.id.web_view)).getView();
    }

    static void pageFinished(android.webkit.WebView v) {
        // Calls the page's own WebViewClient with the last loaded URL, standing in for the page
        // finishing to load, which the shadow never does by itself.
        shadowOf(v).getWebViewClient().onPageFinished(v, shadowOf(v).getLastLoadedUrl());
    }

    static String ex(Intent i, String... keys) {
        StringBuilder s = new StringBuilder(i.getComponent().getShortClassName());
        for (String k : keys) s.append(' ').append(i.getStringExtra(k));
        return s.toString();
    }

    static void push(MainActivity m, String type) {
        // Sends the broadcast MainActivity handles under BROADCAST_MAIN, with action "receiver"
        // and the given push type.
        m.sendBroadcast(new Intent(MainActivity.BROADCAST_MAIN).putExtra("action", "receiver").putExtra("type", type));
    }

    @Test
    public void ordersPageFilterSubmitAndPushReload() throws Exception {
        MainActivity m = main("101", "4", "11").get();
        View root = tab(m, 1);
        android.webkit.WebView v = web(root);
        ShadowWebView w = shadowOf(v);
        assertEquals("http://shop.example/sub/v3/Orders.html?member_id=101", w.getLastLoadedUrl());
        pageFinished(v);
        View first = root.findViewById(R.id.iv_load_first);
        // The iv_load_first overlay is still visible after the page finishes; only the bridge's
        // dismissDialog hides it.
        assertEquals(View.VISIBLE, first.getVisibility());
        BaseWebFragment.DialogJSInterface js = (BaseWebFragment.DialogJSInterface) w.getJavascriptInterface("DialogJSInterface");
        js.dismissDialog();
        waitFor(() -> first.getVisibility() == View.GONE);
        // JavaScript bridge methods run off the main thread, so showDatePicker is called through
        // onBridgeThread, and idle lets the dialog appear before it is read.
        WebScreenTest.onBridgeThread(js::showDatePicker);
        WebScreenTest.idle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so updateDate(2026, 2, 5) means March 5 and reaches
        // the page as '2026-03-05', with month and day zero-padded.
        d.updateDate(2026, 2, 5);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        WebScreenTest.idle();
        assertEquals("javascript:getCurrentDate('2026-03-05')", w.getLastLoadedUrl());
        root.findViewById(R.id.filter).performClick();
        assertEquals("javascript:leftViewShow()", w.getLastLoadedUrl());
        root.findViewById(R.id.add).performClick();
        // The add button starts CommonWebActivity for a result, titled 提交订单 and pointing at the
        // submit page.
        Intent submit = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(".activity.CommonWebActivity 提交订单 http://shop.example/sub/v3/submit.html", ex(submit, "TITLE", "WEB_URL"));
        // A RESULT_OK answer makes the orders WebView reload. The count is saved so that the check
        // after the push can require exactly one more.
        shadowOf(m).receiveResult(submit, Activity.RESULT_OK, null);
        int reloads = w.getReloadInvocations();
        assertTrue(reloads > 0);
        // After a type "2" push, leaving for tab 2 and coming back to tab 1 must add exactly one
        // reload, for example from 1 to 2.
        push(m, "2");
        tab(m, 2);
        tab(m, 1);
        assertEquals(reloads + 1, w.getReloadInvocations());
    }

    @Test
    public void plansPageForMemberStoreAndBrandSwitchesItsTabOnResume() {
        ActivityController<MainActivity> c = main("103", "3", "33");
        ShadowWebView w = shadowOf(web(tab(c.get(), 2)));
        // The plans URL joins its parameters with a doubled && and puts them in the order member,
        // store, brand.
        assertEquals("http://shop.example/sub/v3/jh.html?member_id=103&&store_id=33&&brand_id=3", w.getLastLoadedUrl());
        for (String t : new String[]{"0", "1"}) {
            // changePlanTab is a static field read when the page resumes. Each pause/resume pass
            // must send changePlanTab('0') and then ('1'), and the field is left null after use.
            PlanFragment.changePlanTab = t;
            c.pause().resume();
            assertEquals("javascript:changePlanTab('" + t + "')", w.getLastLoadedUrl());
        }
        assertNull(PlanFragment.changePlanTab);
    }
}
