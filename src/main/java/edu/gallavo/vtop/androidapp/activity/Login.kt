/*
 * Drives a two-step sign-in screen. The same activity runs in password mode (model.status "0") or
 * OTP mode ("1"), and onCreate picks the mode from the parcelable LoginModel extra. A tap in
 * onClick first passes the device checks. Then sendLoginRequest builds a form map for one of four
 * request codes and posts it asynchronously to model.url, and the decrypted reply reaches
 * handleLoginResponse with the same code. A password success starts a new Login with status "1",
 * where a three-minute CountDownTimer limits OTP entry and its expiry sends code 3. An OTP success
 * saves the user to Room and shared preferences, then opens NavMenu with the model and clears the
 * task.
 */
package edu.gallavo.vtop.androidapp.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputLayout

import edu.gallavo.vtop.androidapp.R
import edu.gallavo.vtop.androidapp.localDB.LogoutTask
import edu.gallavo.vtop.androidapp.localDB.ModelRoomDatabase
import edu.gallavo.vtop.androidapp.localDB.LocalUser
import edu.gallavo.vtop.androidapp.util.ApiClient
import edu.gallavo.vtop.androidapp.util.AppUtils
import edu.gallavo.vtop.androidapp.util.ResponseDecryptor
import edu.gallavo.vtop.androidapp.util.DeviceChecker
import edu.gallavo.vtop.androidapp.util.ThemeHelper
import edu.gallavo.vtop.androidapp.util.ToolDotProgress

