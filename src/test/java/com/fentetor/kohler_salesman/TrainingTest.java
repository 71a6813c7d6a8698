/*
 * Exercises the training tab and its list and detail screens. It covers which list or website each
 * brand's buttons open, list titles per type, empty and failed loads, and the detail screen's
 * reading timer that earns points once. The helpers chain: list builds TrainListActivity for a
 * type and brand, loaded waits for its single row, openRow taps it and returns the detail intent,
 * and detail builds TrainDetailActivity and reports its page finished.
 */
package com.fentetor.kohler_salesman;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentetor.kohler_salesman.activity.MainActivity;
import com.fentetor.kohler_salesman.activity.TrainDetailActivity;
import com.fentetor.kohler_salesman.activity.TrainListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static com.fentetor.kohler_salesman.NewsTabTest.failThenRestart;
import static com.fentetor.kohler_salesman.WebTabsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TrainingTest extends AppTestBase {

    static String opens(String id, String brand, String store, int... ids) {
        MainActivity m = main(id, brand, store).get();
        View root = tab(m, 4);
        StringBuilder s = new StringBuilder();
        for (int i : ids) {
            root.findViewById(i).performClick();
            s.append(ex(shadowOf(m).getNextStartedActivity(), "EXTRA_TYPE", "BRAND_ID", "WEB_URL")).append('|');
        }
        return s.toString().replace(".activity.", "").replace(" null", "");
    }

    @Test
    public void trainingPanelByBrandOpensListsAndWebsites() {
        int client = R.id.iv_train_client_relations, skill = R.id.iv_train_sale_skill;
        // Brand 4 shows one block of new, star, FAQ and website buttons; the client-relations and
        // sales-skill lists, types 4 and 5, use the member's own brand.
        String kl = "TrainListActivity 1 4|TrainListActivity 2 4|TrainListActivity 3 4|CommonWebActivity http://www.brand-one.example|";
        assertEquals(kl + "TrainListActivity 4 4|TrainListActivity 5 4|",
                opens("101", "4", "11", R.id.iv_kl_new, R.id.iv_kl_star, R.id.iv_kl_faq, R.id.iv_kl_banner, client, skill));
        // Member 103 gets three blocks for brands 4, 6 and 7 with their own websites, while its
        // client and skill lists use its brand 3.
        assertEquals(kl + kl.replace(" 4|", " 6|").replace("one", "two") + kl.replace(" 4|", " 7|").replace("one", "three")
                        + "TrainListActivity 4 3|TrainListActivity 5 3|",
                opens("103", "3", "33", R.id.iv_spp_new_kl, R.id.iv_spp_star_kl, R.id.iv_spp_faq_kl, R.id.iv_spp_to_website_kl,
                        R.id.iv_spp_new_jd, R.id.iv_spp_star_jd, R.id.iv_spp_faq_jd, R.id.iv_spp_to_website_jd,
                        R.id.iv_spp_new_nwd, R.id.iv_spp_star_nwd, R.id.iv_spp_faq_nwd, R.id.iv_spp_to_website_nwd, client, skill));
    }

    static TrainListActivity list(String type, String brand) {
        return Robolectric.buildActivity(TrainListActivity.class,
                new Intent().putExtra("EXTRA_TYPE", type).putExtra("BRAND_ID", brand)).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Visibility of a view in the first row, built fresh from the adapter.
     */
    static int row(TrainListActivity a, int id) {
        ListView l = a.findViewById(android.R.id.list);
        return l.getAdapter().getView(0, null, l).findViewById(id).getVisibility();
    }

    /**
     * Waits until the list is shown with exactly one row.
     */
    static ListView loaded(TrainListActivity a) {
        ListView l = a.findViewById(android.R.id.list);
        waitFor(() -> l.getCount() == 1 && l.getVisibility() == View.VISIBLE);
        return l;
    }

    static Intent openRow(TrainListActivity a) {
        loaded(a).performItemClick(null, 0, 0);
        // The detail is started for result, so the RESULT_OK it returns can be fed back to the
        // list.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    static ActivityController<TrainDetailActivity> detail(Intent d) {
        ActivityController<TrainDetailActivity> c = Robolectric.buildActivity(TrainDetailActivity.class, d).setup();
        pageFinished(web(c.get().getWindow().getDecorView()));
        return c;
    }

    @Test
    public void listRowOpensDetailWhosePausableReadingTimeEarnsPoints() throws Exception {
        user("101", "4", "11");
        TrainListActivity a = list("1", "4");
        loaded(a);
        assertEquals("新品", text(a, R.id.title));
        assertEquals(View.VISIBLE, row(a, R.id.iv_is_new));
        assertEquals(View.VISIBLE, row(a, R.id.jifen));
        Intent d = openRow(a);
        assertEquals(View.GONE, row(a, R.id.iv_is_new));
        // Extras in order ID, jifen, is_read, duration and TYPE: 1, 10, 1, 1 and cultivate.
        assertEquals(".activity.TrainDetailActivity 1 10 1 1 cultivate", ex(d, "ID", "jifen", "is_read", "duration", "TYPE"));
        ActivityController<TrainDetailActivity> c = detail(d);
        assertEquals("阅读文章1分钟可获得10积分", text(c.get(), R.id.tv_tishi));
        // Reading time counts only while resumed: 30 s before the pause, none of the 120 s paused,
        // and 25 s after make 55 s, short of the minute, so no toast yet; 6 s more passes 60 s.
        pass(30000);
        c.pause();
        pass(120000);
        c.resume();
        pass(25000);
        assertNull(ShadowToast.getLatestToast());
        pass(6000);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您已获得10积分奖励", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        // Feeding that result back to the list hides the row's points mark, and its new mark stays
        // hidden.
        shadowOf(a).receiveResult(d, Activity.RESULT_OK, null);
        waitFor(() -> row(a, R.id.jifen) == View.GONE);
        assertEquals(View.GONE, row(a, R.id.iv_is_new));
        // asked, from answerAll, must stay 0: pausing and resuming a detail that has already paid,
        // then waiting, sends no further request.
        AtomicInteger asked = answerAll("1");
        c.pause().resume();
        pass(3000);
        Thread.sleep(500);
        assertEquals(0, asked.get());
    }

    @Test
    public void titlesByTypeEmptyTextAndRetryAfterFailure() throws Exception {
        user("101", "4", "11");
        String[] titles = {"新品", "明星产品", "产品 FAQ", "客户关系", "销售技巧"};
        // For brand 7, even types 2 and 4 load one row and odd types show the empty text.
        for (int i = 1; i <= 5; i++) {
            TrainListActivity a = list("" + i, "7");
            assertEquals(titles[i - 1], text(a, R.id.title));
            View none = a.findViewById(R.id.tv_no_data);
            if (i % 2 == 0) loaded(a);
            else waitFor(() -> none.getVisibility() == View.VISIBLE);
        }
        backend.stop();
        TrainListActivity a = list("2", "4");
        failThenRestart(this, a.findViewById(R.id.iv_load_fail));
        loaded(a);
        // A reply with errorCode 0 and no rows counts as empty data, not failure: the no-data text
        // shows and the retry image stays hidden.
        answerAll("{\"errorCode\":\"0\"}");
        TrainListActivity none = list("1", "4");
        waitFor(() -> none.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.iv_load_fail).getVisibility());
    }

    @Test
    public void zeroDurationPostsAtOnceAndPointsComeOnce() {
        user("103", "3", "33");
        // Type 5 for brand 6 gives member 103 a row with zero duration, so its 8 points post as
        // soon as the page finishes.
        Intent d = openRow(list("5", "6"));
        detail(d);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您已获得8积分奖励", ShadowToast.getTextOfLatestToast());
        // Opening the same row again adds no toast and leaves the result cancelled, so the points
        // come once.
        TrainDetailActivity again = detail(d).get();
        pass(1000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
