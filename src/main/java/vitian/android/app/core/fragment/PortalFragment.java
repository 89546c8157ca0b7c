/*
 * Shows one portal page in a WebView. onViewCreated builds the page string from the subclass name
 * and arguments. It then either fetches the page with load, which also runs on pull, or, with
 * isNetwork off, reads that page's class_info row off the main thread and shows it. A fetched
 * reply is decoded, displayed and saved back as the row with a time stamp, so the offline path
 * shows the last page loaded online.
 */
package vitian.android.app.core.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import edu.gallavo.vtop.androidapp.R;
import edu.gallavo.vtop.androidapp.localDB.LocalUser;
import edu.gallavo.vtop.androidapp.localDB.ModelDao;
import edu.gallavo.vtop.androidapp.localDB.ModelRoomDatabase;
import edu.gallavo.vtop.androidapp.util.ApiClient;
import edu.gallavo.vtop.androidapp.util.CustomSwipeToRefresh;
import edu.gallavo.vtop.androidapp.util.NoSwipeBehavior;
import edu.gallavo.vtop.androidapp.util.ResponseDecryptor;
import edu.gallavo.vtop.androidapp.util.ThemeHelper;

import mobile.client.app.core.api.ApiService;
import mobile.client.app.core.model.LoginModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static mobile.client.app.core.api.ApplicationConstants.*;

/** Portal page named tag + selector (e.g. TimeTable0): fetched and cached, or shown from the cache offline. */
public abstract class PortalFragment extends Fragment {
    private final String name;
    private final String key;
    private String page;
    private LoginModel model;
    private ModelDao dao;
    private WebView webView;
    private CustomSwipeToRefresh swipe;
    private View progress;
    private TextView message;

    /**
     * Package-private, so only subclasses here choose the name and the selector argument. A null
     * selector means no suffix.
     */
    PortalFragment(String name, String key) {
        super(R.layout.fragment_portal);
        this.name = name;
        this.key = key;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        webView = root.findViewById(R.id.portalWeb);
        swipe = root.findViewById(R.id.portalSwipe);
        progress = root.findViewById(R.id.portalProgress);
        message = root.findViewById(R.id.portalMessage);
        Context ctx = requireContext();
        SharedPreferences prefs = ctx.getSharedPreferences("VITianAnd", Context.MODE_PRIVATE);
        // Theme 5 swaps in the d_bg background and white message text.
        if (prefs.getInt("color", 0) == 5) {
            root.setBackgroundColor(ContextCompat.getColor(ctx, R.color.d_bg));
            message.setTextColor(ContextCompat.getColor(ctx, R.color.white));
        }
        // The arguments must hold a LoginModel under model, because load reads its tokens, regNo
        // and url.
        model = requireArguments().getParcelable("model");
        // getInt gives 0 for a missing argument, so a FacultyFragment without faculty uses
        // Faculty0.
        page = key == null ? name : name + requireArguments().getInt(key);
        dao = ModelRoomDatabase.Companion.getDatabase(ctx).getModelDao();
        if (prefs.getBoolean("isNetwork", true)) {
            // Each pull reruns load and sends a new request.
            swipe.setOnRefreshListener(this::load);
            load();
            return;
        }
        swipe.setEnabled(false);
        // Room refuses main-thread queries, so the read runs on the AsyncTask pool. The views are
        // then updated back on the UI thread through root.post.
        AsyncTask.execute(() -> {
            LocalUser stored = dao.getByUserKey(page);
            root.post(() -> {
                if (stored == null) {
                    say("No offline copy of this page is stored.");
                    return;
                }
                webView.loadDataWithBaseURL(null, stored.getPayload(), "text/html", "UTF-8", null);
                Snackbar.make(root, "Offline copy from " + stored.getDate(), Snackbar.LENGTH_INDEFINITE)
                        .setBehavior(new NoSwipeBehavior()).show();
            });
        });
    }

    private void load() {
        progress.setVisibility(View.VISIBLE);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put(decrypt(encryptionFcmTagEncrypted), model.fcmToken);
        headers.put(decrypt(encryptionTagIdToken), model.idToken);
        headers.put(decrypt(encryptedDeviceType), decrypt(encryptedAnd));
        headers.put(decrypt(getEncryptionTagUser), model.regNo);
        headers.put(decrypt(encryptionTagEncrypted), decrypt(encryptionTagPage));
        headers.put(decrypt(pageText), page);
        // The callbacks run on the main looper set in ApiClient, so they may update the views
        // directly.
        ApiClient.retrofit().create(ApiService.class).postForm(headers, model.url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An unsuccessful reply has a null body and goes to the failure path with a null
                // Throwable, which onFailure never reads.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                String html = new ResponseDecryptor().decrypt(response.body());
                stop();
                message.setVisibility(View.GONE);
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                // The insert uses INSERT OR REPLACE, so a reload overwrites a row that collides on
                // a unique column. The write runs on the AsyncTask pool for the same main-thread
                // rule.
                LocalUser row = new LocalUser(page, html, ThemeHelper.Companion.key());
                AsyncTask.execute(() -> dao.insert(row));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The previous page stays in the WebView; only the spinner stops and the message
                // appears.
                stop();
                say("The request failed. Pull down to try again.");
            }
        });
    }

    /**
     * Clears both indicators, since either the first load or a pull may have started the request.
     */
    private void stop() {
        progress.setVisibility(View.GONE);
        swipe.setRefreshing(false);
    }

    private void say(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    private static String decrypt(String token) {
        return ThemeHelper.Companion.decrypt(token);
    }
}
