/*
 * Maps the library's resource needs onto the app's generated R constants, grouped into ids,
 * layouts, colors and attributes. Library code refers to these nested classes instead of the app's
 * R directly. Each entry simply takes the value of the R field of the same name.
 */
package com.common.lib;

import com.alratra.mc.android.R;

/**
 * The library's view of the app's resources: ids, layouts, colours and attributes it needs by name.
 */
public final class Res {

    public static final class ResIds {
        public static final int tagkey = R.id.tagkey;
        public static final int topbar_left = R.id.topbar_left;
        public static final int topbar_center = R.id.topbar_center;
        public static final int topbar_right = R.id.topbar_right;
        public static final int action_bar = R.id.action_bar;
        public static final int action_bar_title = R.id.action_bar_title;
    }

    public static final class ResLayouts {
        public static final int topbar = R.layout.topbar;
        public static final int topbar_default_left = R.layout.topbar_default_left;
        public static final int topbar_default_center = R.layout.topbar_default_center;
    }

    public static final class ResColors {
        public static final int black = R.color.black;
    }

    public static final class ResAttrs {
        public static final int actionBarSize = R.attr.actionBarSize;
    }
}
