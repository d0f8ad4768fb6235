package com.raltaren.superlistview.superlistview;

public final class R {
    public static final class attr {
        public static final int supergv__columns = 0x7f01013e;
        public static final int supergv__verticalSpacing = 0x7f01013f;
        public static final int supergv__horizontalSpacing = 0x7f010140;
        public static final int superlv__listSelector = 0x7f010141;
        public static final int superlv__empty = 0x7f010142;
        public static final int superlv__moreProgress = 0x7f010143;
        public static final int superlv__progress = 0x7f010144;
        public static final int superlv__listDivider = 0x7f010145;
        public static final int superlv__listDividerHeight = 0x7f010146;
        public static final int superlv__listClipToPadding = 0x7f010147;
        public static final int superlv__listPadding = 0x7f010148;
        public static final int superlv__listPaddingTop = 0x7f010149;
        public static final int superlv__listPaddingBottom = 0x7f01014a;
        public static final int superlv__listPaddingLeft = 0x7f01014b;
        public static final int superlv__listPaddingRight = 0x7f01014c;
        public static final int superlv__scrollbarStyle = 0x7f01014d;
        public static final int superlv_mainLayoutID = 0x7f01014e;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020091;
    }
    public static final class id {
        public static final int ptr_layout = 0x7f0d00ee;
        public static final int more_progress = 0x7f0d00f0;
        public static final int empty = 0x7f0d00ef;
        public static final int insideInset = 0x7f0d0040;
        public static final int outsideInset = 0x7f0d0042;
        public static final int insideOverlay = 0x7f0d0041;
        public static final int outsideOverlay = 0x7f0d0043;
    }
    public static final class layout {
        public static final int view_more_progress = 0x7f03006b;
        public static final int view_progress = 0x7f03006c;
        public static final int view_progress_gridview = 0x7f03006d;
        public static final int view_progress_listview = 0x7f03006e;
    }
    public static final class string {
        public static final int app_name = 0x7f06003a;
    }
    public static final class styleable {
        public static final int[] supergridview = {
            0x7f01013e, 0x7f01013f, 0x7f010140
        };
        public static final int supergridview_supergv__columns = 0;
        public static final int supergridview_supergv__verticalSpacing = 1;
        public static final int supergridview_supergv__horizontalSpacing = 2;
        public static final int[] superlistview = {
            0x7f010141, 0x7f010142, 0x7f010143, 0x7f010144,
            0x7f010145, 0x7f010146, 0x7f010147, 0x7f010148,
            0x7f010149, 0x7f01014a, 0x7f01014b, 0x7f01014c,
            0x7f01014d, 0x7f01014e
        };
        public static final int superlistview_superlv__listSelector = 0;
        public static final int superlistview_superlv__empty = 1;
        public static final int superlistview_superlv__moreProgress = 2;
        public static final int superlistview_superlv__progress = 3;
        public static final int superlistview_superlv__listDivider = 4;
        public static final int superlistview_superlv__listDividerHeight = 5;
        public static final int superlistview_superlv__listClipToPadding = 6;
        public static final int superlistview_superlv__listPadding = 7;
        public static final int superlistview_superlv__listPaddingTop = 8;
        public static final int superlistview_superlv__listPaddingBottom = 9;
        public static final int superlistview_superlv__listPaddingLeft = 10;
        public static final int superlistview_superlv__listPaddingRight = 11;
        public static final int superlistview_superlv__scrollbarStyle = 12;
        public static final int superlistview_superlv_mainLayoutID = 13;
    }
}
