package com.zendesk.sdk.guide.providers;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 2130968634;
        public static int font = 2130969270;
        public static int fontProviderAuthority = 2130969272;
        public static int fontProviderCerts = 2130969273;
        public static int fontProviderFetchStrategy = 2130969275;
        public static int fontProviderFetchTimeout = 2130969276;
        public static int fontProviderPackage = 2130969277;
        public static int fontProviderQuery = 2130969278;
        public static int fontStyle = 2130969280;
        public static int fontVariationSettings = 2130969281;
        public static int fontWeight = 2130969282;
        public static int ttcIndex = 2130970281;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131100631;
        public static int notification_icon_bg_color = 2131100632;
        public static int ripple_material_light = 2131100654;
        public static int secondary_text_default_material_light = 2131100802;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165311;
        public static int compat_button_inset_vertical_material = 2131165312;
        public static int compat_button_padding_horizontal_material = 2131165313;
        public static int compat_button_padding_vertical_material = 2131165314;
        public static int compat_control_corner_material = 2131165315;
        public static int compat_notification_large_icon_max_height = 2131165316;
        public static int compat_notification_large_icon_max_width = 2131165317;
        public static int notification_action_icon_size = 2131166301;
        public static int notification_action_text_size = 2131166302;
        public static int notification_big_circle_margin = 2131166303;
        public static int notification_content_margin_start = 2131166304;
        public static int notification_large_icon_height = 2131166305;
        public static int notification_large_icon_width = 2131166306;
        public static int notification_main_column_padding_top = 2131166307;
        public static int notification_media_narrow_margin = 2131166308;
        public static int notification_right_icon_size = 2131166309;
        public static int notification_right_side_padding_top = 2131166310;
        public static int notification_small_icon_background_padding = 2131166311;
        public static int notification_small_icon_size_as_large = 2131166312;
        public static int notification_subtext_size = 2131166313;
        public static int notification_top_pad = 2131166314;
        public static int notification_top_pad_large_text = 2131166315;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131231403;
        public static int notification_bg = 2131231405;
        public static int notification_bg_low = 2131231406;
        public static int notification_bg_low_normal = 2131231407;
        public static int notification_bg_low_pressed = 2131231408;
        public static int notification_bg_normal = 2131231409;
        public static int notification_bg_normal_pressed = 2131231410;
        public static int notification_icon_background = 2131231411;
        public static int notification_template_icon_bg = 2131231413;
        public static int notification_template_icon_low_bg = 2131231414;
        public static int notification_tile_bg = 2131231415;
        public static int notify_panel_notification_icon_bg = 2131231416;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 2131361866;
        public static int action_divider = 2131361870;
        public static int action_image = 2131361875;
        public static int action_text = 2131361887;
        public static int actions = 2131361888;
        public static int async = 2131361972;
        public static int blocking = 2131362031;
        public static int chronometer = 2131362125;
        public static int forever = 2131362609;
        public static int icon = 2131362703;
        public static int icon_group = 2131362709;
        public static int info = 2131362736;
        public static int italic = 2131362759;
        public static int line1 = 2131362807;
        public static int line3 = 2131362808;
        public static int normal = 2131363012;
        public static int notification_background = 2131363014;
        public static int notification_main_column = 2131363015;
        public static int notification_main_column_container = 2131363016;
        public static int right_icon = 2131363350;
        public static int right_side = 2131363352;
        public static int tag_transition_group = 2131363605;
        public static int tag_unhandled_key_event_manager = 2131363606;
        public static int tag_unhandled_key_listeners = 2131363607;
        public static int text = 2131363621;
        public static int text2 = 2131363623;
        public static int time = 2131363647;
        public static int title = 2131363651;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131427406;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131558678;
        public static int notification_action_tombstone = 2131558679;
        public static int notification_template_custom_big = 2131558686;
        public static int notification_template_icon_group = 2131558687;
        public static int notification_template_part_chronometer = 2131558691;
        public static int notification_template_part_time = 2131558692;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131953474;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2132017923;
        public static int TextAppearance_Compat_Notification_Info = 2132017924;
        public static int TextAppearance_Compat_Notification_Line2 = 2132017926;
        public static int TextAppearance_Compat_Notification_Time = 2132017929;
        public static int TextAppearance_Compat_Notification_Title = 2132017931;
        public static int Widget_Compat_NotificationActionContainer = 2132018367;
        public static int Widget_Compat_NotificationActionText = 2132018368;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, R.attr.alpha, 2130969430};
        public static int[] FontFamily = {2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }

    public static final class xml {
        public static int zendesk_user_attachments = 2132213768;

        private xml() {
        }
    }
}
