/*
 * Tests the news tab at index 3. The list and banner load, tapping a row starts the web reader and
 * counts a read on the backend, and after a reload the read row loses its new mark while others
 * keep it. failThenRestart, also used by TrainingTest, waits for the load-failure image, starts a
 * new backend, points the HTTP proxy at it and taps retry.
 */
package com.fentetor.kohler_salesman;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.fentetor.kohler_salesman.activity.CommonWebActivity;
import com.fentetor.kohler_salesman.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;

import static com.fentetor.kohler_salesman.WebTabsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NewsTabTest extends AppTestBase {

    /**
     * Builds the row view fresh from the adapter and returns the visibility of its new mark,
     * VISIBLE or GONE.
     */
    static int isNew(ListView l, int pos) {
        return l.getAdapter().getView(pos, null, l).findViewById(R.id.iv_is_new).getVisibility();
    }

    @Test
    public void newsListAndBannerReadRowsStayUnmarkedAndReadsAreCounted() {
        MainActivity m = main("101", "4", "11").get();
        View root = tab(m, 3);
        ListView l = root.findViewById(android.R.id.list);
        waitFor(() -> l.getCount() == 3);
        assertEquals(2, ((ConvenientBanner<?>) root.findViewById(R.id.convenient_banner)).getViewPager().getAdapter().getCount());
        assertEquals(View.VISIBLE, isNew(l, 1));
        // Position 1 holds news id 1, as the started intent's ID and URL show.
        l.performItemClick(null, 1, 1);
        Intent read = shadowOf(m).getNextStartedActivity();
        assertEquals(".activity.CommonWebActivity news 1 http://shop.example/sub/v3/read.html?news_id=1", ex(read, "TYPE", "ID", "WEB_URL"));
        // Building the reader is what reports the read, so the backend count for news 1 reaches 1.
        Robolectric.buildActivity(CommonWebActivity.class, read).setup();
        waitFor(() -> backend.clicks("news", "1") == 1);
        // The old item is kept so the wait below ends only once the adapter holds newly loaded
        // data.
        Object old = l.getAdapter().getItem(1);
        // A type-1 push, then leaving tab 3 and coming back, is what brings the fresh list.
        push(m, "1");
        tab(m, 0);
        tab(m, 3);
        waitFor(() -> l.getAdapter().getItem(1) != old);
        assertEquals(View.GONE, isNew(l, 1));
        assertEquals(View.VISIBLE, isNew(l, 2));
    }

    /** Stops the backend, then restarts it on a new port once the retry image shows. */
    static void failThenRestart(AppTestBase t, View retry) {
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // The new backend's port is read back and set as the HTTP proxy port, so the app's next
        // request reaches it.
        t.backend = Backend.start(0);
        System.setProperty("http.proxyPort", String.valueOf(t.backend.port()));
        retry.performClick();
    }

    @Test
    public void failedFirstLoadShowsRetryWhichReloadsOnline() {
        // Stopping the backend before the screen opens makes its first load fail.
        backend.stop();
        View root = tab(main("103", "3", "33").get(), 3);
        ListView l = root.findViewById(android.R.id.list);
        failThenRestart(this, root.findViewById(R.id.iv_load_fail));
        waitFor(() -> l.getCount() == 4 && l.getVisibility() == View.VISIBLE);
    }
}
