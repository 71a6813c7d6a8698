/*
 * Checks the signed-in main screen: its five tabs with selected and normal icons, the side menu
 * that a right swipe opens only on the home tab, and the analytics events each action records. It
 * also checks that back pressed twice quits and that the left menu shows, refreshes and logs out
 * the member. Analytics replaces the analytics agent's onEvent so event ids collect in a list.
 * earnPoints posts to the backend's admin endpoint so the figures change between reads, and texts
 * joins several TextViews for one comparison.
 */
package com.fentetor.kohler_salesman;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fentetor.kohler_salesman.activity.LoginActivity;
import com.fentetor.kohler_salesman.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs Analytics as the shadow for every test in the class.
 */
@Config(shadows = MainScreenTest.Analytics.class)
public class MainScreenTest extends AppTestBase {

    @Implements(MobclickAgent.class)
    public static class Analytics {
        /**
         * Static and never cleared by the shadow, so a test that checks it clears it first.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        public static void onEvent(Context context, String id) {
            events.add(id);
        }
    }

    /** The member earns training 1's 10 points on the backend. */
    static void earnPoints(String memberId) throws IOException {
        // Setting doOutput makes the request a POST with memberID and cultivateID as form body;
        // the reply body must be exactly "1".
        HttpURLConnection c = (HttpURLConnection) new URL("http://portal.example/admin.php/cultivate/cultivatePoint").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("memberID=" + memberId + "&cultivateID=1").getBytes());
        assertEquals("1", new String(c.getInputStream().readAllBytes()));
    }

    static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        // Each text is followed by a space and the last one trimmed, so eight ids give eight
        // space-separated values such as "12000 3500 120 50".
        for (int id : ids) s.append(((TextView) root.findViewById(id)).getText()).append(' ');
        return s.toString().trim();
    }

    private static void swipeRight(MainActivity main) {
        // The first child of the content view is taken as the sliding container, and the touch
        // events go straight to it.
        ViewGroup menu = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        float y = menu.getHeight() * 0.7f;
        // Down at x 2, then move and up at x 200, all at 70% of the container's height: a drag
        // from the left edge to the right.
        for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, a == MotionEvent.ACTION_DOWN ? 2 : 200, y, 0));
    }

    private static void back(MainActivity main) {
        // Only the key-up event is delivered, through onKeyUp.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void fiveTabsWithTheirIconsMenuSwipeOnHomeOnlyEventsAndBackTwiceQuits() {
        Analytics.events.clear();
        MainActivity main = LoginTest.signedIn("oSTUB0001", null).get();
        TabWidget tabs = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        String[] names = {"home", "order", "plan", "news", "train"};
        // Counting down from 4 to 0 records the events in reverse tab order and ends on home, the
        // only tab where the swipe opens the menu; that is why "left_menu" comes last in the
        // expected list.
        for (int i = 4; i >= 0; i--) {
            main.setCurrentTab(i);
            // The always-true condition only gives queued work a turn before the fragment, tagged
            // by its index, is looked up.
            waitFor(() -> true);
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag("" + i).getView());
            for (int j = 0; j < 5; j++) {
                ImageView img = tabs.getChildTabViewAt(j).findViewById(R.id.item_img);
                // The StateListDrawable's current state picks the drawable, and its source
                // resource name tells selected from normal; with i = 2, only j = 2 should be
                // tab_plan_selected.
                int shown = shadowOf(((StateListDrawable) img.getDrawable()).getCurrent()).getCreatedFromResId();
                assertEquals("tab_" + names[j] + (i == j ? "_selected" : "_normal"), main.getResources().getResourceEntryName(shown));
            }
            swipeRight(main);
            // tv_logout sits in the menu, so its being shown means the swipe opened it, which must
            // happen only for i == 0.
            assertEquals(i == 0, main.findViewById(R.id.tv_logout).isShown());
        }
        assertEquals(Arrays.asList("train", "news", "plan", "order", "home", "left_menu"), Analytics.events);
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first back press only warns with a toast; the second, right after it, finishes.
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void leftMenuShowsTheMemberTakesNewFiguresOnOpeningAndLogsOut() throws IOException {
        MainActivity main = LoginTest.signedIn("oSTUB0001", null).get();
        View window = main.getWindow().getDecorView();
        int[] ids = {R.id.tv_user_name, R.id.tv_user_job_title, R.id.tv_brand, R.id.tv_store,
                R.id.tv_all_sale_money, R.id.tv_tiptop_mouth_money, R.id.tv_all_get_money, R.id.tv_all_reward};
        // The member's name, job title, brand and store, then four sales figures, in the order of
        // ids.
        assertEquals("张伟 华东区 品牌一 一号门店 12000 3500 120 50", texts(window, ids));
        ImageView head = main.findViewById(R.id.iv_head_img);
        // The head image counts as loaded once it holds a bitmap.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap() != null);
        // Earning 10 points moves the third figure from 120 to 130; tapping the head must fetch
        // and show the new value.
        earnPoints("101");
        main.findViewById(R.id.head_img).performClick();
        waitFor(() -> texts(window, ids).endsWith("12000 3500 130 50"));
        assertEquals("改变", ShadowToast.getTextOfLatestToast());
        // Logout asks for confirmation first, and its positive button is pressed next.
        main.findViewById(R.id.tv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        // Confirmed logout empties every saved preference, clears the push alias and tags, and
        // returns to LoginActivity.
        assertTrue(main.getSharedPreferences("APP_NAME", Context.MODE_PRIVATE).getAll().isEmpty());
        SharedPreferences push = main.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
        assertEquals("", push.getString("alias", null));
        assertTrue(push.getStringSet("tags", null).isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
