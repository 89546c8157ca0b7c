/*
 * Static dialog, form-error and JSON helpers that share no state.
 */
package edu.gallavo.vtop.androidapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

public class AppUtils {
    public static void showMessage(Context context, String text) {
        // With a null listener, Ok simply dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(text).setPositiveButton("Ok", null).show();
    }

    // A refusal: Ok closes the app.
    public static void showWarning(Context context, String title, String text) {
        // The dialog is not cancelable, so back and outside taps do nothing. The context must be
        // an Activity for the cast that runs on Ok.
        new AlertDialog.Builder(context).setTitle(title).setMessage(text).setCancelable(false)
                .setPositiveButton("Ok", (dialog, which) -> ((Activity) context).finish()).show();
    }

    public static void showRootedMessage(Context context, String text) {
        showWarning(context, null, text);
    }

    public static void setFieldError(TextInputLayout layout, EditText field, String text) {
        layout.setError(text);
        field.requestFocus();
    }

    public static String getJsonString(JSONObject json, String key) {
        // A missing key or a JSON null both give an empty string. Other values come back as text,
        // for example 5 as "5".
        return json.isNull(key) ? "" : json.optString(key);
    }
}
