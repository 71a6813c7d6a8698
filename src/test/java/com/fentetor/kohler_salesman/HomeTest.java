/*
 * Exercises MainActivity's home tab end to end against the local backend. A user signed in through
 * LoginTest.signedIn loads sales figures, two news items and a two-page banner. The test clicks
 * each part of the screen and checks the activity it starts, the tab it selects, or the dialog it
 * shows. It also checks that news read marks survive a pull-to-refresh that shows newly earned
 * points, that a second user sees a sales increase, and that an error reply still ends the
 * refresh.
 */
package com.fentetor.kohler_salesman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fentetor.kohler_salesman.activity.MainActivity;
import com.fentetor.kohler_salesman.fragment.HomeFragment;
import com.fentetor.kohler_salesman.model.NewsModel;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 1000dp-tall screen lets the list lay out the header and both news rows, so getChildAt reaches
 * every item.
 */
@Config(qualifiers = "h1000dp")
public class HomeTest extends AppTestBase {

    /**
     * Formats the next started intent as short class name, TITLE, WEB_URL and, only if present,
     * TYPE. It also removes that intent from the queue.
     */
    private static String next(MainActivity main) {
        Intent i = shadowOf(main).getNextStartedActivity();
        return i.getComponent().getShortClassName() + " " + i.getStringExtra("TITLE") + " " + i.getStringExtra("WEB_URL") + (i.hasExtra("TYPE") ? " " + i.getStringExtra("TYPE") : "");
    }

    /**
     * Starts at position 1 because position 0 is the header. It collects each row's iv_is_new
     * visibility, where 0 is VISIBLE and 8 is GONE, so "8 0 " means the first item is read and the
     * second is still new.
     */
    private static String marks(ListView list) {
        String s = "";
        for (int p = 1; p < list.getCount(); p++)
            s += list.getChildAt(p - list.getFirstVisiblePosition()).findViewById(R.id.iv_is_new).getVisibility() + " ";
        return s;
    }

    /**
     * Sends seven touches at x=100: down at y=100, moves at 200 to 600, and up at 700, which is a
     * 600-pixel downward drag.
     */
    private static void pull(View frame) {
        for (int y = 100; y <= 700; y += 100)
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 100 ? MotionEvent.ACTION_DOWN : y == 700 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
    }

