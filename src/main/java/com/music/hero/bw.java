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
 * {@link a}. MaterialDialog is the same dialog under its named API.
 */
public class bw extends Dialog {
    private final a builder;
    private final View root;
    private View custom;

    bw(a b) {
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
            a(b.content);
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

    private void button(int id, CharSequence text, Integer color, int selector, final i callback) {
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
                    callback.a(bw.this);
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
            }
        });
    }

    /** The button of that action. */
    public final View a(bs action) {
        return root.findViewById(action == bs.POSITIVE ? R.id.md_positive : R.id.md_negative);
    }

    /** The custom view (null without one). */
    public final View e() {
        return custom;
    }

    /** Sets the content text. */
    public final void a(CharSequence content) {
        TextView view = (TextView) root.findViewById(R.id.md_content);
        view.setText(content);
        view.setVisibility(View.VISIBLE);
    }

    /** A button callback. */
    public interface i {
        void a(bw dialog);
    }

    /** The builder. */
    public static class a {
        final Context context;
        CharSequence title, content, positiveText, negativeText;
        Drawable icon;
        View customView;
        int customLayout, positiveSelector, titleGravity = Gravity.START;
        Integer positiveColor, negativeColor;
        boolean cancelable = true, autoDismiss = true, touchOutside = true, progress, horizontal;
        i onPositive, onNegative;

        public a(Context context) {
            this.context = context;
        }

        /** Title. */
        public a a(CharSequence title) {
            this.title = title;
            return this;
        }

        public a a(int titleRes) {
            return a(context.getText(titleRes));
        }

        /** Custom view. */
        public a a(View view) {
            customView = view;
            return this;
        }

        /** Icon. */
        public a a(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /** Cancelable. */
        public a a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Background selector of a button (the positive one is the one callers set). */
        public a a(int drawableRes, bs action) {
            if (action == bs.POSITIVE) {
                positiveSelector = drawableRes;
            }
            return this;
        }

        /** On positive. */
        public a a(i callback) {
            onPositive = callback;
            return this;
        }

        /** Content. */
        public a b(CharSequence content) {
            this.content = content;
            return this;
        }

        public a b(int contentRes) {
            return b(context.getText(contentRes));
        }

        /** Not canceled by a touch outside. */
        public a b() {
            touchOutside = false;
            return this;
        }

        /** On negative. */
        public a b(i callback) {
            onNegative = callback;
            return this;
        }

        /** Positive text. */
        public a c(CharSequence text) {
            positiveText = text;
            return this;
        }

        public a c(int textRes) {
            return c(context.getText(textRes));
        }

        /** Indeterminate progress. */
        public a c() {
            progress = true;
            return this;
        }

        /** Negative text. */
        public a d(CharSequence text) {
            negativeText = text;
            return this;
        }

        /** Positive text colour. */
        public a d(int color) {
            positiveColor = color;
            return this;
        }

        /** Horizontal progress bar. */
        public a d() {
            horizontal = true;
            return this;
        }

        /** Negative text colour. */
        public a e(int color) {
            negativeColor = color;
            return this;
        }

        /** Not cancelable. */
        public a e() {
            return a(false);
        }

        public a f(int textRes) {
            return d(context.getText(textRes));
        }

        /** No auto-dismiss: the callbacks dismiss. */
        public a f() {
            autoDismiss = false;
            return this;
        }

        /** Custom view from a layout. */
        public a g(int layoutRes) {
            customLayout = layoutRes;
            return this;
        }

        /** Title gravity. */
        public a h(bz gravity) {
            titleGravity = gravity == bz.a ? Gravity.START : gravity == bz.b ? Gravity.CENTER_HORIZONTAL : Gravity.END;
            return this;
        }

        /** Build. */
        public MaterialDialog i() {
            return new MaterialDialog(this);
        }

        /** Build and show. */
        public MaterialDialog j() {
            MaterialDialog dialog = i();
            dialog.show();
            return dialog;
        }
    }
}
