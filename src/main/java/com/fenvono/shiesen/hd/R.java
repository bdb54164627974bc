package com.fenvono.shiesen.hd;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int dialog_layout_border=0x7f020000;
        public static final int empty=0x7f020001;
        public static final int fortumo_button=0x7f020002;
        public static final int frame_layout_shape=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int layout_border=0x7f020005;
        public static final int paypal_button=0x7f020006;
        public static final int rlh_logo_small=0x7f020007;
    }
    public static final class id {
        public static final int cancelButton=0x7f060005;
        public static final int imageButtonFortumo=0x7f060007;
        public static final int imageButtonPaypal=0x7f060006;
        public static final int layout_main=0x7f060003;
        public static final int loading_indicator=0x7f060002;
        public static final int menu_main_download_again=0x7f06000a;
        public static final int screen=0x7f060000;
        public static final int textView1=0x7f060004;
        public static final int textView2=0x7f060008;
        public static final int textViewPayment=0x7f060009;
        public static final int title_text=0x7f060001;
    }
    public static final class layout {
        public static final int downloader_title=0x7f030000;
        public static final int main=0x7f030001;
        public static final int payment_dialog=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int confirm_payment=0x7f040012;
        public static final int download_activity_cancel=0x7f040004;
        public static final int download_activity_download_stopped=0x7f04000d;
        public static final int download_activity_download_stopped_reason_1=0x7f04000e;
        public static final int download_activity_download_stopped_reason_2=0x7f04000f;
        public static final int download_activity_progress=0x7f040005;
        public static final int download_activity_quit=0x7f040011;
        public static final int download_activity_retry=0x7f040010;
        public static final int download_activity_time_remaining=0x7f040007;
        public static final int download_activity_time_remaining_days=0x7f04000c;
        public static final int download_activity_time_remaining_hours=0x7f04000b;
        public static final int download_activity_time_remaining_minutes=0x7f040009;
        public static final int download_activity_time_remaining_seconds=0x7f04000a;
        public static final int download_activity_time_remaining_unknown=0x7f040008;
        public static final int download_activity_title=0x7f040003;
        public static final int download_activity_verifying=0x7f040006;
        public static final int download_again=0x7f040002;
        public static final int load_resources_copy_file_error_message=0x7f040018;
        public static final int load_resources_copy_file_error_title=0x7f040017;
        public static final int load_resources_create_directory_error_message=0x7f040016;
        public static final int load_resources_create_directory_error_title=0x7f040015;
        public static final int load_resources_first_time_message=0x7f040014;
        public static final int load_resources_first_time_title=0x7f040013;
        public static final int success=0x7f040001;
    }
}
