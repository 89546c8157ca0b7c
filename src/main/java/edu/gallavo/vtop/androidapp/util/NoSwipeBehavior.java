/*
 * Snackbar behaviour whose canSwipeDismissView returns false, so attached bars cannot be swiped
 * away.
 */
package edu.gallavo.vtop.androidapp.util;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class NoSwipeBehavior extends BaseTransientBottomBar.Behavior {
    @Override
    public boolean canSwipeDismissView(View child) {
        return false;
    }
}
