package plugin.tpnactivityindicator;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130837656;
        public static final int fontProviderAuthority = 2130837658;
        public static final int fontProviderCerts = 2130837659;
        public static final int fontProviderFetchStrategy = 2130837660;
        public static final int fontProviderFetchTimeout = 2130837661;
        public static final int fontProviderPackage = 2130837662;
        public static final int fontProviderQuery = 2130837663;
        public static final int fontStyle = 2130837664;
        public static final int fontWeight = 2130837666;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2130903040;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2130968705;
        public static final int notification_icon_bg_color = 2130968706;
        public static final int notification_material_background_media_default_color = 2130968707;
        public static final int primary_text_default_material_dark = 2130968712;
        public static final int ripple_material_light = 2130968717;
        public static final int secondary_text_default_material_dark = 2130968718;
        public static final int secondary_text_default_material_light = 2130968719;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131034210;
        public static final int compat_button_inset_vertical_material = 2131034211;
        public static final int compat_button_padding_horizontal_material = 2131034212;
        public static final int compat_button_padding_vertical_material = 2131034213;
        public static final int compat_control_corner_material = 2131034214;
        public static final int notification_action_icon_size = 2131034233;
        public static final int notification_action_text_size = 2131034234;
        public static final int notification_big_circle_margin = 2131034235;
        public static final int notification_content_margin_start = 2131034236;
        public static final int notification_large_icon_height = 2131034237;
        public static final int notification_large_icon_width = 2131034238;
        public static final int notification_main_column_padding_top = 2131034239;
        public static final int notification_media_narrow_margin = 2131034240;
        public static final int notification_right_icon_size = 2131034241;
        public static final int notification_right_side_padding_top = 2131034242;
        public static final int notification_small_icon_background_padding = 2131034243;
        public static final int notification_small_icon_size_as_large = 2131034244;
        public static final int notification_subtext_size = 2131034245;
        public static final int notification_top_pad = 2131034246;
        public static final int notification_top_pad_large_text = 2131034247;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131099865;
        public static final int notification_bg = 2131099866;
        public static final int notification_bg_low = 2131099867;
        public static final int notification_bg_low_normal = 2131099868;
        public static final int notification_bg_low_pressed = 2131099869;
        public static final int notification_bg_normal = 2131099870;
        public static final int notification_bg_normal_pressed = 2131099871;
        public static final int notification_icon_background = 2131099873;
        public static final int notification_template_icon_bg = 2131099874;
        public static final int notification_template_icon_low_bg = 2131099875;
        public static final int notification_tile_bg = 2131099876;
        public static final int notify_panel_notification_icon_bg = 2131099877;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 2131165190;
        public static final int action_container = 2131165198;
        public static final int action_divider = 2131165200;
        public static final int action_image = 2131165201;
        public static final int action_text = 2131165207;
        public static final int actions = 2131165208;
        public static final int async = 2131165217;
        public static final int blocking = 2131165221;
        public static final int cancel_action = 2131165231;
        public static final int chronometer = 2131165237;
        public static final int end_padder = 2131165263;
        public static final int forever = 2131165269;
        public static final int icon = 2131165273;
        public static final int icon_group = 2131165274;
        public static final int info = 2131165279;
        public static final int italic = 2131165281;
        public static final int line1 = 2131165286;
        public static final int line3 = 2131165287;
        public static final int media_actions = 2131165291;
        public static final int normal = 2131165407;
        public static final int notification_background = 2131165408;
        public static final int notification_main_column = 2131165409;
        public static final int notification_main_column_container = 2131165410;
        public static final int progressBar = 2131165414;
        public static final int right_icon = 2131165421;
        public static final int right_side = 2131165422;
        public static final int status_bar_latest_event_content = 2131165450;
        public static final int tag_transition_group = 2131165459;
        public static final int text = 2131165462;
        public static final int text2 = 2131165463;
        public static final int time = 2131165467;
        public static final int title = 2131165468;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131230722;
        public static final int status_bar_notification_info_maxnum = 2131230726;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131296318;
        public static final int notification_action_tombstone = 2131296319;
        public static final int notification_media_action = 2131296320;
        public static final int notification_media_cancel_action = 2131296321;
        public static final int notification_template_big_media = 2131296322;
        public static final int notification_template_big_media_custom = 2131296323;
        public static final int notification_template_big_media_narrow = 2131296324;
        public static final int notification_template_big_media_narrow_custom = 2131296325;
        public static final int notification_template_custom_big = 2131296326;
        public static final int notification_template_icon_group = 2131296327;
        public static final int notification_template_lines_media = 2131296328;
        public static final int notification_template_media = 2131296329;
        public static final int notification_template_media_custom = 2131296330;
        public static final int notification_template_part_chronometer = 2131296331;
        public static final int notification_template_part_time = 2131296332;
        public static final int progressbar_dialogue = 2131296333;
    }

    public static final class string {
        private string() {
        }

        public static final int default_channel_description = 2131427411;
        public static final int default_channel_id = 2131427412;
        public static final int default_channel_name = 2131427413;
        public static final int status_bar_notification_info_overflow = 2131427442;
    }

    public static final class style {
        private style() {
        }

        public static final int DialogueTheme = 2131493028;
        public static final int TextAppearance_Compat_Notification = 2131493119;
        public static final int TextAppearance_Compat_Notification_Info = 2131493120;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131493121;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493122;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493123;
        public static final int TextAppearance_Compat_Notification_Media = 2131493124;
        public static final int TextAppearance_Compat_Notification_Time = 2131493125;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131493126;
        public static final int TextAppearance_Compat_Notification_Title = 2131493127;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131493128;
        public static final int Widget_Compat_NotificationActionContainer = 2131493239;
        public static final int Widget_Compat_NotificationActionText = 2131493240;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = new int[]{2130837658, 2130837659, 2130837660, 2130837661, 2130837662, 2130837663};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130837656, 2130837664, 2130837665, 2130837666, 2130837807};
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
    }
}
