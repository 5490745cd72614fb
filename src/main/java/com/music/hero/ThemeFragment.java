/*
 * Screen for choosing and tuning the app background. onCreateView restores the saved alpha and
 * blur, then builds the item list: the add cell first, then files from the theme folder from
 * newest to oldest, then the built-in drawables. It attaches a ThemeAdapter and reapplies the
 * saved theme. Picking an entry saves its type and path, sets the full-screen background and
 * redraws a blurred, translucent preview in midBackground. The add cell goes through
 * storage-permission checks to the gallery picker, and the chosen image's path is passed on to
 * ThemeAddActivity. While attached, the fragment listens on EventBus for a "THEME_MSG"
 * ThemeMessage, which reloads the list and selects the entry at index 1.
 */
package com.music.hero;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.hero.theme.ThemeAddActivity;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.videolan.vlc.gui.SecondaryActivity;

public final class ThemeFragment extends Fragment {

    public static final String PREF_BLUR = "theme_pref_blur";

    public static final String PREF_ALPHA = "theme_pref_alpha";

    public static final String PREF_TYPE = "theme_pref_type";

    /**
     * Holds the image file path for TYPE_CUSTOM or the drawable name for TYPE_DRAWABLE.
     */
    public static final String PREF_PIC_PATH = "theme_pref_pic_path";

    /**
     * ThemeAdapter writes this same key as a string literal.
     */
    public static final String PREF_POSITION = "theme_pref_position";

    private static final int PICK_PICTURE_REQUEST_CODE = 7778;

    /**
     * Used both for the permission request and for the app-settings screen; each path leads back
     * to pickImage once the permission is held.
     */
    private static final int THEME_REQUEST_CODE = 7878;

    /**
     * Ranges from 128 to 255 through the seek bar offset; 255 (opaque) is the default.
     */
    private int alpha;

    /**
     * Ranges from 0 to 250; refreshBackground scales it by 0.1 into a blur radius, so 250 gives
     * 25.0.
     */
    private int blur;

    private int themeType;

    /**
     * Set by applyTheme and read by refreshBackground; this pair is the source of truth for the
     * current theme.
     */
    private String themePicPath;

    private ArrayList<ThemeItem> themeItems;

    private SharedPreferences prefs;

    private SharedPreferences.Editor prefsEditor;

    private ThemeAdapter themeAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Paired with EventBus.getDefault().unregister(this) in onDetach.
        EventBus.getDefault().register(this);

