/*
 * Groups integer resource identifiers for notification layouts into four nested holders:
 * dimensions, view ids, colours and layouts. Within each holder the values rise in the same order
 * as the field names sort alphabetically, and the layout values are consecutive. Most fields are
 * compile-time constants, but some get their value in static blocks. That difference matters to
 * readers, since Java copies only constants into the classes that use them.
 */
package com.music.hero;

/**
 * Resource ids used by the notification templates.
 */
public final class ResourceIds {
    public static final class Dimens {
        /**
         * Blank final: Java requires it to be assigned exactly once, which the static block does;
         * dropping that assignment is a compile error.
         */
        public static final int cancel_button_image_alpha;
        public static final int status_bar_notification_info_maxnum = 2131427338;

        static {
            // A value set in a static block is not a constant expression, so it cannot serve as a
            // switch case label and readers fetch it at run time instead of inlining it.
            cancel_button_image_alpha = 2131427332;
        }
    }

    /**
     * Five of these view ids are set in the static block rather than inline: action0,
     * cancel_action, end_padder, media_actions and status_bar_latest_event_content.
     */
    public static final class Ids {
        public static final int action0;
        public static final int action_container = 2131361813;
        public static final int action_divider = 2131361815;
        public static final int action_image = 2131361816;
        public static final int action_text = 2131361822;
        public static final int actions = 2131361823;
        public static final int async = 2131361867;
        public static final int blocking = 2131361883;
        public static final int cancel_action;
        public static final int chronometer = 2131361899;
        public static final int end_padder;
        public static final int forever = 2131361966;
        public static final int icon = 2131361979;
        public static final int icon_group = 2131361981;
        public static final int info = 2131361984;
        public static final int italic = 2131361988;
        public static final int line1 = 2131362054;
        public static final int line3 = 2131362055;
        public static final int media_actions;
        public static final int normal = 2131362123;
        public static final int notification_background = 2131362125;
        public static final int notification_main_column = 2131362126;
        public static final int notification_main_column_container = 2131362127;
        public static final int right_icon = 2131362176;
        public static final int right_side = 2131362177;
        public static final int status_bar_latest_event_content;
        public static final int tag_transition_group = 2131362245;
        public static final int text = 2131362246;
        public static final int text2 = 2131362247;
        public static final int time = 2131362270;
        public static final int title = 2131362274;

        static {
            // A change made here reaches every reader when the class next loads. A change to an
            // inline constant above reaches readers only once they are recompiled.
            action0 = 2131361805; // @+id/action0
            cancel_action = 2131361891; // @+id/cancel_action
            end_padder = 2131361953; // @+id/end_padder
            media_actions = 2131362098; // @+id/media_actions
            status_bar_latest_event_content = 2131362235; // @+id/status_bar_latest_event_content
        }
    }

    public static final class Colors {
        public static final int notification_action_color_filter = 2131099765; // @color/notification_action_color_filter
        public static final int notification_icon_bg_color = 2131099766; // @color/notification_icon_bg_color
        /**
         * The only colour field that is not a constant; its value is set in the static block
         * below.
         */
        public static final int notification_material_background_media_default_color;
        public static final int primary_text_default_material_dark = 2131099785; // @color/primary_text_default_material_dark
        public static final int ripple_material_light = 2131099790; // @color/ripple_material_light
        public static final int secondary_text_default_material_dark = 2131099792; // @color/secondary_text_default_material_dark
        public static final int secondary_text_default_material_light = 2131099793; // @color/secondary_text_default_material_light

        static {
            // For example, 2131099767 lies between notification_icon_bg_color at 2131099766 and
            // primary_text_default_material_dark at 2131099785, keeping the holder's ascending
            // order.
            notification_material_background_media_default_color = 2131099767; // @color/notification_material_background_media_default_color
        }
    }

    /**
     * Fifteen layout ids running one apart, from 2131492986 to 2131493000. Seven of them are set
     * in the static block.
     */
    public static final class Layouts {
        public static final int notification_action = 2131492986; // @layout/notification_action
        public static final int notification_action_tombstone = 2131492987; // @layout/notification_action_tombstone
        public static final int notification_media_action;
        public static final int notification_media_cancel_action = 2131492989; // @layout/notification_media_cancel_action
        public static final int notification_template_big_media;
        public static final int notification_template_big_media_custom;
        public static final int notification_template_big_media_narrow;
        public static final int notification_template_big_media_narrow_custom;
        public static final int notification_template_custom_big = 2131492994; // @layout/notification_template_custom_big
        public static final int notification_template_icon_group = 2131492995; // @layout/notification_template_icon_group
        public static final int notification_template_lines_media = 2131492996; // @layout/notification_template_lines_media
        public static final int notification_template_media;
        public static final int notification_template_media_custom;
        public static final int notification_template_part_chronometer = 2131492999; // @layout/notification_template_part_chronometer
        public static final int notification_template_part_time = 2131493000; // @layout/notification_template_part_time

        static {
            // The static values fill gaps in the inline run: 2131492988 sits between
            // notification_action_tombstone at 2131492987 and notification_media_cancel_action at
            // 2131492989.
            notification_media_action = 2131492988; // @layout/notification_media_action
            notification_template_big_media = 2131492990; // @layout/notification_template_big_media
            notification_template_big_media_custom = 2131492991; // @layout/notification_template_big_media_custom
            notification_template_big_media_narrow = 2131492992; // @layout/notification_template_big_media_narrow
            notification_template_big_media_narrow_custom = 2131492993; // @layout/notification_template_big_media_narrow_custom
            notification_template_media = 2131492997; // @layout/notification_template_media
            notification_template_media_custom = 2131492998; // @layout/notification_template_media_custom
        }
    }
}
