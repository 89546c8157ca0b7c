/*
 * Singleton dialog button handler that cancels whichever dialog it is attached to; NavMenu uses it
 * for the exit prompt's "No" button.
 */
package edu.gallavo.vtop.androidapp.activity;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private CancelClickListener() {
    }
}
