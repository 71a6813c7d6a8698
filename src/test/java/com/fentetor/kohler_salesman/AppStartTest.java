/*
 * Checks AppApplication.onCreate under two process names: the package's main process and its
 * ":pushcore" process. startIn fakes the running-process list, clears the WebView data-directory
 * suffix and xUtils' stored app, reruns onCreate, and returns the suffix onCreate left. The
 * main-process run also checks that xUtils, the app instance, the WeChat registration and push
 * init were set up.
 */
package com.fentetor.kohler_salesman;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Process;
import android.webkit.WebViewFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {

    private static String startIn(AppApplication app, String process) {
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(process, Process.myPid(), null)));
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sDataDirectorySuffix", null);
        // Clearing xUtils' app first means the later assertSame proves that onCreate registered
        // the application again.
        ReflectionHelpers.setStaticField(x.Ext.class, "app", null);
        app.onCreate();
        return ReflectionHelpers.getStaticField(WebViewFactory.class, "sDataDirectorySuffix");
    }

    @Test
    public void startReadiesLibrariesAndOnlyOtherProcessesGetAWebViewSuffix() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        // In the main process no suffix is set. The library setup is then checked through the
        // preferences those libraries write.
        assertNull(startIn(app, BuildConfig.APPLICATION_ID));
        assertSame(app, x.app());
        assertSame(app, AppApplication.getInstance());
        assertEquals("YOUR_WX_APP_ID", app.getSharedPreferences("WXAPI", 0).getString("registered_app_id", null));
        SharedPreferences push = app.getSharedPreferences("JPushInterface", 0);
        assertTrue(push.getBoolean("init", false));
        assertEquals(3, push.getInt("latest_notification_number", 0));
        // Any other process gets its own process name as the WebView suffix.
        assertEquals(BuildConfig.APPLICATION_ID + ":pushcore", startIn(app, BuildConfig.APPLICATION_ID + ":pushcore"));
        // Resets the static suffix so later tests in the same JVM start without one.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sDataDirectorySuffix", null);
    }
}
