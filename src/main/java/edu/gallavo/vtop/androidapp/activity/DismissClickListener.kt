/*
 * Dialog button listener that just dismisses its dialog, ignoring the button index.
 */
package edu.gallavo.vtop.androidapp.activity

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
