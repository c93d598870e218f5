package com.garbera.k.dl;

import com.quicksdk.apiadapter.dorrevik.ActivityAdapter;

public final class R {

    public static final class anim {
        public static final int dcn_left_in = ActivityAdapter.getResId("dcn_left_in", "anim");
        public static final int dcn_left_out = ActivityAdapter.getResId("dcn_left_out", "anim");
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int dcn_animation_splash = ActivityAdapter.getResId("dcn_animation_splash", "drawable");
        public static final int dcn_sdk_loading01 = ActivityAdapter.getResId("dcn_sdk_loading01", "drawable");
        public static final int dcn_sdk_loading02 = ActivityAdapter.getResId("dcn_sdk_loading02", "drawable");
        public static final int dcn_sdk_loading03 = ActivityAdapter.getResId("dcn_sdk_loading03", "drawable");
        public static final int dcn_sdk_loading04 = ActivityAdapter.getResId("dcn_sdk_loading04", "drawable");
        public static final int dcn_sdk_loading05 = ActivityAdapter.getResId("dcn_sdk_loading05", "drawable");
        public static final int dcn_sdk_splash = ActivityAdapter.getResId("dcn_sdk_splash", "drawable");
    }

    public static final class id {
        public static final int dcn_init_img = ActivityAdapter.getResId("dcn_init_img", "id");
        public static final int dcn_init_msg = ActivityAdapter.getResId("dcn_init_msg", "id");
        public static final int dcn_splash_img_frame = ActivityAdapter.getResId("dcn_splash_img_frame", "id");
        public static final int dcn_splash_linear = ActivityAdapter.getResId("dcn_splash_linear", "id");
        public static final int dcn_version_tv = ActivityAdapter.getResId("dcn_version_tv", "id");
    }

    public static final class layout {
        public static final int dcn_sdk_splash = ActivityAdapter.getResId("dcn_sdk_splash", "layout");
    }

    public static final class string {
        public static final int dcn_frame_version_name = ActivityAdapter.getResId("dcn_frame_version_name", "string");
        public static final int dcn_full_version = ActivityAdapter.getResId("dcn_full_version", "string");
        public static final int dcn_init_msg = ActivityAdapter.getResId("dcn_init_msg", "string");
        public static final int dcn_update_plugin_failed = ActivityAdapter.getResId("dcn_update_plugin_failed", "string");
        public static final int dcn_update_plugin_finish = ActivityAdapter.getResId("dcn_update_plugin_finish", "string");
        public static final int dcn_update_plugin_md5_failed = ActivityAdapter.getResId("dcn_update_plugin_md5_failed", "string");
        public static final int dcn_update_plugin_progress = ActivityAdapter.getResId("dcn_update_plugin_progress", "string");
        public static final int dcn_update_plugin_sign_failed = ActivityAdapter.getResId("dcn_update_plugin_sign_failed", "string");
        public static final int dcn_version_name = ActivityAdapter.getResId("dcn_version_name", "string");
    }

    public static final class style {
        public static final int dcn_dialogWindowAnim = ActivityAdapter.getResId("dcn_dialogWindowAnim", "style");
        public static final int dcn_dialog_activity = ActivityAdapter.getResId("dcn_dialog_activity", "style");
        public static final int dcn_float_activity = ActivityAdapter.getResId("dcn_float_activity", "style");
        public static final int dcn_full_screen_activity = ActivityAdapter.getResId("dcn_full_screen_activity", "style");
    }

    public static final class xml {
        public static final int dcn_fileprovider_paths = ActivityAdapter.getResId("dcn_fileprovider_paths", "xml");
        public static final int network_security_config = ActivityAdapter.getResId("network_security_config", "xml");
    }
}
