/*
 * Builds the main screen, a JavaScript-enabled WebView, and loads the remote-config "app_url" with
 * three flags appended: whether the device reports a fingerprint feature, and the stored
 * useBiometric and activatePin preferences. Preferences are read through the launcher activity, so
 * SplashActivity0 must have been created first. The WebView and URL go into static fields that
 * CustomWebViewClient reads, and then a CustomService is started.
 */
package jy.gaming.dev.jayajitu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    /**
     * Replaced on every onCreate; the tests reach the current WebView through it.
     */
    public static WebView webView;
    public static FirebaseRemoteConfig firebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("app_url", Config.APP_URL);
        firebaseRemoteConfig.setDefaultsAsync(defaults);

        SharedPreferences sharedPref = SplashActivity0.getInstance().getPreferences(Context.MODE_PRIVATE);
        boolean biometric = getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        sharedPref.edit().putBoolean("biometric", biometric).apply();
        // Missing keys give pin on and biometric off, so a fresh install on a device without the
        // fingerprint feature loads APP_URL +
        // "&supportBiometric=false&useBiometric=false&pinapk=true".
        boolean activatePin = sharedPref.getBoolean("activatePin", true);
        boolean useBiometric = sharedPref.getBoolean("useBiometric", false);
        String url = firebaseRemoteConfig.getString("app_url") + "&supportBiometric=" + biometric + "&useBiometric=" + useBiometric + "&pinapk=" + activatePin;

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(this));
        setContentView(webView);

        // the retry dialog reloads this
        CustomWebViewClient.webView = webView;
        CustomWebViewClient.currentUrl = url;
        webView.loadUrl(url);

        startService(new Intent(this, CustomService.class));
    }
}
