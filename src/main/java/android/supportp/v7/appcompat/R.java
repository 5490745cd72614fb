package android.supportp.v7.appcompat;

import com.musicplayer.mp3player.freemusic.equalizer.R.color;
import com.musicplayer.mp3player.freemusic.equalizer.R.drawable;

/**
 * Hand-written resource class of this project: no library generates it. The code imports it
 * under these names for some of the app's own resources, so each field the code uses is the id of
 * an app placeholder resource of the type its call sites need (a drawable or bitmap for
 * setImageResource, decodeResource, setSelector and compound drawables, a dimension for
 * getDimensionPixelSize, a colour for getColor).
 */
public final class R {

    public static final class style {
        public static final int Base_ThemeOverlay_AppCompat = drawable.eq_off;
        public static final int Base_ThemeOverlay_AppCompat_ActionBar = drawable.eq_on;
        public static final int Base_Theme_AppCompat_CompactMenu = drawable.speed_changed;
        public static final int Base_Theme_AppCompat_Light_Dialog_Alert = drawable.knob_off;
        public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = drawable.knob_on;
        public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = drawable.knob_arc;
        public static final int Base_V7_Theme_AppCompat_Dialog = drawable.preset_selector;
        public static final int TextAppearance_AppCompat_Notification_Time = drawable.default_cover;
        public static final int Theme_AppCompat_Dialog = drawable.speed_disabled;
        public static final int Widget_AppCompat_DropDownItem_Spinner = drawable.menu_folders;
        public static final int Widget_AppCompat_EditText = drawable.menu_equalizer;
        public static final int Widget_AppCompat_ImageButton = drawable.menu_feedback;
        public static final int Widget_AppCompat_Light_ActionBar = drawable.menu_free_music;
        public static final int Widget_AppCompat_Light_ActionBar_Solid = drawable.menu_more_apps;
        public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = drawable.menu_music;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar = drawable.menu_privacy;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = drawable.menu_scan;
        public static final int Widget_AppCompat_Light_ActionBar_TabText = drawable.menu_sleep;
        public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = drawable.menu_themes;
        public static final int Widget_AppCompat_Light_ActionBar_TabView = drawable.menu_line;
        public static final int Widget_AppCompat_Light_ActionButton_CloseMode = drawable.add_on;
        public static final int Widget_AppCompat_Light_ActionButton_Overflow = drawable.add_off;
        public static final int Widget_AppCompat_Light_ActionMode_Inverse = drawable.append_on;
        public static final int Widget_AppCompat_Light_ActivityChooserView = drawable.append_off;
        public static final int Widget_AppCompat_Light_ListView_DropDown = drawable.delete_on;
        public static final int Widget_AppCompat_Light_PopupMenu = drawable.delete_off;
        public static final int Widget_AppCompat_ListMenuView = drawable.remove_on;
        public static final int Widget_AppCompat_ListPopupWindow = drawable.remove_off;
        public static final int Widget_AppCompat_ListView = drawable.dot_unselected;
        public static final int Widget_AppCompat_ListView_DropDown = drawable.dot_selected;
    }

    public static final class dimen {
        public static final int disabled_alpha_material_dark = com.musicplayer.mp3player.freemusic.equalizer.R.dimen.menu_dialog_width;
        public static final int disabled_alpha_material_light = com.musicplayer.mp3player.freemusic.equalizer.R.dimen.search_cover_size;
    }

    public static final class string {
        public static final int search_menu_title = color.player_header_expanded;
    }
}
