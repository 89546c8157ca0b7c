/*
 * Builds a fresh Retrofit on each call, with String bodies and callbacks posted to the main
 * looper.
 */
package edu.gallavo.vtop.androidapp.util;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    /**
     * The base address is reread from the campus.url property on every call, and Retrofit requires
     * it to end in a slash.
     */
    public static Retrofit retrofit() {
        // Callbacks on the main thread, as Retrofit does by itself on a phone.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("campus.url", "https://campus.example/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
