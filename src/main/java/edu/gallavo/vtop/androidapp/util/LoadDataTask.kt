/*
 * Passes the callback a Result saying whether the server's version beats the installed
 * versionCode. Set the callback first, then call execute. ApiClient delivers the reply on the main
 * looper, so the callback may touch views.
 */
package edu.gallavo.vtop.androidapp.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import mobile.client.app.core.api.ApiService
import mobile.client.app.core.api.ApplicationConstants
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The update check: asks the server for the newest version code.
class LoadDataTask(private val context: Context) {
    /**
     * The default does nothing, so calling execute without setCallback just drops the result.
     */
    private var callback: (Result) -> Unit = {}

    fun setCallback(callback: (Result) -> Unit) {
        this.callback = callback
    }

    fun execute() {
        val prefs = context.getSharedPreferences("VITianAnd", Context.MODE_PRIVATE)
        // Header names and values pass through ThemeHelper.decrypt, which returns them unchanged.
        // Missing prefs send empty strings.
        val headers = hashMapOf(
                "Content-Type" to "application/x-www-form-urlencoded",
                ThemeHelper.decrypt(ApplicationConstants.encryptionTagEncrypted) to ThemeHelper.decrypt(ApplicationConstants.encryptionTagVersion),
                ThemeHelper.decrypt(ApplicationConstants.encryptionFcmTagEncrypted) to prefs.getString("token", "").orEmpty(),
                ThemeHelper.decrypt(ApplicationConstants.encryptionTagIdToken) to prefs.getString("idToken", "").orEmpty(),
                ThemeHelper.decrypt(ApplicationConstants.encryptedDeviceType) to ThemeHelper.decrypt(ApplicationConstants.encryptedAnd))
        ApiClient.retrofit().create(ApiService::class.java).postForm(headers, "app/rest/mobileAppVersion").enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                val version = try {
                    // The body is Base64-decoded, parsed as JSON, and its version field read. A
                    // null body, bad encoding, bad JSON or a missing key all fall back to 0.
                    JSONObject(ResponseDecryptor().decrypt(response.body()!!)).getInt("version")
                } catch (e: Exception) {
                    0
                }
                // For example, server 2 against installed 1 gives true, while equal versions, or
                // the fallback 0 against installed 1, give false.
                @Suppress("DEPRECATION")
                callback(Result(version > context.packageManager.getPackageInfo(context.packageName, 0).versionCode))
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                // A failed request reports no update.
                callback(Result(false))
            }
        })
    }

    class Result(private val available: Boolean) {
        fun isAvailable(): Boolean = available

        /**
         * This does not check available, so callers test isAvailable before showing it. Update
         * opens the market listing for this package.
         */
        fun show(activity: Activity) {
            AlertDialog.Builder(activity)
                    .setMessage("A new version of the app is available.")
                    .setPositiveButton("Update") { _, _ ->
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                    }
                    .setCancelable(false)
                    .show()
        }
    }
}
