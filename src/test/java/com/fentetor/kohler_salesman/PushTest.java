/*
 * Sends the push client's notification broadcasts to the app and checks what they do. While
 * MainActivity is the top task, a received push of type 1 or 2 flags the news or order tab for
 * reload, type 4 shows the message badge, and an opened push switches tabs or opens a page. When
 * the app is not running, an opened push starts LoginActivity, whose extras are carried on to
 * MainActivity. push posts a notification under the given id first, so the tests can count what
 * the app removes.
 */
package com.fentetor.kohler_salesman;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.fentetor.kohler_salesman.activity.LoginActivity;
import com.fentetor.kohler_salesman.activity.MainActivity;
import com.fentetor.kohler_salesman.fragment.NewsFragment;
import com.fentetor.kohler_salesman.fragment.OrderFragment;
import com.fentetor.kohler_salesman.service.PushService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {
    /**
     * Instance fields, so each test gets the application and notification manager of its own
     * Robolectric run.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** The push client's broadcast of a notification with this type and id. */
    private void push(boolean opened, String type, int id) {
        // Posting under the same id first lets the manager's count show whether the app cancels
        // it.
        notifications.notify(id, new Notification());
        // The extra is a JSON object holding only a type field, and the broadcast is limited to
        // this package.
        app.sendBroadcast(new Intent(opened ? JPushInterface.ACTION_NOTIFICATION_OPENED : JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id));
        // Receivers run on the main looper, so it is idled before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void whileMainRunsAReceivedPushMarksReloadsOrTheBadgeAndAnOpenedOneOpensItsPage() {
        MainActivity main = LoginTest.signedIn("oSTUB0001", null).get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = main.getComponentName();
        // The running-task list is set so that MainActivity is both the top and the base activity,
        // as when the app is in front.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // IS_RELOAD fields are static and outlive a test, so they are reset before use and again
        // at the end.
        NewsFragment.IS_RELOAD = OrderFragment.IS_RELOAD = false;
        push(false, "1", 11);
        assertTrue(NewsFragment.IS_RELOAD);
        push(false, "2", 12);
        assertTrue(OrderFragment.IS_RELOAD);
        View badge = main.findViewById(R.id.message_new);
        push(false, "4", 13);
        assertEquals(View.VISIBLE, badge.getVisibility());
        push(true, "4", 24);
        assertEquals("品牌专家", shadowOf(main).getNextStartedActivity().getStringExtra("TITLE"));
        // Four notifications were posted (11, 12, 13 and 24) and three remain.
        assertEquals(3, shadowOf(notifications).size());
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Opened pushes of type 1, 2 and 3 must select tabs 3, 1 and 4 in turn.
        int[] tab = {3, 1, 4};
        for (int t = 1; t <= 3; t++) {
            push(true, "" + t, 20 + t);
            assertEquals(tab[t - 1], tabs.getCurrentTab());
        }
        // PushService must be resolvable as a service of the app.
        assertNotNull(app.getPackageManager().resolveService(new Intent(app, PushService.class), 0));
        NewsFragment.IS_RELOAD = OrderFragment.IS_RELOAD = false;
    }

    @Test
    public void anOpenedPushStartsTheAppThroughTheSavedMemberOnItsPage() {
        push(true, "2", 7);
        // The one notification posted is gone after the app handles the opened push.
        assertEquals(0, shadowOf(notifications).size());
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
        // The start intent's extras pass through LoginActivity to MainActivity, whose intent then
        // carries action "open", type "2" and id 7.
        MainActivity main = LoginTest.signedIn("oSTUB0003", start.getExtras()).get();
        assertEquals("open 2 7", main.getIntent().getStringExtra("action") + " " + main.getIntent().getStringExtra("type") + " " + main.getIntent().getIntExtra("id", 0));
        assertEquals("李娜", ((TextView) main.findViewById(R.id.tv_user_name)).getText());
        // Type 2 lands on tab 1, the same tab as in the running case.
        assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        OrderFragment.IS_RELOAD = false;
    }
}
