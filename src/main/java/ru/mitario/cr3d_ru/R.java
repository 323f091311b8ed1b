package ru.mitario.cr3d_ru;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 0x7f060023;
        public static int purple_200 = 0x7f06041d;
        public static int purple_500 = 0x7f06041e;
        public static int purple_700 = 0x7f06041f;
        public static int teal_200 = 0x7f06042d;
        public static int teal_700 = 0x7f06042e;
        public static int white = 0x7f060431;
    }

    public static final class drawable {
        private drawable() {}

        public static int splash_screen = 0x7f080144;
    }

    public static final class id {
        private id() {}

        public static int feedbackButtonCancel = 0x7f0a00d9;
        public static int feedbackButtonOk = 0x7f0a00da;
        public static int feedbackEditMail = 0x7f0a00db;
        public static int feedbackEditMessage = 0x7f0a00dc;
        public static int feedbackLabelMail = 0x7f0a00dd;
        public static int feedbackLabelMessage = 0x7f0a00de;
        public static int linkAccountButtonOk = 0x7f0a0128;
        public static int linkAccountEdit = 0x7f0a0129;
        public static int linkAccountLabel = 0x7f0a012a;
        public static int linkAccountLabelDesc = 0x7f0a012b;
        public static int regionsList = 0x7f0a01b2;
        public static int sample_text = 0x7f0a01bf;
        public static int scrollView = 0x7f0a01c8;
        public static int setNameButtonCancel = 0x7f0a01e5;
        public static int setNameButtonOk = 0x7f0a01e6;
        public static int setNameButtonsRow = 0x7f0a01e7;
        public static int setNameEditName = 0x7f0a01e8;
        public static int setNameLabelDesc = 0x7f0a01e9;
        public static int setNameLabelError = 0x7f0a01ea;
        public static int setNameLabelName = 0x7f0a01eb;
    }

    public static final class layout {
        private layout() {}

        public static int activity_choose_region = 0x7f0d001c;
        public static int activity_choose_region_item = 0x7f0d001d;
        public static int activity_feedback = 0x7f0d001e;
        public static int activity_link_account = 0x7f0d001f;
        public static int activity_main = 0x7f0d0020;
        public static int activity_set_name = 0x7f0d0022;
        public static int activity_splash_screen = 0x7f0d0023;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int icon = 0x7f0f0000;
    }

    public static final class string {
        private string() {}

        public static int application_name = 0x7f12001d;
        public static int choose_region_activity_name = 0x7f120027;
        public static int choose_region_title = 0x7f120028;
        public static int fb_page_url = 0x7f120036;
        public static int feedback_activity_name = 0x7f120037;
        public static int feedback_edit_email = 0x7f120038;
        public static int feedback_edit_message = 0x7f120039;
        public static int feedback_label_email = 0x7f12003a;
        public static int feedback_label_message = 0x7f12003b;
        public static int gps_highest_fame = 0x7f12003e;
        public static int layout_btn_cancel = 0x7f120049;
        public static int layout_btn_ok = 0x7f12004a;
        public static int link_account_activity_name = 0x7f12004b;
        public static int link_account_edit_code = 0x7f12004c;
        public static int link_account_edit_email = 0x7f12004d;
        public static int link_account_label_code = 0x7f12004e;
        public static int link_account_label_desc_code = 0x7f12004f;
        public static int link_account_label_desc_email = 0x7f120050;
        public static int link_account_label_email = 0x7f120051;
        public static int main_activity_name = 0x7f120061;
        public static int quit_dialog_message = 0x7f120111;
        public static int quit_dialog_negative = 0x7f120112;
        public static int quit_dialog_positive = 0x7f120113;
        public static int set_name_activity_name = 0x7f120125;
        public static int set_name_edit_name = 0x7f120126;
        public static int set_name_label_desc = 0x7f120127;
        public static int set_name_label_error = 0x7f120128;
        public static int set_name_label_name = 0x7f120129;
        public static int set_name_title = 0x7f12012a;
        public static int shader_error_dialog_button_quit = 0x7f12012b;
        public static int shader_error_dialog_message = 0x7f12012c;
        public static int shader_error_dialog_title = 0x7f12012d;
        public static int signin_failure = 0x7f12012e;
        public static int signin_other_error = 0x7f12012f;
    }

    public static final class style {
        private style() {}

        public static int AppThemeEmpty = 0x7f13000b;
        public static int Theme_MyApplication = 0x7f130269;
        public static int Theme_PerfectShift = 0x7f13026a;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150001;
        public static int file_paths = 0x7f150002;
    }
}
