package com.android.otengge;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow puts the tab indicators beside the TabWidget instead of in it;
 * these shadows, named in robolectric.properties, let the real TabHost and TabSpec run.
 */
public class RealTabHost {
    @Implements(TabHost.class)
    public static class ShadowRealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
