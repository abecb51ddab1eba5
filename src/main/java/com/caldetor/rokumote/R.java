package com.caldetor.rokumote;

public final class R {

    public static final class style {
    	public static final int Theme_IAPTheme = 0x7F070000;
        public static final int pad = 0x7F070001;
        public static final int remote_button = 0x7F070002;
        public static final int remote_button_large = 0x7F070003;
        public static final int row = 0x7F070004;
    }
    
    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f010000, 0x7f010001, 0x7f010002 };

        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;

        public static final int[] LoadingImageView = {
            0x7f010003, 0x7f010004, 0x7f010005
        };

        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public static final int[] SignInButton = {
            0x7f010006, 0x7f010007, 0x7f010008
        };

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;

        public static final int SignInButton_scopeUris = 2;
    }
    
    public static final class menu {
        public static final int menu = 0x7f080000;
    }
    
    public static final class layout {
        public static final int main = 0x7f030000;
        public static final int player_item = 0x7f030001;
    }
    
    public static final class string {
        public static final int DownArrow = 0x7f04001b;
        public static final int LeftArrow = 0x7f04001c;
        public static final int RightArrow = 0x7f04001d;
        public static final int Search = 0x7f04001e;
        public static final int UpArrow = 0x7f04001f;
        public static final int accept = 0x7f040000;
        public static final int ad_unit = 0x7f040020;
        public static final int app_id = 0x7f040021;
        public static final int app_name = 0x7f040022;
        public static final int common_google_play_services_enable_button = 0x7f040001;
        public static final int common_google_play_services_enable_text = 0x7f040002;
        public static final int common_google_play_services_enable_title = 0x7f040003;
        public static final int common_google_play_services_install_button = 0x7f040004;
        public static final int common_google_play_services_install_text = 0x7f040005;
        public static final int common_google_play_services_install_title = 0x7f040006;
        public static final int common_google_play_services_notification_ticker = 0x7f040007;
        public static final int common_google_play_services_unknown_issue = 0x7f040008;
        public static final int common_google_play_services_unsupported_text = 0x7f040009;
        public static final int common_google_play_services_update_button = 0x7f04000a;
        public static final int common_google_play_services_update_text = 0x7f04000b;
        public static final int common_google_play_services_update_title = 0x7f04000c;
        public static final int common_google_play_services_updating_text = 0x7f04000d;
        public static final int common_google_play_services_wear_update_text = 0x7f04000e;
        public static final int common_open_on_phone = 0x7f04000f;
        public static final int common_signin_button_text = 0x7f040010;
        public static final int common_signin_button_text_long = 0x7f040011;
        public static final int create_calendar_message = 0x7f040012;
        public static final int create_calendar_title = 0x7f040013;
        public static final int debug_menu_ad_information = 0x7f040014;
        public static final int debug_menu_creative_preview = 0x7f040015;
        public static final int debug_menu_title = 0x7f040016;
        public static final int debug_menu_troubleshooting = 0x7f040017;
        public static final int decline = 0x7f040018;
        public static final int dump_default = 0x7f040023;
        public static final int scan = 0x7f040024;
        public static final int store_picture_message = 0x7f040019;
        public static final int store_picture_title = 0x7f04001a;
        public static final int wifi_error = 0x7f040025;
    }
    
    public static final class id {
        public static final int Back = 0x7f09000a;
        public static final int Home = 0x7f09000c;
        public static final int Left = 0x7f09000d;
        public static final int Right = 0x7f09000f;
        public static final int Up = 0x7f09000b;
        public static final int Down = 0x7f090011;
        public static final int Info = 0x7f090012;
        public static final int Rew = 0x7f090013;
        public static final int Play = 0x7f090014;
        public static final int Fwd = 0x7f090015;
        public static final int icon_only = 0x7f090003;
        public static final int wide = 0x7f090005;
        public static final int light = 0x7f090008;
        public static final int Select = 0x7f09000e;
        public static final int InstantReplay = 0x7f090010;
        public static final int Main = 0x7f090009;
        public static final int adjust_height = 0x7f090000;
        public static final int auto = 0x7f090006;
        public static final int player_more_info = 0x7f09001a;
        public static final int player_name = 0x7f090019;
        public static final int dump_box = 0x7f090017;
        public static final int dump = 0x7f090018;
        public static final int menu_scan = 0x7f09001b;
        public static final int adjust_width = 0x7f090001;
        public static final int dark = 0x7f090007;
        public static final int none = 0x7f090002;
        public static final int standard = 0x7f090004;
        
        public static final int menu_manual = 0x7f09001c;
        public static final int menu_statusbar = 0x7f09001d;
        public static final int menu_channels = 0x7f09001e;
        public static final int menu_text = 0x7f09001f;
        public static final int ad = 0x7f090016;
        public static final int menu_search = 0x7f090020;
    }
    
    public static final class drawable {
        public static final int back = 0x7f020000;
        public static final int channels = 0x7f020009;
        public static final int bg_down = 0x7f020001;
        public static final int bg_lit = 0x7f020002;
        public static final int bg_normal = 0x7f020003;
        public static final int button = 0x7f020004;
        public static final int button_down = 0x7f020005;
        public static final int button_fore = 0x7f020006;
        public static final int button_lit = 0x7f020007;
        public static final int button_normal = 0x7f020008;
        public static final int common_full_open_on_phone = 0x7f02000a;
        public static final int common_google_signin_btn_icon_dark = 0x7f02000b;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f02000c;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f02000d;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f02000e;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f02000f;
        public static final int common_google_signin_btn_icon_light = 0x7f020010;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020011;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020012;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020013;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f020014;
        public static final int common_google_signin_btn_text_dark = 0x7f020015;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020016;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020017;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020018;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020019;
        public static final int common_google_signin_btn_text_light = 0x7f02001a;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f02001b;
        public static final int common_google_signin_btn_text_light_focused = 0x7f02001c;
        public static final int common_google_signin_btn_text_light_normal = 0x7f02001d;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f02001e;
        public static final int down = 0x7f02001f;
        public static final int fwd = 0x7f020020;
        public static final int home = 0x7f020021;
        public static final int icon = 0x7f020026;
        public static final int info = 0x7f020027;
        public static final int left = 0x7f020028;
        public static final int ok = 0x7f020029;
        public static final int play = 0x7f02002a;
        public static final int replay = 0x7f02002b;
        public static final int rewind = 0x7f02002c;
        public static final int type = 0x7f02002e;
        public static final int right = 0x7f02002d;
        public static final int up = 0x7f02002f;
        public static final int ic_menu_database = 0x7f020023;
        public static final int ic_menu_flash = 0x7f020024;
        public static final int ic_menu_goto = 0x7f020025;
        public static final int ic_menu_compose = 0x7f020022;
    }
    
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f050008;
        public static final int common_google_signin_btn_text_dark_default = 0x7f050000;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f050001;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f050002;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f050003;
        public static final int common_google_signin_btn_text_light = 0x7f050009;
        public static final int common_google_signin_btn_text_light_default = 0x7f050004;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f050005;
        public static final int common_google_signin_btn_text_light_focused = 0x7f050006;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f050007;
    }
    
    public static final class integer {
        public static final int google_play_services_version = 0x7f060000;
    }
    
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int buttonSize = 0x7f010006;
        public static final int circleCrop = 0x7f010005;
        public static final int colorScheme = 0x7f010007;
        public static final int imageAspectRatio = 0x7f010004;
        public static final int imageAspectRatioAdjust = 0x7f010003;
        public static final int scopeUris = 0x7f010008;
    }
}
