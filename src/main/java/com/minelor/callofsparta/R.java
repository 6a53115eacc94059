package com.minelor.callofsparta;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher = 2131165389;
        public static int icon = 2131165393;
    }

    public static final class id {
        private id() {}

        public static int approveCellular = 2131230948;
        public static int bt = 2131230961;
        public static int buttonRow = 2131230964;
        public static int cancelButton = 2131230965;
        public static int downloaderDashboard = 2131231006;
        public static int getui_big_bigtext_defaultView = 2131231022;
        public static int getui_big_bigview_defaultView = 2131231023;
        public static int getui_big_defaultView = 2131231024;
        public static int getui_big_default_Content = 2131231025;
        public static int getui_big_imageView_headsup = 2131231026;
        public static int getui_big_imageView_headsup2 = 2131231027;
        public static int getui_big_notification = 2131231028;
        public static int getui_big_notification_content = 2131231029;
        public static int getui_big_notification_date = 2131231030;
        public static int getui_big_notification_icon = 2131231031;
        public static int getui_big_notification_icon2 = 2131231032;
        public static int getui_big_notification_title = 2131231033;
        public static int getui_big_notification_title_center = 2131231034;
        public static int getui_big_text_headsup = 2131231035;
        public static int getui_bigview_banner = 2131231036;
        public static int getui_bigview_expanded = 2131231037;
        public static int getui_headsup_banner = 2131231038;
        public static int getui_icon_headsup = 2131231039;
        public static int getui_message_headsup = 2131231040;
        public static int getui_notification_L = 2131231041;
        public static int getui_notification_L_context = 2131231042;
        public static int getui_notification_L_icon = 2131231043;
        public static int getui_notification_L_line1 = 2131231044;
        public static int getui_notification_L_line2 = 2131231045;
        public static int getui_notification_L_line3 = 2131231046;
        public static int getui_notification_L_right_icon = 2131231047;
        public static int getui_notification_L_time = 2131231048;
        public static int getui_notification__style2_title = 2131231049;
        public static int getui_notification_bg = 2131231050;
        public static int getui_notification_date = 2131231051;
        public static int getui_notification_download_L = 2131231052;
        public static int getui_notification_download_content = 2131231053;
        public static int getui_notification_download_content_L = 2131231054;
        public static int getui_notification_download_info_L = 2131231055;
        public static int getui_notification_download_progressBar_L = 2131231056;
        public static int getui_notification_download_progressbar = 2131231057;
        public static int getui_notification_download_title_L = 2131231058;
        public static int getui_notification_headsup = 2131231059;
        public static int getui_notification_icon = 2131231060;
        public static int getui_notification_icon2 = 2131231061;
        public static int getui_notification_l_layout = 2131231062;
        public static int getui_notification_style1 = 2131231063;
        public static int getui_notification_style1_content = 2131231064;
        public static int getui_notification_style1_title = 2131231065;
        public static int getui_notification_style2 = 2131231066;
        public static int getui_notification_style3 = 2131231067;
        public static int getui_notification_style3_content = 2131231068;
        public static int getui_notification_style4 = 2131231069;
        public static int getui_notification_title_L = 2131231070;
        public static int getui_root_view = 2131231071;
        public static int getui_time_headsup = 2131231072;
        public static int getui_title_headsup = 2131231073;
        public static int pauseButton = 2131231122;
        public static int progressAsFraction = 2131231124;
        public static int progressAsPercentage = 2131231125;
        public static int progressAverageSpeed = 2131231126;
        public static int progressBar = 2131231127;
        public static int progressTimeRemaining = 2131231128;
        public static int result = 2131231135;
        public static int resumeOverCellular = 2131231136;
        public static int statusText = 2131231179;
        public static int textPausedParagraph1 = 2131231195;
        public static int textPausedParagraph2 = 2131231196;
        public static int tv = 2131231223;
        public static int tv2 = 2131231224;
        public static int tv3 = 2131231225;
        public static int wifiSettingsButton = 2131231239;
    }

    public static final class layout {
        private layout() {}

        public static int download_view = 2131427395;
        public static int getui_notification = 2131427396;
        public static int main = 2131427397;
    }

    public static final class raw {
        private raw() {}

        public static int keep = 2131492864;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131558462;
        public static int com_twitter_sdk_android_CONSUMER_KEY = 2131558467;
        public static int com_twitter_sdk_android_CONSUMER_SECRET = 2131558468;
        public static int default_web_client_id = 2131558511;
        public static int facebook_app_id = 2131558514;
        public static int facebook_client_token = 2131558515;
        public static int firebase_database_url = 2131558520;
        public static int gcm_defaultSenderId = 2131558521;
        public static int google_api_key = 2131558522;
        public static int google_app_id = 2131558523;
        public static int google_crash_reporting_api_key = 2131558524;
        public static int google_storage_bucket = 2131558525;
        public static int project_id = 2131558537;
        public static int text_button_cancel = 2131558558;
        public static int text_button_cancel_verify = 2131558559;
        public static int text_button_pause = 2131558560;
        public static int text_button_resume = 2131558561;
        public static int text_button_resume_cellular = 2131558562;
        public static int text_button_wifi_settings = 2131558563;
        public static int text_paused_cellular = 2131558564;
        public static int text_paused_cellular_2 = 2131558565;
        public static int text_validation_complete = 2131558566;
        public static int text_validation_failed = 2131558567;
        public static int text_verifying_download = 2131558568;
    }

}
