package com.fentetor.kohler_salesman;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting (robolectric.properties): replaces Robolectric's own TabHost shadow, which keeps
 * tabs out of the TabWidget and switches no content, so that MainActivity's FragmentTabHost runs
 * Android's real code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The same for TabHost.TabSpec. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
