package cpp.smartapp.promote.dj3d;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int colorAccent = 0x7f050000;
        public static final int colorPrimary = 0x7f050001;
        public static final int colorPrimaryDark = 0x7f050002;
    }
    public static final class drawable {
        public static final int ad_mark = 0x7f020000;
        public static final int background_round = 0x7f020001;
        public static final int background_round_children = 0x7f020002;
        public static final int background_round_exit_ads_children = 0x7f020003;
        public static final int bg_boder_ad_spl_button_circle = 0x7f020004;
        public static final int bg_rounded_corner = 0x7f020005;
        public static final int bg_splash_more_more = 0x7f020006;
        public static final int cc1 = 0x7f020007;
        public static final int cc2 = 0x7f020008;
        public static final int ic_logo_ad = 0x7f020009;
        public static final int ic_splash = 0x7f02000a;
        public static final int install = 0x7f02000b;
        public static final int intro1 = 0x7f02000c;
        public static final int intro2 = 0x7f02000d;
        public static final int intro3 = 0x7f02000e;
        public static final int splash_ad_skip_button_selector = 0x7f02000f;
    }
    public static final class id {
        public static final int ad_choices_container = 0x7f07000b;
        public static final int btn_action_call = 0x7f070010;
        public static final int btn_exit_ads = 0x7f07000a;
        public static final int btn_skip = 0x7f07000d;
        public static final int icon_ads = 0x7f070016;
        public static final int imv_cover = 0x7f070013;
        public static final int imv_intro = 0x7f07001a;
        public static final int line_1 = 0x7f070002;
        public static final int line_2 = 0x7f070003;
        public static final int line_3 = 0x7f070004;
        public static final int ll_layout = 0x7f07000e;
        public static final int ll_native_content_exit = 0x7f070005;
        public static final int logo_ads = 0x7f070019;
        public static final int native_ad_body_exit = 0x7f070008;
        public static final int native_ad_call_to_action_exit = 0x7f070009;
        public static final int native_ad_media = 0x7f070012;
        public static final int native_ad_media_exit = 0x7f070006;
        public static final int native_ad_social_context_exit = 0x7f070007;
        public static final int ok_intro = 0x7f07001b;
        public static final int pageIndicatorView = 0x7f070001;
        public static final int rlt_icon = 0x7f070015;
        public static final int rlt_icon_and_title_ads = 0x7f070014;
        public static final int rlt_layout_visi = 0x7f070011;
        public static final int rlt_native_ad_media = 0x7f07000f;
        public static final int rlt_total = 0x7f07000c;
        public static final int txt_shortdes = 0x7f070018;
        public static final int txt_title_name_app = 0x7f070017;
        public static final int vpg_intro = 0x7f070000;
    }
    public static final class layout {
        public static final int activity_splash_custom_more_app = 0x7f040000;
        public static final int activity_test = 0x7f040001;
        public static final int dialog_exitads_layout_exit_app = 0x7f040002;
        public static final int include_splash_more_app_ads = 0x7f040003;
        public static final int vpg_item_intro_more_app = 0x7f040004;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
        public static final int ic_launcher_round = 0x7f030001;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int hello_blank_fragment = 0x7f060001;
    }
}
