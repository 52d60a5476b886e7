package com.fenlania.zombiesafari;

public final class R {

    public static final class drawable {
        public static int ic_notification = 2131165292;

        private drawable() {
        }
    }

    public static final class id {
        public static int approveCellular = 2131230785;
        public static int buttonRow = 2131230797;
        public static int cancelButton = 2131230798;
        public static int downloaderDashboard = 2131230817;
        public static int downloaderDashboard2 = 2131230818;
        public static int noCloudSyncButton = 2131230851;
        public static int pauseButton = 2131230861;
        public static int progressAsFraction = 2131230862;
        public static int progressAsPercentage = 2131230863;
        public static int progressAverageSpeed = 2131230864;
        public static int progressBar = 2131230865;
        public static int progressTimeRemaining = 2131230866;
        public static int resumeOverCellular = 2131230871;
        public static int statusText = 2131230902;
        public static int textPausedParagraph1 = 2131230922;
        public static int textPausedParagraph2 = 2131230923;
        public static int wifiSettingsButton = 2131230941;

        private id() {
        }
    }

    public static final class layout {
        public static int main = 2131361824;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131427328;
        public static int ic_launcher_background = 2131427329;
        public static int ic_launcher_foreground = 2131427330;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_id = 2131558441;
        public static int app_name = 2131558442;
        public static int app_share_file_provider = 2131558443;
        public static int text_button_cancel = 2131558491;
        public static int text_button_cancel_verify = 2131558492;
        public static int text_button_no_cloud_sync = 2131558493;
        public static int text_button_pause = 2131558494;
        public static int text_button_resume = 2131558495;
        public static int text_button_resume_cellular = 2131558496;
        public static int text_button_wifi_settings = 2131558497;
        public static int text_cloud_sync_on = 2131558498;
        public static int text_no_cloud_sync = 2131558499;
        public static int text_paused_cellular = 2131558500;
        public static int text_paused_cellular_2 = 2131558501;
        public static int text_validation_complete = 2131558502;
        public static int text_validation_failed = 2131558503;
        public static int text_verifying_download = 2131558504;

        private string() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131755009;

        private xml() {
        }
    }

    private R() {
    }
}
