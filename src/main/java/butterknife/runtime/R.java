package butterknife.runtime;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130968625;
        public static final int font = 2130969124;
        public static final int fontProviderAuthority = 2130969126;
        public static final int fontProviderCerts = 2130969127;
        public static final int fontProviderFetchStrategy = 2130969129;
        public static final int fontProviderFetchTimeout = 2130969130;
        public static final int fontProviderPackage = 2130969131;
        public static final int fontProviderQuery = 2130969132;
        public static final int fontStyle = 2130969134;
        public static final int fontVariationSettings = 2130969135;
        public static final int fontWeight = 2130969136;
        public static final int ttcIndex = 2130969922;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100456;
        public static final int notification_icon_bg_color = 2131100457;
        public static final int ripple_material_light = 2131100845;
        public static final int secondary_text_default_material_light = 2131100847;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165277;
        public static final int compat_button_inset_vertical_material = 2131165278;
        public static final int compat_button_padding_horizontal_material = 2131165279;
        public static final int compat_button_padding_vertical_material = 2131165280;
        public static final int compat_control_corner_material = 2131165281;
        public static final int compat_notification_large_icon_max_height = 2131165282;
        public static final int compat_notification_large_icon_max_width = 2131165283;
        public static final int notification_action_icon_size = 2131166034;
        public static final int notification_action_text_size = 2131166035;
        public static final int notification_big_circle_margin = 2131166036;
        public static final int notification_content_margin_start = 2131166037;
        public static final int notification_large_icon_height = 2131166038;
        public static final int notification_large_icon_width = 2131166039;
        public static final int notification_main_column_padding_top = 2131166040;
        public static final int notification_media_narrow_margin = 2131166041;
        public static final int notification_right_icon_size = 2131166042;
        public static final int notification_right_side_padding_top = 2131166043;
        public static final int notification_small_icon_background_padding = 2131166044;
        public static final int notification_small_icon_size_as_large = 2131166045;
        public static final int notification_subtext_size = 2131166046;
        public static final int notification_top_pad = 2131166047;
        public static final int notification_top_pad_large_text = 2131166048;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231092;
        public static final int notification_bg = 2131231093;
        public static final int notification_bg_low = 2131231094;
        public static final int notification_bg_low_normal = 2131231095;
        public static final int notification_bg_low_pressed = 2131231096;
        public static final int notification_bg_normal = 2131231097;
        public static final int notification_bg_normal_pressed = 2131231098;
        public static final int notification_icon_background = 2131231099;
        public static final int notification_template_icon_bg = 2131231101;
        public static final int notification_template_icon_low_bg = 2131231102;
        public static final int notification_tile_bg = 2131231103;
        public static final int notify_panel_notification_icon_bg = 2131231104;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296341;
        public static final int action_divider = 2131296343;
        public static final int action_image = 2131296345;
        public static final int action_text = 2131296361;
        public static final int actions = 2131296362;
        public static final int async = 2131296431;
        public static final int blocking = 2131296493;
        public static final int chronometer = 2131296628;
        public static final int forever = 2131296945;
        public static final int icon = 2131297022;
        public static final int icon_group = 2131297030;
        public static final int info = 2131297070;
        public static final int italic = 2131297120;
        public static final int line1 = 2131297403;
        public static final int line3 = 2131297404;
        public static final int normal = 2131297572;
        public static final int notification_background = 2131297581;
        public static final int notification_main_column = 2131297582;
        public static final int notification_main_column_container = 2131297583;
        public static final int right_icon = 2131297888;
        public static final int right_side = 2131297889;
        public static final int tag_transition_group = 2131298166;
        public static final int tag_unhandled_key_event_manager = 2131298167;
        public static final int tag_unhandled_key_listeners = 2131298168;
        public static final int text = 2131298183;
        public static final int text2 = 2131298184;
        public static final int time = 2131298262;
        public static final int title = 2131298266;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361871;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493271;
        public static final int notification_action_tombstone = 2131493272;
        public static final int notification_template_custom_big = 2131493279;
        public static final int notification_template_icon_group = 2131493280;
        public static final int notification_template_part_chronometer = 2131493284;
        public static final int notification_template_part_time = 2131493285;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131952876;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2132017655;
        public static final int TextAppearance_Compat_Notification_Info = 2132017656;
        public static final int TextAppearance_Compat_Notification_Line2 = 2132017658;
        public static final int TextAppearance_Compat_Notification_Time = 2132017661;
        public static final int TextAppearance_Compat_Notification_Title = 2132017663;
        public static final int Widget_Compat_NotificationActionContainer = 2132018037;
        public static final int Widget_Compat_NotificationActionText = 2132018038;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968625, 2130969243};
        public static final int[] FontFamily = new int[]{2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969124, 2130969134, 2130969135, 2130969136, 2130969922};
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};

        private styleable() {
        }
    }
}
