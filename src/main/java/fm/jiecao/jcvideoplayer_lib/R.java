package fm.jiecao.jcvideoplayer_lib;

public final class R {
    public static final class drawable {
        public static final int jc_back = 2130837743;
        public static final int jc_backward_icon = 2130837744;
        public static final int jc_click_error_selector = 2130837745;
        public static final int jc_click_pause_selector = 2130837746;
        public static final int jc_click_play_selector = 2130837747;
        public static final int jc_dialog_progress = 2130837748;
        public static final int jc_dialog_progress_bg = 2130837749;
        public static final int jc_enlarge = 2130837750;
        public static final int jc_error_normal = 2130837751;
        public static final int jc_error_pressed = 2130837752;
        public static final int jc_forward_icon = 2130837753;
        public static final int jc_loading = 2130837754;
        public static final int jc_loading_bg = 2130837755;
        public static final int jc_pause_normal = 2130837756;
        public static final int jc_pause_pressed = 2130837757;
        public static final int jc_play_normal = 2130837758;
        public static final int jc_play_pressed = 2130837759;
        public static final int jc_progress = 2130837760;
        public static final int jc_seek_progress = 2130837761;
        public static final int jc_seek_thumb = 2130837762;
        public static final int jc_seek_thumb_normal = 2130837763;
        public static final int jc_seek_thumb_pressed = 2130837764;
        public static final int jc_shrink = 2130837765;
        public static final int jc_title_bg = 2130837766;
        public static final int jc_volume_icon = 2130837767;
        public static final int jc_volume_progress_bg = 2130837768;
    }

    public static final class id {
        public static final int back = 2131428204;
        public static final int bottom_progressbar = 2131428203;
        public static final int cover = 2131428201;
        public static final int current = 2131428194;
        public static final int duration_image_tip = 2131428205;
        public static final int duration_progressbar = 2131428208;
        public static final int fullscreen = 2131428197;
        public static final int layout_bottom = 2131428193;
        public static final int layout_top = 2131428198;
        public static final int loading = 2131428199;
        public static final int progress = 2131428195;
        public static final int start = 2131428200;
        public static final int surface_container = 2131428192;
        public static final int thumb = 2131428202;
        public static final int title = 2131427810;
        public static final int total = 2131428196;
        public static final int tv_current = 2131428206;
        public static final int tv_duration = 2131428207;
        public static final int volume_progressbar = 2131428209;
    }

    public static final class style {
        public static final int jc_popup_toast_anim = 2131099675;
        public static final int jc_style_dialog_progress = 2131099676;
        public static final int jc_vertical_progressBar = 2131099677;
    }

    public static final class layout {
        public static final int jc_layout_base = 2130903230;
        public static final int jc_layout_standard = 2130903231;
        public static final int jc_progress_dialog = 2130903232;
        public static final int jc_volume_dialog = 2130903233;
    }

    public static final class dimen {
        public static final int jc_progress_dialog_margin_top = 2131165210;
        public static final int jc_volume_dialog_margin_left = 2131165211;
    }

    public static final class string {
        public static final int no_url = 2131034142;
        public static final int tips_not_wifi = 2131034143;
        public static final int tips_not_wifi_cancel = 2131034144;
        public static final int tips_not_wifi_confirm = 2131034145;
    }
}
