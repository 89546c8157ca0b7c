/*
 * Runs the app's launch screen: it applies the saved colour theme, loads the cached user row from
 * the Room database in the background, and checks the device and network before any sign-in. When
 * online, it builds the Google sign-in client and asks for storage permission; once granted it
 * either signs out for a pending logout or tries a silent sign-in. A signed-in account leads to an
 * update check and then a login request, whose decrypted JSON status handleLogic turns into a
 * screen change, a cache write or a sign-out. Offline, the cached "url|regNo" payload is replayed
 * as a status "1" login.
 */
package edu.gallavo.vtop.androidapp.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import common.ui.base.screen.contract.ScreenContract

import mobile.client.app.core.api.ApiService
import mobile.client.app.core.api.ApplicationConstants
import mobile.client.app.core.model.LoginModel
import mobile.client.app.core.model.ResponseHolder

import edu.gallavo.vtop.androidapp.R
import edu.gallavo.vtop.androidapp.localDB.LocalUser
import edu.gallavo.vtop.androidapp.localDB.LogoutTask
import edu.gallavo.vtop.androidapp.localDB.ModelRoomDatabase
import edu.gallavo.vtop.androidapp.util.ApiClient
import edu.gallavo.vtop.androidapp.util.DeviceChecker
import edu.gallavo.vtop.androidapp.util.AppUtils
import edu.gallavo.vtop.androidapp.util.LoadDataTask
import edu.gallavo.vtop.androidapp.util.ResponseDecryptor
import edu.gallavo.vtop.androidapp.util.ThemeHelper
import edu.gallavo.vtop.androidapp.util.ToolDotProgressWhite

import java.io.UnsupportedEncodingException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shared state is the "VITianAnd" preferences file, the database handle and the token fields.
 * Callbacks that run later read these fields, so the order in which onCreate and runStartupChecks
 * set them matters.
 */
class MainActivity : AppCompatActivity(), ApplicationConstants, ActivityCompat.OnRequestPermissionsResultCallback, ScreenContract, GoogleApiClient.OnConnectionFailedListener {

    private var colorTheme = 0
    /**
     * Request code that onActivityResult matches to pick out the interactive sign-in result. The
     * settings screen is launched with 101, which no branch handles.
     */
    private val RC_SIGN_IN = 9001
    /**
     * Becomes true only when the startup database read finishes. handleLogic reads it for status
     * "1" to choose between a plain insert and a delete-then-insert when no cached user is known.
     */
    private var dataLoaded:Boolean = false
    /**
     * Stays empty until a Google account is handled, or until offline mode reads it back from
     * preferences. loadRemoteLogin sends it as a header, and handleSignInAccount refuses to log in
     * while it is empty.
     */
    private var idToken: String = ""
    /**
     * Seeded from the stored "token" preference and replaced later when the Firebase instance-id
     * call succeeds. A login sent before that callback fires still carries the stored value.
     */
    private var fcmToken: String? = ""

    private var googleSignInClient: GoogleSignInClient? = null

