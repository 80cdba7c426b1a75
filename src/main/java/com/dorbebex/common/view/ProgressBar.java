package com.dorbebex.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A modal, non-cancelable spinner over an activity, at most one per activity.
 */
public class ProgressBar {

    /**
     * Weak keys let an entry go once its activity is collected; touch this from the main thread
     * only, as the map is not synchronized.
     */
    private static final Map<Activity, Dialog> DIALOGS = new WeakHashMap<Activity, Dialog>();

    private ProgressBar() {
    }

    /**
     * Shows the spinner; does nothing while one is already shown over this activity.
     */
    public static void show(Activity activity) {
        if (DIALOGS.containsKey(activity)) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps cannot close it; only hide() does.
        dialog.setCancelable(false);
        dialog.setContentView(new android.widget.ProgressBar(activity));
        Window window = dialog.getWindow();
        if (window != null) {
            // Transparent, so only the spinner shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        DIALOGS.put(activity, dialog);
        dialog.show();
    }

    /**
     * Dismisses the spinner shown over this activity, if any.
     */
    public static void hide(Activity activity) {
        // The entry is removed even when the dialog is no longer showing, so the next show()
        // creates a new one.
        Dialog dialog = DIALOGS.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
