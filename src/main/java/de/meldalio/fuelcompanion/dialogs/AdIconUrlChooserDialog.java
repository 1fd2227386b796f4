/*
 * Non-cancelable dialog with staging and release buttons, built only through its Builder, which
 * collects the two click listeners and passes them to the private constructor. The buttons do not
 * close the dialog themselves, so the given listeners decide whether to dismiss it.
 */
package de.meldalio.fuelcompanion.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import de.meldalio.tanken.R;

public class AdIconUrlChooserDialog extends Dialog {

    private AdIconUrlChooserDialog(Context context, View.OnClickListener stagingListener, View.OnClickListener releaseListener) {
        super(context, R.style.genDialog);
        setContentView(R.layout.dialog_choose_ad_icon_url);
        findViewById(R.id.button_staging).setOnClickListener(stagingListener);
        findViewById(R.id.button_release).setOnClickListener(releaseListener);
        // A listener left unset in the builder leaves that button without a click handler.
        setCancelable(false);
    }

    public static class Builder {
        private final Context context;
        private View.OnClickListener stagingListener;
        private View.OnClickListener releaseListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStagingListener(View.OnClickListener stagingListener) {
            this.stagingListener = stagingListener;
            return this;
        }

        public Builder setReleaseListener(View.OnClickListener releaseListener) {
            this.releaseListener = releaseListener;
            return this;
        }

        public AdIconUrlChooserDialog build() {
            return new AdIconUrlChooserDialog(context, stagingListener, releaseListener);
        }
    }
}
