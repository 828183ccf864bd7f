// Stand-in for the Android support library's appcompat AlertDialog and its Builder (obfuscated member names):
// not the real library; the Builder hands on to the platform android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context, int themeResId) {
            builder = new android.app.AlertDialog.Builder(context, themeResId);
        }

        /** setTitle */
        public Builder a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** setMessage */
        public Builder b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** setPositiveButton */
        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** setNegativeButton */
        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** create */
        public android.app.AlertDialog b() {
            return builder.create();
        }
    }
}
