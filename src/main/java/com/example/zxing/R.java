package com.example.zxing;

public final class R {

    public static final class id {
        public static final int preview_view = 2131689652;
        public static final int result_view = 2131689653;
        public static final int viewfinder_view = 2131689654;
        public static final int decode = 2131689478;
        public static final int decode_failed = 2131689479;
        public static final int decode_succeeded = 2131689480;
        public static final int launch_product_query = 2131689484;
        public static final int quit = 2131689495;
        public static final int restart_preview = 2131689497;
        public static final int return_scan_result = 2131689498;
        public static final int content = 2131689655;

        public static final int title_return_btn = 2131689650;
        public static final int title_bar_parent = 2131689649;
        public static final int title_center_txt = 2131689651;
    }

    public static final class xml {
        public static final int preferences = 2131099649;
    }
    public static final class array {
        public static final int country_codes = 2131558400;
        public static final int preferences_front_light_options = 2131558401;
        public static final int preferences_front_light_values = 2131558402;
    }
    public static final class raw {
        /**
         * Sound resource played when barcodes are decoded.
         */
        public static final int beep = 2131165184;
    }

    public static final class layout {
        public static final int capture = 2130968607;
    }

    public static final class string {
        public static final int app_name = 2131230740;
        public static final int app_picker_name = 2131230741;
        public static final int bookmark_picker_name = 2131230744;
        public static final int button_add_calendar = 2131230745;
        /**
         * Button caption to invoke the "add to contacts" intent
         */
        public static final int button_add_contact = 2131230746;
        public static final int button_book_search = 2131230747;
        public static final int button_cancel = 2131230748;
        public static final int button_custom_product_search = 2131230749;
        /**
         * Button caption to invoke the "call a phone number" intent
         */
        public static final int button_dial = 2131230750;
        public static final int button_email = 2131230751;
        /**
         * Button caption to invoke a "get driving directions" intent
         */
        public static final int button_get_directions = 2131230752;
        /**
         * Button title to send a message via MMS
         */
        public static final int button_mms = 2131230753;
        /**
         * Generic OK button
         */
        public static final int button_ok = 2131230754;
        /**
         * Button caption to open a URL in a browser
         */
        public static final int button_open_browser = 2131230755;
        /**
         * Button caption to invoke a product search
         */
        public static final int button_product_search = 2131230756;
        /**
         * Button caption to search the web for book contents
         */
        public static final int button_search_book_contents = 2131230757;
        public static final int button_share_app = 2131230758;
        public static final int button_share_bookmark = 2131230759;
        public static final int button_share_by_email = 2131230760;
        public static final int button_share_by_sms = 2131230761;
        public static final int button_share_clipboard = 2131230762;
        public static final int button_share_contact = 2131230763;
        /**
         * Button caption to invoke a "show map location" intent
         */
        public static final int button_show_map = 2131230764;
        /**
         * Button title to send a message via SMS
         */
        public static final int button_sms = 2131230765;
        public static final int button_web_search = 2131230766;
        public static final int button_wifi = 2131230767;
        public static final int connect_download_1 = 2131230797;
        public static final int contents_contact = 2131230798;
        public static final int contents_email = 2131230799;
        public static final int contents_location = 2131230800;
        public static final int contents_phone = 2131230801;
        public static final int contents_sms = 2131230802;
        public static final int contents_text = 2131230803;
        public static final int history_clear_one_history_text = 2131230817;
        public static final int history_clear_text = 2131230818;
        public static final int history_email_title = 2131230819;
        public static final int history_empty = 2131230820;
        public static final int history_empty_detail = 2131230821;
        public static final int history_send = 2131230822;
        public static final int history_title = 2131230823;
        /**
         * Format MeCard contact in QR Code
         */
        public static final int menu_encode_mecard = 2131230830;
        /**
         * Format VCard contact in QR Code
         */
        public static final int menu_encode_vcard = 2131230831;
        public static final int menu_help = 2131230832;
        public static final int menu_history = 2131230833;
        /**
         * Menu item to launch settings
         */
        public static final int menu_settings = 2131230834;
        /**
         * Menu item to share text, such as a URL
         */
        public static final int menu_share = 2131230835;
        public static final int msg_bulk_mode_scanned = 2131230837;
        public static final int msg_camera_framework_bug = 2131230838;
        public static final int msg_default_format = 2131230839;
        public static final int msg_default_meta = 2131230840;
        /**
         * Title of the email or SMS sent after scanning a barcode using the barcode scanner
         */
        public static final int msg_default_mms_subject = 2131230841;
        public static final int msg_default_status = 2131230842;
        public static final int msg_default_time = 2131230843;
        public static final int msg_default_type = 2131230844;
        public static final int msg_encode_contents_failed = 2131230845;
        public static final int msg_error = 2131230846;
        public static final int msg_google_books = 2131230847;
        public static final int msg_google_product = 2131230848;
        public static final int msg_intent_failed = 2131230849;
        public static final int msg_invalid_value = 2131230850;
        public static final int msg_redirect = 2131230851;
        public static final int msg_sbc_book_not_searchable = 2131230852;
        public static final int msg_sbc_failed = 2131230853;
        public static final int msg_sbc_no_page_returned = 2131230854;
        public static final int msg_sbc_page = 2131230855;
        public static final int msg_sbc_results = 2131230856;
        public static final int msg_sbc_searching_book = 2131230857;
        public static final int msg_sbc_snippet_unavailable = 2131230858;
        public static final int msg_share_explanation = 2131230859;
        public static final int msg_share_text = 2131230860;
        public static final int msg_sure = 2131230861;
        /**
         * Instructions for unmounting the USB device
         */
        public static final int msg_unmount_usb = 2131230862;
        public static final int preferences_actions_title = 2131230870;
        public static final int preferences_auto_focus_title = 2131230871;
        public static final int preferences_auto_open_web_title = 2131230872;
        /**
         * Instructions for the preference to enable "bulk mode"
         */
        public static final int preferences_bulk_mode_summary = 2131230873;
        public static final int preferences_bulk_mode_title = 2131230874;
        /**
         * Title of the preference that controls whether or not to automatically copy the scanned
         * barcode contents to the clipboard
         */
        public static final int preferences_copy_to_clipboard_title = 2131230875;
        /**
         * Summary for preference to use a custom URL for doing a product search
         */
        public static final int preferences_custom_product_search_summary = 2131230876;
        /**
         * Title for preference to use a custom URL for doing a product search
         */
        public static final int preferences_custom_product_search_title = 2131230877;
        /**
         * Title of the preference that controls whether to show 1D barcodes formatted primarily for
         * industrial use
         */
        public static final int preferences_decode_1D_industrial_title = 2131230878;
        /**
         * Title of the preference that controls whether to show 1D barcodes that are formatted
         * primarily for retail use
         */
        public static final int preferences_decode_1D_product_title = 2131230879;
        /**
         * Title of preference to decode Aztec codes
         */
        public static final int preferences_decode_Aztec_title = 2131230880;
        /**
         * Title of preference to decode Data Matrix codes
         */
        public static final int preferences_decode_Data_Matrix_title = 2131230881;
        /**
         * Title of preference to decode PDF417 codes
         */
        public static final int preferences_decode_PDF417_title = 2131230882;
        public static final int preferences_decode_QR_title = 2131230883;
        /**
         * Title for preference category indicating there may be issues with the device
         */
        public static final int preferences_device_bug_workarounds_title = 2131230884;
        /**
         * Title for the preference to disable the barcode scene mode
         */
        public static final int preferences_disable_barcode_scene_mode_title = 2131230885;
        /**
         * Summary for the preference to disable continuous auto-focus
         */
        public static final int preferences_disable_continuous_focus_summary = 2131230886;
        /**
         * Title for the preference to disable continuous auto-focus
         */
        public static final int preferences_disable_continuous_focus_title = 2131230887;
        /**
         * Title for preference to disable auto-exposure
         */
        public static final int preferences_disable_exposure_title = 2131230888;
        /**
         * Title for preference to disable metering
         */
        public static final int preferences_disable_metering_title = 2131230889;
        public static final int preferences_front_light_auto = 2131230890;
        public static final int preferences_front_light_off = 2131230891;
        public static final int preferences_front_light_on = 2131230892;
        public static final int preferences_front_light_summary = 2131230893;
        public static final int preferences_front_light_title = 2131230894;
        /**
         * Title of the preference group that holds various general preferences
         */
        public static final int preferences_general_title = 2131230895;
        /**
         * Describes the user history feature
         */
        public static final int preferences_history_summary = 2131230896;
        public static final int preferences_history_title = 2131230897;
        /**
         * Summary for preference to enable invert scan
         */
        public static final int preferences_invert_scan_summary = 2131230898;
        /**
         * Title for preference to enable invert scan
         */
        public static final int preferences_invert_scan_title = 2131230899;
        public static final int preferences_name = 2131230900;
        /**
         * Title of the preference that controls the orientation of the barcode scanner activity
         */
        public static final int preferences_orientation_title = 2131230901;
        /**
         * Title of the preference that controls whether a "beep" is played upon decoding a barcode
         */
        public static final int preferences_play_beep_title = 2131230902;
        /**
         * Describes the remember duplicates feature
         */
        public static final int preferences_remember_duplicates_summary = 2131230903;
        /**
         * Title for the preference controlling behavior when the same barcode is re-scanned
         */
        public static final int preferences_remember_duplicates_title = 2131230904;
        public static final int preferences_result_title = 2131230905;
        /**
         * Title of the preference group that holds preferences that control various features applied
         * during barcode scanning
         */
        public static final int preferences_scanning_title = 2131230906;
        /**
         * Display name for the preference specifying the country in which to perform the product
         * search.
         */
        public static final int preferences_search_country = 2131230907;
        public static final int preferences_supplemental_summary = 2131230908;
        public static final int preferences_supplemental_title = 2131230909;
        /**
         * Title of the preference that controls whether to use vibration during certain scanning
         * activities
         */
        public static final int preferences_vibrate_title = 2131230910;
        public static final int result_address_book = 2131230935;
        /**
         * Label in a result for a calendar event
         */
        public static final int result_calendar = 2131230936;
        /**
         * Label in a result showing a URI with a single e-mail address
         */
        public static final int result_email_address = 2131230937;
        public static final int result_geo = 2131230938;
        public static final int result_isbn = 2131230939;
        public static final int result_product = 2131230940;
        /**
         * Label in a result showing a URI with a single SMS phone number
         */
        public static final int result_sms = 2131230941;
        /**
         * Label in a result showing a URI with a single telephone number
         */
        public static final int result_tel = 2131230942;
        public static final int result_text = 2131230943;
        public static final int result_uri = 2131230944;
        public static final int result_wifi = 2131230945;
        /**
         * Name of the "search book contents" source, as seen by the user
         */
        public static final int sbc_name = 2131230948;
        public static final int wifi_changing_network = 2131231004;
    }
    public static final class drawable {
        public static final int btn_login_delete = 2130837585;

        /**
         * 引导帮助图标
         */
        public static final int ic_capture_help = 2130837603;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296271;
        public static final int activity_vertical_margin = 2131296328;
        public static final int half_padding = 2131296460;
        public static final int standard_padding = 2131296572;
    }
    public static final class color {
        public static final int colorAccent = 2131623977;
        public static final int colorPrimary = 2131623978;
        public static final int colorPrimaryDark = 2131623979;

        public static final int contents_text = 2131623995;
        public static final int encode_view = 2131624003;
        public static final int possible_result_points = 2131624060;
        public static final int result_minor_text = 2131624073;
        public static final int result_points = 2131624074;
        public static final int result_text = 2131624075;
        public static final int result_view = 2131624076;
        public static final int status_text = 2131624089;
        public static final int transparent = 2131624109;
        public static final int viewfinder_laser = 2131624135;
        public static final int viewfinder_mask = 2131624136;

        public static final int white = 2131624137;
    }
}
