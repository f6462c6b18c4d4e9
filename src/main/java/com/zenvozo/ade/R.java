package com.zenvozo.ade;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int act_slide_in_left = 2130771980;
        public static int act_slide_in_right = 2130771981;
        public static int act_slide_out_left = 2130771982;
        public static int act_slide_out_right = 2130771983;
        public static int frg_slide_in_left = 2130772002;
        public static int frg_slide_in_right = 2130772003;
        public static int frg_slide_out_left = 2130772004;
        public static int frg_slide_out_right = 2130772005;

        private anim() {
        }
    }

    public static final class attr {
        public static int fillViewport = 2130969092;
        public static int hChildDivider = 2130969149;
        public static int hChildIndicator = 2130969150;
        public static int hChildIndicatorGravity = 2130969151;
        public static int hChildIndicatorPaddingLeft = 2130969152;
        public static int hChildIndicatorPaddingTop = 2130969153;
        public static int hDividerWidth = 2130969154;
        public static int hFooterDividersEnabled = 2130969155;
        public static int hGroupIndicator = 2130969156;
        public static int hHeaderDividersEnabled = 2130969157;
        public static int hIndentationEdge = 2130969158;
        public static int hIndicatorGravity = 2130969159;
        public static int hIndicatorPaddingLeft = 2130969160;
        public static int hIndicatorPaddingTop = 2130969161;
        public static int hListPreferredItemWidth = 2130969162;
        public static int hMeasureWithChild = 2130969163;
        public static int hOverScrollFooter = 2130969164;
        public static int hOverScrollHeader = 2130969165;
        public static int hStackFromRight = 2130969166;
        public static int hTranscriptMode = 2130969167;
        public static int listitem = 2130969373;
        public static int radiusCorner = 2130969629;
        public static int swipeable = 2130969773;

        private attr() {
        }
    }

    public static final class bool {
        public static int is_custom_toggle = 2131034116;

        private bool() {
        }
    }

    public static final class color {
        public static int color_accent = 2131099730;
        public static int divider_dark = 2131099820;
        public static int divider_light = 2131099821;
        public static int text_black = 2131100550;
        public static int text_black_soft_light = 2131100552;
        public static int text_white = 2131100566;

        private color() {
        }
    }

    public static final class dimen {
        public static int content_margin = 2131165320;
        public static int content_padding = 2131165321;
        public static int dialog_padding = 2131165374;
        public static int drawable_padding = 2131165380;
        public static int drawable_padding_twice = 2131165381;
        public static int font_size_m1 = 2131165400;
        public static int font_size_m2 = 2131165401;
        public static int font_size_m3 = 2131165402;
        public static int font_size_m4 = 2131165403;
        public static int font_size_m5 = 2131165404;
        public static int font_size_m6 = 2131165405;
        public static int font_size_m7 = 2131165406;
        public static int font_size_m8 = 2131165407;
        public static int font_size_m9 = 2131165408;
        public static int font_size_normal = 2131165409;
        public static int font_size_p1 = 2131165410;
        public static int font_size_p10 = 2131165411;
        public static int font_size_p11 = 2131165412;
        public static int font_size_p12 = 2131165413;
        public static int font_size_p13 = 2131165414;
        public static int font_size_p14 = 2131165415;
        public static int font_size_p15 = 2131165416;
        public static int font_size_p16 = 2131165417;
        public static int font_size_p2 = 2131165418;
        public static int font_size_p3 = 2131165419;
        public static int font_size_p4 = 2131165420;
        public static int font_size_p5 = 2131165421;
        public static int font_size_p6 = 2131165422;
        public static int font_size_p7 = 2131165423;
        public static int font_size_p8 = 2131165424;
        public static int font_size_p9 = 2131165425;
        public static int progress_bar_large_w_h = 2131166211;
        public static int progress_bar_small_w_h = 2131166212;
        public static int progress_bar_w_h = 2131166213;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int img_drawer_shadow_left = 2131230961;
        public static int img_drawer_shadow_right = 2131230962;
        public static int sel_transparent = 2131231094;

        private drawable() {
        }
    }

    public static final class id {
        public static int alwaysScroll = 2131296470;
        public static int disabled = 2131296605;
        public static int normal = 2131297181;

        private id() {
        }
    }

    public static final class integer {
        public static int code_input_output_exception = 2131361801;
        public static int duration = 2131361807;
        public static int vibrate_level = 2131361876;

        private integer() {
        }
    }

    public static final class string {
        public static int act_photo_date_format = 2131886150;
        public static int act_photo_name_format = 2131886151;
        public static int header_attention = 2131886490;
        public static int header_sorry = 2131886510;
        public static int hint_edit_text_search = 2131886513;
        public static int msg_app_requires_phone_calls_permission = 2131886625;
        public static int msg_attachment_downloading = 2131886628;
        public static int msg_canceling = 2131886637;
        public static int msg_connecting = 2131886656;
        public static int msg_device_does_not_support_phone_call = 2131886669;
        public static int msg_failed_open_file = 2131886688;
        public static int msg_failed_open_site = 2131886690;
        public static int msg_file_not_found = 2131886698;
        public static int msg_loading = 2131886716;
        public static int msg_no_storage_permission = 2131886735;
        public static int msg_not_found_email_application = 2131886737;
        public static int msg_operation_exception = 2131886746;
        public static int msg_operation_exception_code = 2131886747;
        public static int msg_saving = 2131886764;
        public static int msg_searching = 2131886765;
        public static int zero_percent = 2131886976;

        private string() {
        }
    }

    public static final class style {
        public static int button = 2131952816;
        public static int button_double_line = 2131952817;
        public static int button_single_line = 2131952818;
        public static int button_transparent = 2131952819;
        public static int button_transparent_double_line = 2131952820;
        public static int button_transparent_single_line = 2131952821;
        public static int edit_text = 2131952826;
        public static int edit_text_multiline = 2131952828;
        public static int edit_text_search = 2131952829;
        public static int h_list_view = 2131952837;
        public static int h_list_view_divider_dark = 2131952838;
        public static int h_list_view_divider_dark_no_selector = 2131952839;
        public static int h_list_view_divider_light = 2131952840;
        public static int h_list_view_divider_light_no_selector = 2131952841;
        public static int h_list_view_no_divider = 2131952842;
        public static int h_list_view_no_divider_no_selector = 2131952843;
        public static int h_list_view_no_selector = 2131952844;
        public static int image_button = 2131952845;
        public static int image_button_clear_focus = 2131952848;
        public static int image_view = 2131952850;
        public static int image_view_clear_focus = 2131952851;
        public static int image_view_clear_focus_unclickable = 2131952852;
        public static int list_view = 2131952857;
        public static int list_view_divider_dark = 2131952858;
        public static int list_view_divider_dark_no_selector = 2131952859;
        public static int list_view_divider_light = 2131952860;
        public static int list_view_divider_light_no_selector = 2131952861;
        public static int list_view_no_divider = 2131952862;
        public static int list_view_no_divider_no_selector = 2131952863;
        public static int list_view_no_selector = 2131952864;
        public static int progress_bar = 2131952865;
        public static int progress_bar_large = 2131952866;
        public static int progress_bar_small = 2131952867;
        public static int spinner = 2131952876;
        public static int spinner_divider_dark = 2131952877;
        public static int spinner_divider_light = 2131952878;
        public static int spinner_no_divider = 2131952879;
        public static int text_view = 2131952882;
        public static int text_view_double_line = 2131952884;
        public static int text_view_single_line = 2131952890;
        public static int web_view = 2131952903;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] HAbsListView = {16843003, 16843004, 16843006, 16843009, 16843051, 16843313, 2130969158, 2130969166, 2130969167};
        public static int HAbsListView_android_cacheColorHint = 3;
        public static int HAbsListView_android_choiceMode = 4;
        public static int HAbsListView_android_drawSelectorOnTop = 1;
        public static int HAbsListView_android_listSelector = 0;
        public static int HAbsListView_android_scrollingCache = 2;
        public static int HAbsListView_android_smoothScrollbar = 5;
        public static int HAbsListView_hIndentationEdge = 6;
        public static int HAbsListView_hStackFromRight = 7;
        public static int HAbsListView_hTranscriptMode = 8;
        public static int[] HExpandableListView = {2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969156, 2130969159, 2130969160, 2130969161};
        public static int HExpandableListView_hChildDivider = 0;
        public static int HExpandableListView_hChildIndicator = 1;
        public static int HExpandableListView_hChildIndicatorGravity = 2;
        public static int HExpandableListView_hChildIndicatorPaddingLeft = 3;
        public static int HExpandableListView_hChildIndicatorPaddingTop = 4;
        public static int HExpandableListView_hGroupIndicator = 5;
        public static int HExpandableListView_hIndicatorGravity = 6;
        public static int HExpandableListView_hIndicatorPaddingLeft = 7;
        public static int HExpandableListView_hIndicatorPaddingTop = 8;
        public static int[] HListView = {16842930, 16843049, 2130969154, 2130969155, 2130969157, 2130969163, 2130969164, 2130969165, 2130969373};
        public static int HListView_android_divider = 1;
        public static int HListView_android_entries = 0;
        public static int HListView_hDividerWidth = 2;
        public static int HListView_hFooterDividersEnabled = 3;
        public static int HListView_hHeaderDividersEnabled = 4;
        public static int HListView_hMeasureWithChild = 5;
        public static int HListView_hOverScrollFooter = 6;
        public static int HListView_hOverScrollHeader = 7;
        public static int HListView_listitem = 8;
        public static int[] ImageView = {2130969629};
        public static int ImageView_radiusCorner = 0;
        public static int[] ListView = {2130969092, 2130969373};
        public static int ListView_fillViewport = 0;
        public static int ListView_listitem = 1;
        public static int[] ViewPager = {2130969773};
        public static int ViewPager_swipeable = 0;

        private styleable() {
        }
    }
}
