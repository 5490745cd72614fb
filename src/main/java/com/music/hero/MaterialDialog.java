package com.music.hero;

import android.content.Context;

/** The dialog of {@link bw} under its named API. */
public class MaterialDialog extends bw {
    MaterialDialog(bw.a builder) {
        super(builder);
    }

    public void setContent(CharSequence content) {
        a(content);
    }

    public interface i extends bw.i {
        void a(MaterialDialog dialog);

        default void a(bw dialog) {
            a((MaterialDialog) dialog);
        }
    }

    public interface ButtonCallback extends i {
        void onClick(MaterialDialog dialog);

        default void a(MaterialDialog dialog) {
            onClick(dialog);
        }
    }

    public static class Builder extends bw.a {
        public Builder(Context context) {
            super(context);
        }

        public Builder title(int titleRes) {
            a(titleRes);
            return this;
        }

        public Builder content(CharSequence content) {
            b(content);
            return this;
        }

        public Builder negativeText(int textRes) {
            f(textRes);
            return this;
        }

        public Builder positiveText(int textRes) {
            c(textRes);
            return this;
        }

        public Builder autoDismiss() {
            f();
            return this;
        }

        public Builder cancelable() {
            e();
            return this;
        }

        public Builder onNegative(ButtonCallback callback) {
            b(callback);
            return this;
        }

        public Builder onPositive(ButtonCallback callback) {
            a(callback);
            return this;
        }

        public MaterialDialog build() {
            return i();
        }
    }
}
