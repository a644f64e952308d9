package com.mivorio.dev84358.app115045;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the screens' dialog 0. The screens never show it, so a plain dialog with the app name
 * and an OK button is enough.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static Dialog createDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** Nothing in the dialog changes between showings. */
    public static void prepareDialog(Dialog dialog) {
    }
}
