package renvolia.mobile.app;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's stock TabHost shadows keep the tabs to themselves; these let the real TabHost run, so tab-bar menus
 * show in every run (named by robolectric.properties).
 */
public class TabShadows {
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