    /**
     * The only row key used for the cached user, so the table holds at most this one logical
     * entry.
     */
    private val userKey: String = "main"
    /**
     * Taken from the launch intent, or from saved state after recreation. The permission callback
     * signs out only when this equals the logout string, ignoring case. Any other non-null value
     * skips both sign-out and silent sign-in.
     */
    private var pendingLogout: String? = null
    private lateinit var preferences: SharedPreferences
    /**
     * Assigned on a background thread by the read in onCreate. The offline path and handleLogic
     * dereference it with !!, so they depend on that read having already run.
     */
    private var database: ModelRoomDatabase? = null
    private var localUser: LocalUser? = null

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        if (applicationContext != null) {
            Toast.makeText(applicationContext, "Connection Failed!..", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Converts the returned intent into a task. handleSignInResult then turns a failure
            // (ApiException) into showing the sign-in button again.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the logout string as key, so a recreated activity keeps a pending logout.
        // onCreate reads it back under the same key.
        outState.putString(getString(R.string.action_logout), pendingLogout)
    }

    @SuppressLint("StaticFieldLeak")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme has to be set before setContentView so the layout inflates with it. setColor
        // runs afterwards because it looks up a view in that layout.
        preferences = applicationContext.getSharedPreferences("VITianAnd", MODE_PRIVATE)
        colorTheme = preferences.getInt("color", 0)
        setTheme(ThemeHelper.getThemeResource(colorTheme))
        setContentView(R.layout.activity_main)
        setColor(this.colorTheme)

        // The remove-then-put always leaves "isNetwork" true at start. Only the offline dialog's
        // Ok sets it false, and a server reply sets it true again.
        if (preferences.contains("isNetwork")) {
            preferences.edit().remove("isNetwork").apply()
        }
        preferences.edit().putBoolean("isNetwork", true).apply()
        // Reads the cached user off the main thread. onPostExecute, on the main thread, publishes
        // both the row (possibly null) and the fact that the read has finished.
        object : AsyncTask<Void?, Void?, LocalUser?>() {
            override fun doInBackground(vararg voids: Void?): LocalUser? {
                database = ModelRoomDatabase.Companion!!.getDatabase(this@MainActivity)
                return database!!.modelDao.getByUserKey(userKey)
            }

            override fun onPostExecute(lu: LocalUser?) {
                super.onPostExecute(lu)
                dataLoaded = true
                localUser = lu
            }
        }.execute()
        scrollView()

        // A fresh start takes the logout request from the intent extras, which may be absent. A
        // recreation takes it from the bundle written in onSaveInstanceState.
        pendingLogout = if (savedInstanceState == null) {
            val extras = intent.extras
            if (extras == null) null else extras.getString(getString(R.string.action_logout))
        } else {
            savedInstanceState.getSerializable(getString(R.string.action_logout)) as String?
        }

        // Runs after pendingLogout is set, because the permission callback started from here reads
        // it.
        runStartupChecks()
    }

    // Refuses rooted devices, emulators and sideloaded installs, then signs in online or offers the offline mode
    @SuppressLint("StaticFieldLeak")
    private fun runStartupChecks() {
        if (!DeviceChecker.isRooted()) {
            if (DeviceChecker.isInstalledFromPlayStore(applicationContext) && !DeviceChecker.isEmulator()) {

                if (DeviceChecker.isNetworkConnected(applicationContext)) {
                    try {
                        // Falls back to the stored token at once. The success listener is tied to
                        // this activity, so it stops delivering once the activity is destroyed.
                        fcmToken = preferences.getString("token", "")
                        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this, object : OnSuccessListener<InstanceIdResult> {
                            override fun onSuccess(instanceIdResult: InstanceIdResult) {
                                fcmToken = instanceIdResult.token
                            }
                        })
                        // setUpSignIn must come first: the permission callback calls silentSignIn
                        // or signOut, and both dereference googleSignInClient.
                        setUpSignIn()
                        requestStoragePermission()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // No network: asks whether to continue with local data. Touching outside
                    // cannot dismiss it, so the user must choose Ok or Exit.
                    AlertDialog.Builder(this)
                            .setMessage(resources.getString(R.string.local_data))
                            .setPositiveButton("Ok") { dialog: DialogInterface, _: Int ->
                                preferences.edit().putBoolean("isNetwork", false).apply()
                                //Creates a thread for reading data from local database and updates Ui for offline mode.
                                findViewById<ToolDotProgressWhite>(R.id.indicatorMain).visibility = View.VISIBLE
                                // Reads the cached row again instead of using localUser, so it
                                // does not depend on whether the startup read has finished.
                                object : AsyncTask<Void?, Void?, LocalUser?>() {
                                    override fun doInBackground(vararg params: Void?): LocalUser? {
                                        return database!!.modelDao.getByUserKey(userKey)
                                    }

                                    override fun onPostExecute(lu: LocalUser?) {
                                        super.onPostExecute(lu)
                                        var isLocal = false
                                        if (lu != null) {
                                            fcmToken = preferences.getString("token", "")
                                            idToken = preferences.getString("idToken", "").toString()
                                            // The payload is "url|regNo". For example, "P|R"
                                            // splits into ["P","R"] and logs in offline with url P
                                            // and regNo R. A payload without "|" gives one element
                                            // and falls through to the first-time error.
                                            val arr = lu.payload.split("|").toTypedArray()
                                            if (arr.size > 1) {
                                                // Goes through the same status "1" path as an online
                                                // login, so the row is written back and NavMenu
                                                // opens.
                                                saveAndOpen(arr[0], arr[1])
                                                isLocal = true
                                            }
                                        }
                                        if (!isLocal) {
                                            val str = this@MainActivity.resources.getString(R.string.first_time_local)
                                            showConnectionError(this@MainActivity, str)
                                        }
                                        findViewById<ToolDotProgressWhite>(R.id.indicatorMain)?.visibility = View.GONE
                                    }
                                }.execute()
                                dialog.dismiss()
                            }
                            .setNegativeButton("Exit") { _: DialogInterface?, _: Int ->
                                val exitIntent = Intent(this@MainActivity, NavMenu::class.java)
                                exitIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                exitIntent.putExtra("Exit", true)
                                startActivity(exitIntent)
                            }
                            .show().setCanceledOnTouchOutside(false)
                }
            } else {
                // Sideloaded or emulator installs get only this warning, so sign-in is never set
                // up.
                AppUtils.showWarning(this@MainActivity, "Warning", "Please Download This Mobile Application from Play Store")
            }
        } else {
            AppUtils.showRootedMessage(this@MainActivity, "Application will not function for Rooted device.")
        }
    }

