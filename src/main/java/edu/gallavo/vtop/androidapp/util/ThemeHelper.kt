/*
 * Static helpers for theme styles, header tokens and time stamps.
 */
package edu.gallavo.vtop.androidapp.util

import edu.gallavo.vtop.androidapp.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ThemeHelper {
    companion object {
        /**
         * Values 2 to 5 pick their own styles. Value 1, the default 0 and anything else fall back
         * to AppTheme.
         */
        fun getThemeResource(color: Int): Int = when (color) {
            2 -> R.style.AppTheme2
            3 -> R.style.AppTheme3
            4 -> R.style.AppTheme4
            5 -> R.style.AppTheme5
            else -> R.style.AppTheme
        }

        // Tokens go on the wire as they are.
        fun decrypt(token: String): String = token

        /**
         * Formats the current time as dd-MM-yyyy HH:mm; PortalFragment stores it as a row's date.
         */
        fun key(): String = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(Date())
    }
}