import mobile.client.app.core.api.ApiService
import mobile.client.app.core.api.ApplicationConstants
import mobile.client.app.core.model.LoginModel
import mobile.client.app.core.model.ResponseHolder

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class Login : AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate from the "model" extra before any listener is attached. Its status
     * picks the mode, and its url, tokens and regNo feed every request.
     */
    private lateinit var model: LoginModel
    /**
     * Created only in OTP mode by startCountdownTimer. A successful resend cancels and restarts
     * it, and onDestroy checks isInitialized because password mode never creates it.
     */
    private lateinit var countDownTimer: CountDownTimer
    /**
     * Opened in onCreate. Holds the theme colour, the otpMsg passed from the password step to the
     * OTP screen, and the student name and hostel flag after an OTP success.
     */
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Theme index read from preferences. Values 1 to 5 pick a primary colour, 5 also applies the
     * white-on-dark styling, and any other value falls back to colorPrimary.
     */
    private var themeColor = 0
    /**
     * Used only to insert the LocalUser after an OTP success.
     */
    private lateinit var database: ModelRoomDatabase
    /**
     * Copy of model.status. "0" makes signIn send code 0, and any other value sends code 1.
     */
    private var loginMode = ""
    /**
     * Colour applied to the sign-in button, background, logo, resend text and timer text. It stays
     * colorPrimary until onCreate resolves the theme.
     */
    private var colorResId = R.color.colorPrimary
    /**
     * Stored as the first field of every LocalUser written after an OTP login.
     */
    private val userKey = "main"

    /**
     * Called when a reply body is empty. Ok dismisses the dialog and resends the same code, so a
     * failed OTP submit retries as an OTP submit. Nothing is shown while the activity is
     * finishing, and tapping outside does not cancel the dialog.
     */
    private fun showRetryDialog(context: Context, message: String, code: Int) {
        if (isFinishing) return
        AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Ok") { di, _ -> di.dismiss()
                    sendLoginRequest(code) }
                .setNegativeButton("Cancel", DismissClickListener)
                .show().setCanceledOnTouchOutside(false)
    }

    // code: 0 = password login, 1 = OTP submit, 2 = OTP resend, 3 = OTP timeout
    private fun sendLoginRequest(code: Int) {
        // The overlay takes taps through EmptyClickListener while the request is in flight, and
        // handleLoginResponse hides it again.
        findViewById<LinearLayout>(R.id.dummyLogin).visibility = View.VISIBLE
        findViewById<ToolDotProgress>(R.id.indicatorLogin).visibility = View.VISIBLE

        // A service proxy is built from ApiClient's Retrofit instance on every request.
        val apiService = ApiClient.retrofit().create(ApiService::class.java)

        // Form fields for postForm. Every key except Content-Type, and some values, come from
        // ThemeHelper.decrypt on ApplicationConstants entries. The token and device-type fields go
        // into every request, and the when below adds the fields for the given code.
        val formMaps = HashMap<String, String>()
        // Only URLEncoder.encode in code 0 can throw here. If it does, the request still goes out
        // with the fields added before the throw.
        try {
            formMaps["Content-Type"] = "application/x-www-form-urlencoded"
            formMaps[ThemeHelper.decrypt(ApplicationConstants.encryptionFcmTagEncrypted)] = model.fcmToken
            formMaps[ThemeHelper.decrypt(ApplicationConstants.encryptionTagIdToken)] = model.idToken
            formMaps[ThemeHelper.decrypt(ApplicationConstants.encryptedDeviceType)] =  ThemeHelper.decrypt(ApplicationConstants.encryptedAnd)
            when (code) {
                0 -> {
                    // User name and password are URL-encoded as UTF-8 before they go into the map.
                    formMaps[ThemeHelper.decrypt(ApplicationConstants.getEncryptionTagUser)] = URLEncoder.encode(findViewById<EditText>(R.id.user).text.toString(), "UTF-8")
                    formMaps[ThemeHelper.decrypt(ApplicationConstants.encryptedPwdLogin)] = URLEncoder.encode(findViewById<EditText>(R.id.pwd).text.toString(), "UTF-8")
                    formMaps[ThemeHelper.decrypt(ApplicationConstants.encryptionTagEncrypted)] = ThemeHelper.decrypt(ApplicationConstants.encryptionTagLogin)
                }
                1 -> {
                    formMaps[ThemeHelper.decrypt(ApplicationConstants.encryptionTagEncrypted)] = ThemeHelper.decrypt(ApplicationConstants.encryptionOtpFirst)
                    // OTP steps identify the user by model.regNo, which was captured during the
                    // password step, not by the hidden user field.
                    formMaps[ThemeHelper.decrypt(ApplicationConstants.getEncryptionTagUser)] = model.regNo
                    formMaps[ThemeHelper.decrypt(ApplicationConstants.otpText)] = findViewById<EditText>(R.id.otp).text.toString()
                }
                2 -> {
                    formMaps[ThemeHelper.decrypt(ApplicationConstants.encryptionTagEncrypted)] = ThemeHelper.decrypt(ApplicationConstants.encryptionOtpResend)
                    formMaps[ThemeHelper.decrypt(ApplicationConstants.getEncryptionTagUser)] = model.regNo
                    // Resend sends a single space as the OTP value instead of the field contents.
                    formMaps[ThemeHelper.decrypt(ApplicationConstants.otpText)] = " "
                }
                // The timeout request carries no OTP field at all.
                3 -> {
                    formMaps[ThemeHelper.decrypt(ApplicationConstants.encryptionTagEncrypted)] = ThemeHelper.decrypt(ApplicationConstants.encryptionTagOtp)
                    formMaps[ThemeHelper.decrypt(ApplicationConstants.getEncryptionTagUser)] = model.regNo
                }
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // Filled by whichever callback fires and then passed on. An empty body tells
        // handleLoginResponse to offer a retry.
        val holder = ResponseHolder("", false)
        // Enqueued asynchronously. On Android, Retrofit delivers these callbacks on the main
        // thread, which handleLoginResponse needs because it touches views.
        apiService.postForm(formMaps, model.url).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // A null body, such as from a non-2xx reply, is treated like a failure. Otherwise
                // ResponseDecryptor turns the body into the JSON text.
                val encryptedBody = response.body()
                if (encryptedBody == null) {
                    holder.body = ""
                } else {
                    holder.body = ResponseDecryptor().decrypt(encryptedBody)
                }
                holder.done = true
                handleLoginResponse(holder, code)
            }

            // A network or conversion failure takes the same path as an empty body, so the user
            // gets the retry dialog.
            override fun onFailure(call: Call<String>, e: Throwable) {
                e.printStackTrace()
                holder.body = ""
                holder.done = true
                handleLoginResponse(holder, code)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun handleLoginResponse(holder: ResponseHolder, code: Int) {
        // A late callback does nothing when the activity has no application context.
        if (applicationContext == null) {
            return
        }
        val dummyLayout = findViewById<LinearLayout>(R.id.dummyLogin)
        val progress = findViewById<ToolDotProgress>(R.id.indicatorLogin)
        // The overlay and progress are hidden first so they disappear on every path, including the
        // early returns below.
        dummyLayout.visibility = View.GONE
        progress.visibility = View.GONE
        val body = holder.body
        // An empty body means a null reply or a failure, so the same code is offered again.
        if (body.isEmpty()) {
            showRetryDialog(this, resources.getString(R.string.try_again), code)
            return
        }
        Log.i("response", body)
        try {
            val jsonObject = JSONObject(body)
            // A reply without a usable "result" is ignored, and the form stays as it is.
            if (!jsonObject.has("result") || jsonObject.isNull("result")) {
                return
            }
            // result must be a JSON string for this cast, and its value picks the branch below.
            val result = jsonObject.get("result") as String
            // Password-step results: "0" flags the password field, "1" moves to OTP, "2" shows the
            // lock message, "3" opens MainActivity, and anything else is shown as error text.
            if (code == 0) {
                when (result) {
                    "0" -> {
                        findViewById<TextView>(R.id.errorText).visibility = View.GONE
                        val pass = findViewById<TextInputLayout>(R.id.pwdLayout)
                        pass.isErrorEnabled = true
                        pass.error = "Incorrect Password"
                    }
                    "1" -> {
                        val otpmsg = AppUtils.getJsonString(jsonObject, "otpMsg")
                        // Saved so the new OTP-mode Login can show the message in its onCreate.
                        sharedPreferences.edit().putString("otpMsg", otpmsg).apply()
                        model.status = "1"
                        // The OTP step sends model.regNo instead of reading the field, so it is
                        // captured here before the new Login is started.
                        model.regNo = findViewById<EditText>(R.id.user).text.toString()
                        findViewById<TextView>(R.id.errorText).visibility = View.GONE
                        // Starts a fresh Login in OTP mode. This one is not finished, so it stays
                        // below the new one in the back stack.
                        val intent = Intent(this@Login, Login::class.java)
                        intent.putExtra("model", model)
                        startActivity(intent)
                    }
                    "2" -> {
                        findViewById<TextView>(R.id.errorText).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.errorText).text = "Your account is locked. kindly try to login after 4 hours"
                    }
                    "3" -> {
                        // The clear-task flags remove every Login from the back stack.
                        val intent = Intent(applicationContext, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                    else -> {
                        findViewById<TextView>(R.id.errorText).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.errorText).text = result
                    }
                }
            } else if (code in 1..3) {
                // Only a resend shows the server's otpMsg, and it does so before result is
                // checked.
                if (code == 2) {
                    val otpmsg = AppUtils.getJsonString(jsonObject, "otpMsg")
                    if (otpmsg.isNotEmpty() && applicationContext != null) {
                        AppUtils.showMessage(this, otpmsg)
                    }
                }
                if (result == "3") {
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } else if (result == "1") {
                    findViewById<TextView>(R.id.errorText).visibility = View.GONE
                    // On result "1": code 1 completes login, code 2 restarts the timer, and code 3
                    // only clears the error text.
                    when (code) {
                        1 -> {
                            val resName = resources.getString(R.string.reg_no)
                            // The JSON key is the reg_no string resource. regNo is replaced only
                            // when the reply carries it; otherwise the password-step value stays.
                            if(jsonObject.has(resName) && !jsonObject.isNull(resName)){
                                model.regNo = jsonObject.get(resName) as String
                            }
                            // isHostel is false when the key is missing or null.
                            val isHostel = jsonObject.has("isHostel") && !jsonObject.isNull("isHostel") && jsonObject.getBoolean("isHostel")
                            sharedPreferences.edit().putString("name", AppUtils.getJsonString(jsonObject, "studentName")).putBoolean("isHostel", isHostel).apply()
                            // Room refuses queries on the main thread by default, so the insert
                            // runs in the background. The key joins url and regNo with "|".
                            AsyncTask.execute { database.modelDao.insert(LocalUser(userKey, "${model.url}|${model.regNo}", ThemeHelper.key())) }
                            // The model goes on with the possibly updated regNo. The clear-task
                            // flags drop both Login screens.
                            val intent = Intent(applicationContext, NavMenu::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("model", model)
                            startActivity(intent)
                        }
                        2 -> {
                            // Cancelling before start restarts the countdown at the full 180 s
                            // instead of running two timers.
                            countDownTimer.cancel()
                            countDownTimer.start()
                        }
                        else -> {
                            findViewById<TextView>(R.id.errorText).text = ""
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.errorText).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.errorText).text = result
                }
            }
        } catch (e1: JSONException) {
            e1.printStackTrace()
        }
    }

    private fun startCountdownTimer() {
        // Three-minute OTP window that ticks every second. Example: with 125000 ms left, seconds
        // is 125, minutes is 2 and the remainder is 5, so the display is "02:05".
        countDownTimer = object : CountDownTimer(180000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Resend stays hidden while the timer runs, including after a restart triggered by
                // a resend.
                if (findViewById<Button>(R.id.resend).visibility == View.VISIBLE) {
                    findViewById<Button>(R.id.resend).visibility = View.GONE
                }
                val seconds = (millisUntilFinished / 1000).toInt()
                val minutes = seconds / 60
                val remainingSeconds = seconds % 60
                val timerText = findViewById<TextView>(R.id.timerText)
                val formattedMinutes = String.format("%02d", minutes)
                val formattedSeconds = String.format("%02d", remainingSeconds)
                timerText.text = "$formattedMinutes:$formattedSeconds"
            }

            // On expiry a code 3 request is sent, submit is disabled and Resend appears. Resend
            // later re-enables submit only if six OTP characters are already typed.
            override fun onFinish() {
                sendLoginRequest(3)
                val buttonSignIn = findViewById<Button>(R.id.signIn)
                buttonSignIn.alpha = 0.5f
                buttonSignIn.isEnabled = false
                findViewById<Button>(R.id.resend).visibility = View.VISIBLE
            }
        }
        countDownTimer.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard is needed because password mode never creates the timer. Cancelling stops
        // ticks from touching a destroyed activity's views.
        if (::countDownTimer.isInitialized) countDownTimer.cancel()
    }

    override fun onClick(view: View) {
        val message: String
        when (view.id) {
            // Sends code 2 and hides the button. Submit is re-enabled at once if six OTP
            // characters are already typed, which matches the TextWatcher rule.
            R.id.resend -> {
                sendLoginRequest(2)
                val button = findViewById<Button>(R.id.resend)
                button.visibility = View.GONE
                val otp = findViewById<EditText>(R.id.otp).text
                val buttonSignIn = findViewById<Button>(R.id.signIn)
                if (otp.toString().length >= 6) {
                    buttonSignIn.alpha = 1.0f
                    buttonSignIn.isEnabled = true
                } else {
                    buttonSignIn.alpha = 0.5f
                    buttonSignIn.isEnabled = false
                }
            }
            R.id.signIn -> {
                // Checks run in order: root, then network, then install source and tampering.
                // message holds only the toast text for the first two failures.
                if (!DeviceChecker.isRooted()) {
                    if (DeviceChecker.isNetworkConnected(this)) {
                        // A failed install-source or emulator check shows a warning dialog and
                        // returns without a toast.
                        if (DeviceChecker.isInstalledFromPlayStore(applicationContext) && !DeviceChecker.isEmulator()) {
                            // Password mode needs both fields. If either is empty, both layouts
                            // get the required-field error.
                            if (loginMode == "0") {
                                val userEmpty = findViewById<EditText>(R.id.user).text.toString().isEmpty()
                                val passEmpty = findViewById<EditText>(R.id.pwd).text.toString().isEmpty()
                                if (userEmpty || passEmpty) {
                                    AppUtils.setFieldError(findViewById<TextInputLayout>(R.id.userLayout), findViewById<EditText>(R.id.user), "Name field is required.")
                                    AppUtils.setFieldError(findViewById<TextInputLayout>(R.id.pwdLayout), findViewById<EditText>(R.id.pwd), "password field is required.")
                                } else {
                                    sendLoginRequest(0)
                                }
                            } else {
                                // Any other mode submits the OTP as code 1 once the field is not
                                // empty.
                                val otpEmpty = findViewById<EditText>(R.id.otp).text.toString().isEmpty()
                                if (otpEmpty) {
                                    AppUtils.setFieldError(findViewById<TextInputLayout>(R.id.otpLayout), findViewById<EditText>(R.id.otp), "OTP  field is required.")
                                } else {
                                    sendLoginRequest(1)
                                }
                            }
                        } else {
                            AppUtils.showWarning(this, "Warning", "Please Download This Mobile Application from Play Store")
                        }
                        // Returning here skips the toast. The toast is reached only after the root
                        // or network check fails, so message is always assigned by then.
                        return
                    } else {
                        message = "Check Your Network Connection!.."
                    }
                } else {
                    message = "Application will not function for Rooted device."
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be applied before setContentView so the inflated views use it.
        sharedPreferences = getSharedPreferences("VITianAnd", MODE_PRIVATE)
        themeColor = sharedPreferences.getInt("color", 0)
        setTheme(ThemeHelper.getThemeResource(themeColor))
        setContentView(R.layout.login)

        when(themeColor){
            1 -> colorResId = R.color.colorPrimary
            2 -> colorResId = R.color.colorPrimary2
            3 -> colorResId = R.color.colorPrimary3
            4 -> colorResId = R.color.colorPrimary4
            // Theme 5 is the dark variant. The card gets d_bg, and field text, hints and icons
            // turn white.
            5 -> {
                colorResId = R.color.colorPrimary5
                findViewById<CardView>(R.id.cardView).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.d_bg))
                findViewById<TextInputLayout>(R.id.userLayout).apply { hintTextColor = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.white));defaultHintTextColor = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.white)) }
                findViewById<EditText>(R.id.user).setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                findViewById<TextInputLayout>(R.id.pwdLayout).apply { hintTextColor = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.white)); defaultHintTextColor = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.white)) }
                findViewById<EditText>(R.id.pwd).setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                findViewById<TextInputLayout>(R.id.otpLayout).apply { hintTextColor = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.white)); defaultHintTextColor = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.white)) }
                findViewById<EditText>(R.id.otp).setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                findViewById<TextInputLayout>(R.id.pwdLayout).setEndIconTintList(AppCompatResources.getColorStateList(applicationContext, R.color.white))
                findViewById<Button>(R.id.resend).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.d_bg))
                findViewById<Button>(R.id.resend).setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
                // Drawable.setTint needs API 21, which is why the LOLLIPOP guard is here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    findViewById<EditText>(R.id.user).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user, 0, 0, 0)
                    val eyeIcon = findViewById<EditText>(R.id.pwd).compoundDrawables
                    // compoundDrawables can hold null slots, which is why icon?. is used.
                    for (icon in eyeIcon) { icon?.setTint(ContextCompat.getColor(applicationContext, R.color.white)) }
                    val messageIcon = findViewById<EditText>(R.id.otp).compoundDrawables
                    for (icon in messageIcon) { icon?.setTint(ContextCompat.getColor(applicationContext, R.color.white)) }
                    val resendIcon = findViewById<Button>(R.id.resend).compoundDrawables
                    for (icon in resendIcon) { icon?.setTint(ContextCompat.getColor(applicationContext, R.color.white)) }

                }
            }
            else -> { colorResId = R.color.colorPrimary }
        }

        // Runs LogoutTask each time this screen is created, before the model is read.
        LogoutTask(this@Login, false).execute()
        database = ModelRoomDatabase.Companion!!.getDatabase(this)
        val extras = intent.extras
        // Starting Login without a "model" parcelable extra fails here through !!, so every caller
        // must supply one.
        model = extras!!.getParcelable("model")!!
        loginMode = model.status
        // The "alert" extra only has to be present; its value is never read.
        if (intent.hasExtra("alert"))
            AppUtils.showMessage(this, "Your password has been changed.Login with updated Credential.")
        findViewById<LinearLayout>(R.id.dummyLogin).setOnClickListener(EmptyClickListener)
        val signIn: Button = findViewById(R.id.signIn)
        (signIn.background as GradientDrawable).setColor(ContextCompat.getColor(applicationContext, colorResId))
        val bgLayout: CoordinatorLayout = findViewById(R.id.coordinateLayout)
        bgLayout.setBackgroundColor(ContextCompat.getColor(applicationContext, colorResId))
        val logo: ImageView = findViewById(R.id.circle_image)
        (logo.background as GradientDrawable).setColor(ContextCompat.getColor(applicationContext, colorResId))
        findViewById<Button>(R.id.resend).setTextColor(ContextCompat.getColor(applicationContext, colorResId))
        findViewById<TextView>(R.id.timerText).setTextColor(ContextCompat.getColor(applicationContext, colorResId))
        // Only "1" and "0" configure the layout. Any other status keeps the layout's default
        // visibility, while clicks still take the OTP branch.
        when (loginMode) {
            "1" -> {
                findViewById<TextInputLayout>(R.id.userLayout).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.pwdLayout).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.otpLayout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.timerLayout).visibility = View.VISIBLE
                signIn.text="SUBMIT"
                // Submit starts disabled until six OTP characters are typed.
                signIn.alpha = 0.5f
                signIn.isEnabled = false
                findViewById<Button>(R.id.resend).visibility = View.GONE
                // The timer starts as soon as the OTP screen opens.
                startCountdownTimer()
                // This message was saved by the password-step Login before it started this one.
                val otpMsg = sharedPreferences.getString("otpMsg", "")
                if(!otpMsg.isNullOrEmpty()){
                    AppUtils.showMessage(this,otpMsg)
                }
            }
            "0" -> {
                findViewById<TextInputLayout>(R.id.userLayout).visibility = View.VISIBLE
                findViewById<TextInputLayout>(R.id.pwdLayout).visibility = View.VISIBLE
                findViewById<TextInputLayout>(R.id.otpLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.timerLayout).visibility = View.GONE
                signIn.text="SIGN IN"
                signIn.visibility = View.VISIBLE
                signIn.alpha = 1f
                signIn.isEnabled = true
            }
        }
        // Re-applies white after the colorResId tint above, which would otherwise override the
        // theme 5 styling.
        if(themeColor == 5){
            findViewById<Button>(R.id.resend).setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
            findViewById<TextView>(R.id.timerText).setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
        }
        // The user name input is capped at 20 characters.
        findViewById<EditText>(R.id.user).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        signIn.setOnClickListener(this)
        findViewById<Button>(R.id.resend).setOnClickListener(this)
        // The OTP is capped at six characters, so the length check enables submit exactly at six.
        findViewById<EditText>(R.id.otp).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
        findViewById<EditText>(R.id.otp).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            // Reads the field instead of charSequence. Submit is enabled at six or more characters
            // and disabled below that.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                val otp = findViewById<EditText>(R.id.otp).text
                val buttonSignIn = findViewById<Button>(R.id.signIn)
                if (otp.toString().length >= 6) {
                    buttonSignIn.alpha = 1.0f
                    buttonSignIn.isEnabled = true
                } else {
                    buttonSignIn.alpha = 0.5f
                    buttonSignIn.isEnabled = false
                }
            }
            override fun afterTextChanged(editable: Editable) {}
        })
    }

}