    /**
     * Fragments are tagged with their tab index as a string. getView() on the SDK's WebView
     * wrapper returns the Android WebView inside it.
     */
    private static WebView web(MainActivity main, int tab) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) main.getSupportFragmentManager().findFragmentByTag("" + tab).getView().findViewById(R.id.web_view)).getView();
    }

    @Test
    public void homeShowsTheBackendsNewsBannerAndFiguresAndOpensWhatItsPartsOffer() throws Exception {
        // The static flag is set before sign-in so the message badge starts visible.
        HomeFragment.IS_HAVE_NEW_ANSWER = true;
        ActivityController<MainActivity> controller = LoginTest.signedIn("oSTUB0001", null);
        MainActivity main = controller.get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        View home = main.getSupportFragmentManager().findFragmentByTag("0").getView();
        ListView list = home.findViewById(android.R.id.list);
        int[] figures = {R.id.tv_month_sales, R.id.tv_yesterday_increase, R.id.tv_jifen, R.id.tv_having_joined, R.id.tv_month_finished};
        // Three children means the header plus both news rows have arrived from the backend.
        waitFor(() -> list.getChildCount() == 3);
        // The figures are joined in this order: month sales, yesterday's increase, points, joined
        // count and month finished.
        assertEquals("3500 昨日销售额未增加 120 3 2", MainScreenTest.texts(home, figures));
        assertEquals("新品上市通知", ((NewsModel) list.getItemAtPosition(1)).getTitle());
        assertEquals("门店陈列指南", ((NewsModel) list.getItemAtPosition(2)).getTitle());
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.convenient_banner)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());

        View badge = home.findViewById(R.id.message_new);
        assertEquals(View.VISIBLE, badge.getVisibility());
        home.findViewById(R.id.message).performClick();
        assertEquals(".activity.CommonWebActivity 品牌专家 http://sale.app.example/sub/v3/zj-list.html?member_id=101", next(main));
        // Pausing and resuming after opening the messages must hide the badge.
        controller.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(".activity.CommonWebActivity 新品上市通知 http://sale.app.example/sub/v3/read.html?news_id=1 news", next(main));
        // The read news id is stored with a trailing comma, so the first read of id 1 gives "1,".
        assertEquals("1,", main.getSharedPreferences("APP_NAME", Context.MODE_PRIVATE).getString("NEWS_HAD_READ", ""));
        waitFor(() -> marks(list).equals("8 0 "));
        // Raising user 101's points on the backend lets the refresh show 130 instead of 120. A
        // list top of 0 means the pull has fully sprung back.
        MainScreenTest.earnPoints("101");
        pull(home.findViewById(R.id.rotate_header_list_view_frame));
        waitFor(() -> ((TextView) home.findViewById(R.id.tv_jifen)).getText().equals("130") && list.getTop() == 0);
        assertEquals("8 0 ", marks(list));

        // The second banner page links to a PDF, so tapping it asks in a dialog whether to
        // download rather than opening a page.
        pager.getChildAt(1).performClick();
        assertEquals("此链接是pdf文件，是否下载查看？", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        home.findViewById(R.id.btn_submit_order).performClick();
        // The intent is peeked before next() consumes it, so the same intent can be answered with
        // a result below.
        Intent submit = shadowOf(main).peekNextStartedActivity();
        assertEquals(".activity.CommonWebActivity 提交订单 http://sale.app.example/sub/v3/submit.html", next(main));
        // An OK result from the order page selects tab 1 and reloads that tab's web view exactly
        // once.
        shadowOf(main).receiveResult(submit, Activity.RESULT_OK, null);
        waitFor(() -> true);
        assertEquals(1, tabs.getCurrentTab());
        assertEquals(1, shadowOf(web(main, 1)).getReloadInvocations());
        main.setCurrentTab(0);
        home.findViewById(R.id.btn_get_money).performClick();
        assertEquals(".activity.CommonWebActivity 提现 http://sale.app.example/sub/v3/tx.html?member_id=101&&brand_id=4", next(main));
        home.findViewById(R.id.ll_jifen_history).performClick();
        assertEquals(".activity.JifenActivity 全部积分记录 http://sale.app.example/sub/v3/integral-All.html?member_id=101", next(main));
        // The joined figure selects tab 2 and loads changePlanTab('0') into its web view.
        home.findViewById(R.id.ll_having_joined).performClick();
        waitFor(() -> true);
        assertEquals(2, tabs.getCurrentTab());
        assertEquals("javascript:changePlanTab('0')", shadowOf(web(main, 2)).getLastLoadedUrl());
        main.setCurrentTab(0);
        // The month-finished figure selects tab 1 immediately, without any looper run.
        home.findViewById(R.id.ll_month_finished).performClick();
        assertEquals(1, tabs.getCurrentTab());

        // A second signed-in user, whose backend data shows a positive increase, gets the
        // "increased by 1280" text instead of the no-increase text.
        MainActivity other = LoginTest.signedIn("oSTUB0003", null).get();
        View home3 = other.getSupportFragmentManager().findFragmentByTag("0").getView();
        waitFor(() -> ((TextView) home3.findViewById(R.id.tv_yesterday_increase)).getText().equals("昨日销售额增加 1280 元"));

        // From here on every request gets errorCode "1", so the refresh below must still end.
        answerAll("{\"errorCode\":\"1\"}");
        main.setCurrentTab(0);
        // Going back to tab 0 and idling lets the home view settle before the pull.
        waitFor(() -> true);
        PtrFrameLayout frame = home.findViewById(R.id.rotate_header_list_view_frame);
        pull(frame);
        assertTrue(frame.isRefreshing());
        waitFor(() -> !frame.isRefreshing());
    }
}