    /**
     * Rebuilds a status "1" LoginModel from the two cached parts and the current tokens. The
     * payload is joined again with "|", the same format that offline mode splits.
     */
    private fun saveAndOpen(url: String, regNo: String) {
        val lm = LoginModel()
        lm.fcmToken = fcmToken.toString()
        lm.idToken = idToken
        lm.url = url
        lm.status = "1"
        lm.regNo = regNo
        handleLogic("1", lm, "$url|$regNo")
    }

    /**
     * Back sends the whole task to the background rather than finishing this screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            true
        } else
            super.onKeyDown(keyCode, event)
    }

    private fun scrollView() {
        val view = findViewById<ImageView>(R.id.vitLogo)
        val scroller = AnimationUtils.loadAnimation(applicationContext, R.anim.uptodown)
        val scroller1 = AnimationUtils.loadAnimation(applicationContext, R.anim.downtoup)
        view!!.startAnimation(scroller)
        findViewById<AppCompatTextView>(R.id.instituteName).startAnimation(scroller1)

        // Kept hidden until handleSignInAccount(null) reveals it after a failed or absent sign-in.
        findViewById<SignInButton>(R.id.signInButton).visibility = View.GONE

        findViewById<SignInButton>(R.id.signInButton).setOnClickListener { signIn() }
    }

    /**
     * onSameThread makes Dexter call back on the calling (main) thread, so the listener can touch
     * views and start sign-in directly.
     */
    private fun requestStoragePermission() {
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(object : MultiplePermissionsListener {
                    // Continues the request without showing any rationale.
                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                        token.continuePermissionRequest()
                    }

                    @SuppressLint("HardwareIds")
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // Both Dexter's report and a direct system check must agree before the
                        // sign-in flow continues.
                        if (report.areAllPermissionsGranted() &&
                                ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            if (pendingLogout != null) {
                                if (pendingLogout!!.equals(getString(R.string.action_logout), ignoreCase = true)) {
                                    idToken = ""
                                    preferences.edit().putString("idToken", "").apply()
                                    signOut()
                                }
                            } else {
                                silentSignIn()
                            }
                        }
                        // Checked separately from the grant branch. A permanent denial opens the
                        // settings dialog even though sign-in never started.
                        if (report.isAnyPermissionPermanentlyDenied) {
                            showPermissionDialog()
                        }
                    }
                }).withErrorListener(object : PermissionRequestErrorListener {
                    override fun onError(error: DexterError) {
                        Toast.makeText(applicationContext, "Error occurred! ", Toast.LENGTH_SHORT).show()
                    }
                }).onSameThread().check()
    }

    /**
     * Second step of signing out: revokes access, then calls handleSignInAccount(null), which
     * animates the sign-in button back into view.
     */
    private fun signOutGoogle() {
        googleSignInClient!!.revokeAccess().addOnCompleteListener(this, object : OnCompleteListener<Void?> {
            override fun onComplete(task: Task<Void?>) {
                if (applicationContext != null) {
                    Toast.makeText(this@MainActivity, "Sign Out done.", Toast.LENGTH_SHORT).show()
                }
                handleSignInAccount(null)
            }
        })
    }

    /**
     * Restyles only the first TextView child and then stops. A button with no TextView child is
     * left unchanged.
     */
    private fun setSignInButtonTextColor(signInButton: SignInButton) {
        val childCount = signInButton.childCount
        for (i in 0 until childCount) {
            val view: View = signInButton.getChildAt(i)
            if (view is TextView) {
                view.text = getString(R.string.sign_in_title)
                view.setTextColor(ContextCompat.getColor(applicationContext, R.color.black))
                view.textSize = 16f
                return
            }
        }
    }

    private fun setColor(color: Int) {

        // Stored values 2–5 pick their own primary colour. Any other value, including the default
        // 0, uses colorPrimary.
        var colorScheme = when (color) {
            2 -> R.color.colorPrimary2
            3 -> R.color.colorPrimary3
            4 -> R.color.colorPrimary4
            5 -> R.color.colorPrimary5
            else -> R.color.colorPrimary
        }
        findViewById<RelativeLayout>(R.id.permissionMain).setBackgroundColor(ContextCompat.getColor(applicationContext, colorScheme))

    }

    /**
     * Cancel restarts this activity, which runs the startup checks and the permission request
     * again.
     */
    private fun showPermissionDialog() {
        if (applicationContext != null) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Need Permissions")
            builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
            builder.setPositiveButton("GOTO SETTINGS") { dialog: DialogInterface, _: Int ->
                dialog.cancel()
                openSettings()
            }
            builder.setNegativeButton("Cancel") { dialog: DialogInterface, _: Int ->
                dialog.cancel()
                restartActivity()
            }
            builder.show()
        }
    }

    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // Opens this app's system details page; its result is not handled in onActivityResult.
        startActivityForResult(intent, 101)
    }

    /**
     * Ok always retries the remote login. The message can be a resource string, or the raw unknown
     * status passed in by handleLogic.
     */
    private fun showOkDialog(context: Context, message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
                .setPositiveButton("Ok") { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    loadRemoteLogin()
                }.show().setCanceledOnTouchOutside(false)
    }

    /**
     * Skipped while finishing, since a dialog on a finishing activity cannot be shown. Reload
     * reruns every startup check, not just the network test.
     */
    private fun showConnectionError(context: Context, message: String) {
        if (!isFinishing) {
            AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton("Reload") { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                        runStartupChecks()
                    }
                    .setNegativeButton("Setting") { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                        startActivity(intent)
                    }
                    .show()
                    .setCanceledOnTouchOutside(false)
        }
    }

    private fun setUpSignIn() {
        // Requesting an ID token is what makes account.idToken available later for the login
        // header.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
        findViewById<SignInButton>(R.id.signInButton).setSize(SignInButton.SIZE_STANDARD)
        findViewById<SignInButton>(R.id.signInButton).setColorScheme(SignInButton.COLOR_LIGHT)
        setSignInButtonTextColor(findViewById(R.id.signInButton))
    }

    /**
     * Succeeds with a previously signed-in account without UI. Failure arrives as an ApiException
     * in handleSignInResult, which shows the button.
     */
    private fun silentSignIn() {
        googleSignInClient!!.silentSignIn().addOnCompleteListener(this, object : OnCompleteListener<GoogleSignInAccount?> {
            override fun onComplete(task: Task<GoogleSignInAccount?>) {
                handleSignInResult(task)
            }
        })
    }

    private fun signIn() {
        val signInIntent = googleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    private fun signOut() {
        googleSignInClient!!.signOut().addOnCompleteListener(this, object : OnCompleteListener<Void?> {
            override fun onComplete(task: Task<Void?>) {
                if (applicationContext != null) {
                    Toast.makeText(this@MainActivity, "Sign Out done.", Toast.LENGTH_SHORT).show()
                }
                signOutGoogle()
            }
        })
    }

    /**
     * A non-null account persists its ID token and runs the update check. Only when no update is
     * available, and both tokens are present, does it call loadRemoteLogin. A null account reveals
     * the sign-in button instead.
     */
    private fun handleSignInAccount(account: GoogleSignInAccount?) {
        if (applicationContext != null) {
            if (account != null) {
                idToken = account.idToken.toString()
                preferences.edit().putString("idToken", idToken).apply()
                findViewById<SignInButton>(R.id.signInButton).visibility = View.GONE
                val updateCheck = LoadDataTask(applicationContext)
                // The indicator is shown and hidden within the same callback, so it only covers
                // the time spent choosing a branch.
                updateCheck.setCallback { result: LoadDataTask.Result ->
                    findViewById<ToolDotProgressWhite>(R.id.indicatorMain).visibility = View.VISIBLE
                    if (result.isAvailable()) {
                        findViewById<ToolDotProgressWhite>(R.id.indicatorMain).visibility = View.GONE
                        if (applicationContext != null) {
                            result.show(this@MainActivity)
                        }
                    } else {
                        findViewById<ToolDotProgressWhite>(R.id.indicatorMain).visibility = View.GONE
                        if (idToken.isNotEmpty() && !fcmToken.isNullOrEmpty()) loadRemoteLogin() else Toast.makeText(applicationContext, "Invalid Request Try Again...", Toast.LENGTH_SHORT).show()
                    }
                }
                updateCheck.execute()
            } else {
                val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.downtoup)
                findViewById<SignInButton>(R.id.signInButton).startAnimation(animation)
                findViewById<SignInButton>(R.id.signInButton).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Statuses "0" to "3" each return after acting. "0" opens Login, "1" caches the payload and
     * opens NavMenu, "2" deletes the cache and signs out, and "3" logs out and opens Login with an
     * alert. Any other status reaches the code after the when block.
     */
    private fun handleLogic(status: String, model: LoginModel, payload: String) {
        when (status) {

            "0" -> {
                val loginIntent = Intent(applicationContext, Login::class.java)
                loginIntent.putExtra("model", model)
                startActivity(loginIntent)
                finish()
                return
            }
            "1" -> {
                AsyncTask.execute {
                    // If no cached user is known but the read finished, the table had no row, so a
                    // plain insert is enough. If the read had not finished, the row is deleted
                    // first so only one row for the key remains. A known user is updated in place.
                    if (localUser == null) {
                        if (dataLoaded) {
                            database!!.modelDao.insert(LocalUser(userKey, payload, ThemeHelper.key()))
                        } else {
                            database!!.modelDao.deleteByUserKey(userKey)
                            database!!.modelDao.insert(LocalUser(userKey, payload, ThemeHelper.key()))
                        }
                    } else {
                        database!!.modelDao.updateByUserKey(userKey, payload, ThemeHelper.key())
                    }
                }
                // The database write runs on the background executor; NavMenu starts and this
                // activity finishes without waiting for it.
                val loginIntent = Intent(applicationContext, NavMenu::class.java)
                loginIntent.putExtra("model", model)
                startActivity(loginIntent)
                finish()
                return
            }
            "2" -> {
                AsyncTask.execute {
                    database!!.modelDao.deleteByUserKey(userKey)
                }
                // Cleared so that a later status "1" takes the insert branch.
                localUser = null
                signOut()
                return
            }
            "3" -> {
                LogoutTask(this, false).execute()
                // Status is reset to "0" before the model is passed to Login together with the
                // "alert" extra.
                model.status = "0"
                val loginIntent = Intent(applicationContext, Login::class.java)
                loginIntent.putExtra("model", model)
                loginIntent.putExtra("alert", "show")
                startActivity(loginIntent)
                finish()
                return
            }
        }
        // Reached only for unrecognised statuses. It logs out locally and shows the status text
        // itself, and Ok retries the login.
        if (this.applicationContext != null) {
            LogoutTask(this, false).execute()
            localUser = null
            showOkDialog(this, status)
        }
    }

    /**
     * getResult rethrows a failed task as ApiException, which reveals the sign-in button. A
     * successful but null account only shows a toast.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount?>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            if (account != null) {
                handleSignInAccount(account)
            } else {
                Toast.makeText(applicationContext, "Please Try Again !", Toast.LENGTH_SHORT).show()
            }
        } catch (e: ApiException) {
            handleSignInAccount(null)
        }
    }

    /**
     * Starts a new instance before finishing, so the screen reappears with fresh state.
     */
    private fun restartActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }


    /**
     * Header names and fixed values come from ThemeHelper.decrypt on the encrypted constants. If
     * decoding throws UnsupportedEncodingException, the headers set before the failure are still
     * sent.
     */
    private fun loadRemoteLogin() {
        findViewById<ToolDotProgressWhite>(R.id.indicatorMain).visibility = View.VISIBLE
        val service = ApiClient.retrofit().create(ApiService::class.java)


        val headers: MutableMap<String, String> = HashMap()
        try {
            headers["Content-Type"] = "application/x-www-form-urlencoded"

            headers[ThemeHelper.decrypt(ApplicationConstants.encryptionTagEncrypted)] = ThemeHelper.decrypt(ApplicationConstants.encryptionTagStart)
            headers[ThemeHelper.decrypt(ApplicationConstants.encryptionFcmTagEncrypted)] = fcmToken.toString()
            headers[ThemeHelper.decrypt(ApplicationConstants.encryptionTagIdToken)] = idToken
            headers[ThemeHelper.decrypt(ApplicationConstants.encryptedDeviceType)] = ThemeHelper.decrypt(ApplicationConstants.encryptedAnd)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // Filled from whichever Retrofit callback fires, so success and failure share one handler.
        val holder = ResponseHolder("", false)

        val call = service.mobileAppLoginScreen(headers, "app/rest/mobileAppLoginScreen")
        // enqueue runs the request asynchronously, and Retrofit on Android delivers both callbacks
        // on the main thread, so they can update views.
        call.enqueue(
                object: Callback<String> {
                    override fun onResponse(call: Call<String>, response: Response<String>) {
                        // A null body becomes "", which handleLoginResponse treats like a failed
                        // request.
                        holder.body = response.body().orEmpty()
                        holder.done = true
                        if (applicationContext != null) {
                            preferences.edit().putBoolean("isNetwork", true).apply()
                        }
                        handleLoginResponse(holder)
                    }

                    // Network failure also produces an empty body, so the user sees the try-again
                    // dialog whose Ok retries.
                    override fun onFailure(call: Call<String>, t: Throwable) {
                        t.printStackTrace()
                        holder.body = ""
                        holder.done = true
                        handleLoginResponse(holder)
                    }
                })
    }

    /**
     * Hides the indicator, then decrypts the body and parses it as JSON. The key names come from
     * string resources. If the result key is missing or null, nothing further happens.
     */
    private fun handleLoginResponse(holder: ResponseHolder) {
        if (applicationContext != null) {
            val loading = findViewById<ToolDotProgressWhite>(R.id.indicatorMain)
            loading?.visibility = View.GONE
            if (holder.body.isEmpty()) {
                val bodyMsg = resources.getString(R.string.try_again)
                this.showOkDialog(this, bodyMsg)
            } else {
                var status = ""
                var photoUrl = ""
                var regNo = ""
                try {
                    val decryptor = ResponseDecryptor()
                    val jsonObject = JSONObject(decryptor.decrypt(holder.body))
                    if (jsonObject.has(resources.getString(R.string.result)) && !jsonObject.isNull(resources.getString(R.string.result))) {
                        status = jsonObject.get(resources.getString(R.string.result)) as String
                        if (jsonObject.has(resources.getString(R.string.url)) && !jsonObject.isNull(resources.getString(R.string.url))) {
                            photoUrl = jsonObject.get(resources.getString(R.string.url)) as String
                        }
                        if (jsonObject.has(resources.getString(R.string.reg_no)) && !jsonObject.isNull(resources.getString(R.string.reg_no))) {
                            // Uses toString, so a numeric registration number is accepted. For
                            // example, a reg_no of 123 with url "U" gives the payload "U|123".
                            regNo = jsonObject.get(resources.getString(R.string.reg_no)).toString()
                        }
                        val lm = LoginModel()
                        lm.fcmToken = fcmToken.toString()
                        lm.idToken = idToken
                        lm.url = photoUrl
                        lm.status = status
                        lm.regNo = regNo
                        handleLogic(status, lm, "$photoUrl|${regNo}")
                    }
                } catch (error: JSONException) {
                    error.printStackTrace()
                    showOkDialog(this, resources.getString(R.string.try_again))
                }
            }
        }
    }
}
