package com.sydato.android.discoverycontainer;

public final class R {
    public static final class color {
        public static final int viewfinder_border=0x7f0f01bc;
        public static final int viewfinder_laser=0x7f0f01be;
        public static final int viewfinder_mask=0x7f0f01bf;
    }
    public static final class dimen {
        public static final int frame_top_margin=0x7f0a015e;
    }
    public static final class id {
        public static final int camera_preview=0x7f100315;
        public static final int code=0x7f10000e;
        public static final int code_description=0x7f10000f;
        public static final int content=0x7f100010;
        public static final int content_overlay=0x7f100011;
        public static final int header=0x7f10001d;
        public static final int headerControls=0x7f10001e;
        public static final int header_overlay=0x7f10001f;
        public static final int input=0x7f100021;
        public static final int input_container=0x7f100022;
        public static final int input_left=0x7f100023;
        public static final int light=0x7f100026;
        public static final int logo=0x7f100028;
        public static final int menu=0x7f10002a;
        public static final int scan=0x7f10003c;
        public static final int scanner=0x7f10003d;
        public static final int scanner_loading=0x7f10003e;
        public static final int scanner_overlay=0x7f10003f;
        public static final int scroll=0x7f100040;
        public static final int scroll_overlay=0x7f100041;
        public static final int search_results=0x7f100046;
        public static final int view_finder_view=0x7f100316;
    }
    public static final class integer {
        public static final int viewfinder_border_length=0x7f0b0000;
        public static final int viewfinder_border_width=0x7f0b0001;
    }
    public static final class layout {
        public static final int merge_camera_preview_view_finder=0x7f03010c;
    }
}