        ((SecondaryActivity) getActivity()).setToolbarVisible(false);
    }

    /**
     * Delivered on the main thread because it touches views and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAdapter(ThemeMessage message) {
        if (message.tag.equals("THEME_MSG")) {
            // The list is rebuilt newest file first, so the newest file sorts to index 1, right
            // after the add cell.
            loadThemeItems();
            themeAdapter.items = themeItems;
            // The saved index is set to 1 directly, because pendingSelect is not raised on this
            // path.
            themeAdapter.prefsEditor.putInt(PREF_POSITION, 1).commit();
            // Only the one new cell is animated in.
            themeAdapter.notifyItemInserted(1);
            applyTheme(themeItems.get(1));
        }
    }

    public static final class ThemeMessage {

        String tag;

        public ThemeMessage(String tag) {
            this.tag = tag;
        }
    }

    private LinearLayout backgroundLayout;

    private ImageView backButton;

    private ImageView midBackground;

    private ImageView midForeground;

    private SeekBar alphaSeekBar;

    private TextView alphaText;

    private SeekBar blurSeekBar;

    private TextView blurText;

    private RecyclerView themeList;

    private void loadThemeItems() {
        // Index 0 is always the add cell: the no-argument constructor gives TYPE_ADD and a null
        // path.
        themeItems = new ArrayList<ThemeItem>();
        themeItems.add(new ThemeItem());

        // Creating the folder is best effort; a failure is only logged.
        try {
            File themeDir = new File(BannerHelper.getThemeDir(getActivity()));
            if (!themeDir.exists()) {
                themeDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File themeDir = new File(BannerHelper.getThemeDir(getActivity()));
        // listFiles returns null if the folder is missing or cannot be read, and then no file
        // entries are added.
        File[] files = themeDir.listFiles();
        if (files != null) {
            // newest first, by last modification date
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Comparing o2 with o1 gives descending order, so a file modified later comes
                    // first.
                    return Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());
                }
            });

            for (int i = 0; i < files.length; i++) {
                // Each entry's path is built the same way the saved PREF_PIC_PATH value is
                // compared against in the adapter.
                themeItems.add(new ThemeItem(ThemeItem.TYPE_CUSTOM, BannerHelper.getThemeDir(getActivity()) + files[i].getName()));
            }
        }

        // Built-ins follow the files in THEME_NAMES order, so their indices shift with the number
        // of files.
        for (int i = 0; i < ThemeAdapter.THEME_NAMES.length; i++) {
            themeItems.add(new ThemeItem(ThemeItem.TYPE_DRAWABLE, ThemeAdapter.THEME_NAMES[i]));
        }
    }

    private OnThemeSelectedListener themeSelectListener = new OnThemeSelectedListener() {
        @Override
        public void onThemeSelected(ThemeItem item) {
            if (item.type == ThemeItem.TYPE_ADD) {
                if (!PermissionUtils.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The flag is keyed by the permission name; its default of true marks the
                    // first request.
                    if (prefs.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)) {
                        //first time, request
                        prefsEditor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                        prefsEditor.apply();
                    } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //denied with "never ask again", requesting again will not show a dialog,
                        //so the app info page has to be opened
                        String noExplain = getString(R.string.no_perm_gallery);
                        new MaterialDialog.Builder(getActivity())
                                .content(noExplain)
                                .canceledOnTouchOutside(false)
                                .negativeText(R.string.cancel)
                                .negativeColor(Color.BLACK)
                                .positiveText(R.string.ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // When the settings screen returns with a result other
                                        // than RESULT_OK, onActivityResult checks the permission
                                        // again and opens the picker if it is granted.
                                        startActivityForResult(
                                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                        Uri.fromParts("package", getActivity().getPackageName(), null)),
                                                THEME_REQUEST_CODE);
                                    }
                                })
                                .show();
                        return;
                    }
                    //request, with the rationale if it should be shown
                    FragmentActivity activity = getActivity();
                    String rationale = getString(R.string.p_storage_need);
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // The helper either reports an existing grant, shows a rationale or asks
                    // directly; a direct request answers in onRequestPermissionsResult under
                    // THEME_REQUEST_CODE.
                    PermissionHelper helper = PermissionHelper.newInstance(activity);
                    if (PermissionUtils.hasPermissions(helper.getContext(), perms)) {
                        // already granted, notify the host directly
                        PermissionUtils.notifyAlreadyGranted(helper.host);
                    } else if (helper.shouldShowRationale(perms)) {
                        helper.showRequestPermissionRationale(rationale, perms);
                    } else {
                        helper.directRequestPermissions(THEME_REQUEST_CODE, perms);
                    }
                    // The picker opens only after the permission result comes in.
                    return;
                }
                pickImage();
            } else {
                // The flag is raised before applyTheme so that the rebind it triggers stores this
                // item's position.
                themeAdapter.pendingSelect = true;
                applyTheme(item);
            }
        }
    };

    private void applyTheme(ThemeItem item) {
        // A null item restores the saved theme, falling back to the drawable type and
        // DEFAULT_THEME_ID; a non-null item is saved as the new theme.
        if (item == null) {
            themeType = prefs.getInt(PREF_TYPE,
                    ThemeItem.TYPE_DRAWABLE);
            themePicPath = prefs.getString(PREF_PIC_PATH,
                    ThemeConstants.DEFAULT_THEME_ID);
        } else {
            // change preferences for background
            themeType = item.type;
            themePicPath = item.path;
            prefsEditor.putInt(PREF_TYPE, themeType);
            prefsEditor.putString(PREF_PIC_PATH, themePicPath);
            // commit is synchronous, so the adapter's delete check sees the new path at once.
            prefsEditor.commit();
        }
        // load background
        if (themeType == ThemeItem.TYPE_CUSTOM) {
            // The condition holds only above API 19 (KitKat); at or below that level the image is
            // decoded directly with no blur support.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                Drawable bg = BannerHelper.loadBackground(getActivity(), themePicPath);
                backgroundLayout.setBackground(bg);
            } else {
                Drawable bg = BitmapDrawable.createFromPath(themePicPath);
                backgroundLayout.setBackgroundDrawable(bg);
            }
        } else if (themeType == ThemeItem.TYPE_DRAWABLE) {
            // getIdentifier returns 0 when no drawable with that name exists.
            int id = getActivity().getResources().getIdentifier(themePicPath, "drawable", getActivity().getPackageName());
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                Drawable bg = BannerHelper.loadBackground(getActivity(), id);
                backgroundLayout.setBackground(bg);
            } else {
                Drawable bg = getActivity().getResources().getDrawable(id);
                backgroundLayout.setBackgroundDrawable(bg);
            }
        }

        // load mid background
        refreshBackground();

        // Pointing the adapter at the new path and rebinding everything moves the tick, and
        // together with pendingSelect it stores the position.
        themeAdapter.selectedPath = themePicPath;
        themeAdapter.notifyDataSetChanged();
    }

    private void pickImage() {
        // Opens the system picker over images in external storage; the result returns under
        // PICK_PICTURE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent, PICK_PICTURE_REQUEST_CODE);
    }

    private void refreshBackground() {
        Drawable bg = null;

        if (themeType == ThemeItem.TYPE_CUSTOM) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // For example, blur 100 gives a radius of 10.0f.
                float radius = blur * 0.10f;
                bg = BannerHelper.loadBackground(getActivity(), themePicPath, radius);
            } else {
                bg = BitmapDrawable.createFromPath(themePicPath);
            }
        } else if (themeType == ThemeItem.TYPE_DRAWABLE) {
            int id = getResources().getIdentifier(themePicPath, "drawable", getActivity().getPackageName());
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                float radius = blur * 0.10f;
                bg = BannerHelper.loadBackground(getActivity(), id, radius);
            } else {
                bg = getResources().getDrawable(id);
            }
        }

        // Alpha lies between 128 and 255, so the preview is never less than half opaque.
        bg.setAlpha(alpha);

        midBackground.setImageDrawable(bg);

        BannerHelper.clearCache();
        BannerHelper.notifyChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK opens ThemeAddActivity, but only the picker result fills in the path
        // extra.
        if (Activity.RESULT_OK == resultCode) {
            Intent intent = new Intent(getActivity(), ThemeAddActivity.class);
            String path = null;
            switch (requestCode) {
                case PICK_PICTURE_REQUEST_CODE:
                    Uri uri = data.getData();
                    if (uri != null) {
                        String scheme = uri.getScheme();
                        // A URI with no scheme or a file: scheme already carries the path; a
                        // content: URI is resolved through the DATA column.
                        if (scheme == null)
                            path = uri.getPath();
                        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                            path = uri.getPath();
                        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                            Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                                    // If the column is missing, path stays null and
                                    // ThemeAddActivity receives a null extra.
                                    if (column_index >= 0) {
                                        path = cursor.getString(column_index);
                                    }
                                }
                                // The cursor is closed whether or not a row was found.
                                cursor.close();
                            }
                        }
                    }
                    intent.putExtra("EXTRA_MAIN_PIC", path);
                    break;
            }
            startActivity(intent);
        } else if (requestCode == THEME_REQUEST_CODE) {
            if (PermissionUtils.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                pickImage();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.layout_theme, container, false);

        backgroundLayout = (LinearLayout) v.findViewById(R.id.layoutThemeBg);

        backButton = (ImageView) v.findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        midBackground = (ImageView) v.findViewById(R.id.ivMidBg);

        midForeground = (ImageView) v.findViewById(R.id.ivMidFg);
        midForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        alphaSeekBar = (SeekBar) v.findViewById(R.id.sbAlpha);
        // With a max of 127 plus an offset of 128, progress 0 gives alpha 128 and progress 127
        // gives 255.
        alphaSeekBar.setMax(127);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alpha = progress + 128;
                alphaText.setText("" + alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is saved and the preview redrawn only when the drag ends, not on every
                // progress step.
                prefsEditor.putInt(PREF_ALPHA, alpha).commit();
                refreshBackground();
            }
        });
        alphaText = (TextView) v.findViewById(R.id.tvAlpha);

        blurSeekBar = (SeekBar) v.findViewById(R.id.sbBlur);
        // Blur runs from 0 to 250; progress is used unscaled as the blur value.
        blurSeekBar.setMax(250);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                blur = progress;
                blurText.setText("" + blur);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                prefsEditor.putInt(PREF_BLUR, blur).commit();
                refreshBackground();
            }
        });
        blurText = (TextView) v.findViewById(R.id.tvBlur);

        themeList = (RecyclerView) v.findViewById(R.id.rvTheme);
        themeList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();

        // init preference values
        alpha = prefs.getInt(PREF_ALPHA, 255);
        blur = prefs.getInt(PREF_BLUR, 0);
        // Reverses the 128 offset: a saved 255 becomes progress 127. setProgress also fires
        // onProgressChanged, which rewrites the same alpha.
        alphaSeekBar.setProgress(alpha - 128);
        alphaText.setText("" + alpha);
        blurSeekBar.setProgress(blur);
        blurText.setText("" + blur);

        // The list must exist before the adapter is created, since the adapter keeps a reference
        // to it.
        loadThemeItems();
        themeAdapter = new ThemeAdapter(getActivity(), themeItems);
        themeList.setAdapter(themeAdapter);
        // Must be set before layout creates the first holders, because each holder reads the
        // listener once.
        themeAdapter.listener = themeSelectListener;

        // Passing null reapplies the saved theme without writing preferences.
        applyTheme(null);

        // Scrolls to the saved index, or to index 0 if none is saved.
        int index = prefs.getInt(PREF_POSITION, 0);
        themeList.smoothScrollToPosition(index);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Matches the registration in onAttach, so no events reach a detached fragment.
        EventBus.getDefault().unregister(this);

        ((SecondaryActivity) getActivity()).setToolbarVisible(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied permission stops here, and the picker does not open.
        for (int result : grantResults)
            if (result == PackageManager.PERMISSION_DENIED)
                return;
        switch (requestCode) {
            case THEME_REQUEST_CODE:
                pickImage();
                break;
        }
    }
}
