package edu.gallavo.vtop.androidapp.activity

import android.view.View

// Swallows taps on the loading overlay
internal object EmptyClickListener : View.OnClickListener {
    /**
     * Left empty on purpose: consuming the click keeps it from reaching views below.
     */
    override fun onClick(view: View) { }
}
