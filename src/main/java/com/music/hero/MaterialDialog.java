package com.music.hero;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.musicplayer.mp3player.freemusic.equalizer.R;

/**
 * The material-style dialog (title, icon, content, progress, custom view, two buttons), built by
 * {@link Builder}.
 */
public class MaterialDialog extends Dialog {
    private final Builder builder;
    private final View root;
    private View custom;

    MaterialDialog(Builder b) {
        super(b.context);
        builder = b;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = LayoutInflater.from(b.context).inflate(R.layout.md_dialog, null);
        setContentView(root);
        setCancelable(b.cancelable);
        setCanceledOnTouchOutside(b.cancelable && b.touchOutside);
        TextView title = (TextView) root.findViewById(R.id.md_title);
        if (b.title != null) {
            title.setText(b.title);
            title.setGravity(b.titleGravity);
            title.setVisibility(View.VISIBLE);
        }
        if (b.icon != null) {
            ((ImageView) root.findViewById(R.id.md_icon)).setImageDrawable(b.icon);
            root.findViewById(R.id.md_icon).setVisibility(View.VISIBLE);
        }
        if (b.content != null) {
            setContent(b.content);
        }
        if (b.progress) {
            root.findViewById(b.horizontal ? R.id.md_progress_horizontal : R.id.md_progress).setVisibility(View.VISIBLE);
        }
        ViewGroup frame = (ViewGroup) root.findViewById(R.id.md_custom);
        custom = b.customView != null || b.customLayout == 0 ? b.customView
                : LayoutInflater.from(b.context).inflate(b.customLayout, frame, false);
        if (custom != null) {
            frame.addView(custom);
        }
        button(R.id.md_positive, b.positiveText, b.positiveColor, b.positiveSelector, b.onPositive);
        button(R.id.md_negative, b.negativeText, b.negativeColor, 0, b.onNegative);
    }

    private void button(int id, CharSequence text, Integer color, int selector, final ButtonCallback callback) {
        Button button = (Button) root.findViewById(id);
        if (text == null) {
            return;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        if (color != null) {
            button.setTextColor(color);
        }
        if (selector != 0) {
            button.setBackgroundResource(selector);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(MaterialDialog.this);
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
            }
        });
    }

    /** The button of that action. */
    public final View getActionButton(DialogAction action) {
        return root.findViewById(action == DialogAction.POSITIVE ? R.id.md_positive : R.id.md_negative);
    }

    /** The custom view (null without one). */
    public final View getCustomView() {
        return custom;
    }

    /** Sets the content text. */
    public final void setContent(CharSequence content) {
        TextView view = (TextView) root.findViewById(R.id.md_content);
        view.setText(content);
        view.setVisibility(View.VISIBLE);
    }

    /** A button callback. */
    public interface ButtonCallback {
        void onClick(MaterialDialog dialog);
    }

    /** The builder. */
    public static class Builder {
        final Context context;
        CharSequence title, content, positiveText, negativeText;
        Drawable icon;
        View customView;
        int customLayout, positiveSelector, titleGravity = Gravity.START;
        Integer positiveColor, negativeColor;
        boolean cancelable = true, autoDismiss = true, touchOutside = true, progress, horizontal;
        ButtonCallback onPositive, onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder customView(View view) {
            customView = view;
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Background selector of a button (the positive one is the one callers set). */
        public Builder btnSelector(int drawableRes, DialogAction action) {
            if (action == DialogAction.POSITIVE) {
                positiveSelector = drawableRes;
            }
            return this;
        }

        public Builder onPositive(ButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        /** Not canceled by a touch outside. */
        public Builder notCanceledOnTouchOutside() {
            touchOutside = false;
            return this;
        }

        public Builder onNegative(ButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        /** Indeterminate progress. */
        public Builder progress() {
            progress = true;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        /** Horizontal progress bar. */
        public Builder horizontalProgress() {
            horizontal = true;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        /** With false, no auto-dismiss: the callbacks dismiss. */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /** Custom view from a layout. */
        public Builder customView(int layoutRes) {
            customLayout = layoutRes;
            return this;
        }

        public Builder titleGravity(GravityEnum gravity) {
            titleGravity = gravity == GravityEnum.START ? Gravity.START : gravity == GravityEnum.CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.END;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /** Build and show. */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
