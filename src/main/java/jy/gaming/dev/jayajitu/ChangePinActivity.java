/*
 * Lets the user set a PIN by typing it twice, saves it in the preferences of the SplashActivity0
 * instance, and then reloads the shared main web view. The passcode listener works as a small
 * state machine. The first entry is held in a one-element array, the second is compared against
 * it, a mismatch starts over and a match saves the PIN. A successful save and the cancel button
 * both end in restartMainActivity. That method closes this screen and points MainActivity.webView
 * at the remote-config app_url, with flags read from the same preferences. It depends on
 * SplashActivity0.getInstance() and MainActivity's static webView and firebaseRemoteConfig already
 * being set.
 */
package jy.gaming.dev.jayajitu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import online.devliving.passcodeview.PasscodeView;

public class ChangePinActivity extends AppCompatActivity {
    SharedPreferences mSharedPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is the same store CustomWebViewClient writes flagNew, activatePin and useBiometric
        // into, so the key names here must match those.
        mSharedPref = SplashActivity0.getInstance().getPreferences(Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = mSharedPref.edit();

        setContentView(R.layout.activity_change_pin);

        final String oldPin = mSharedPref.getString("pin", "0");
        // CustomWebViewClient sets flagNew to true for a first activation and false for a change.
        // Only in the change case is re-entering the current PIN rejected.
        final boolean flagNew = mSharedPref.getBoolean("flagNew", false);
        final TextView txtSub = findViewById(R.id.changePinSubTitle);
        // A one-element array lets the anonymous listener update the first entry; an empty string
        // means no first entry has been taken yet.
        final String[] newPin = {""};
        final PasscodeView pcView = findViewById(R.id.changePinView);
        // The request is posted with a 400 ms delay rather than called directly, so it runs from
        // the view's message queue after onCreate returns.
        pcView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pcView.requestToShowKeyboard();
            }
        }, 400);
        pcView.setPasscodeEntryListener(new PasscodeView.PasscodeEntryListener() {
            @Override public void onPasscodeEntered(String passcode) {
                // The colour is reset on every entry so that red text from an earlier rejection
                // does not carry over.
                txtSub.setTextColor(Color.WHITE);
                // This check runs before the confirmation step. With stored "1234" and flagNew
                // false, typing "1234" is rejected even as the confirmation, and any first entry
                // is kept.
                if (oldPin.equals(passcode) && !flagNew) {
                    pcView.clearText();
                    txtSub.setText("Pin tidak boleh sama dengan saat ini");
                    txtSub.setTextColor(Color.RED);
                } else if (newPin[0].equals("")) {
                    newPin[0] = passcode;
                    pcView.clearText();
                    txtSub.setText("Konfirmasi ulang pin anda");
                } else if (!newPin[0].equals("") && !newPin[0].equals(passcode)) {
                    newPin[0] = "";
                    pcView.clearText();
                    txtSub.setText("Masukkan pin baru anda di bawah ini");
                } else {
                    // apply() writes asynchronously. The new value is already visible in memory to
                    // later reads of the same preferences.
                    editor.putString("pin", passcode);
                    editor.apply();
                    txtSub.setText("");
                    // kembali ke aplkasi
                    restartMainActivity();
                }
            }
        });

        Button btCancel = findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // kembali ke aplkasi
                restartMainActivity();
            }
        });
    }

    /**
     * The query parameters are joined with '&', so the app_url value is expected to already carry
     * a query string. activatePin defaults to true here, unlike the other two flags.
     */
    private void restartMainActivity() {
        finish();

        boolean biometric = mSharedPref.getBoolean("biometric", false);
        boolean activatePin = mSharedPref.getBoolean("activatePin", true);
        boolean useBiometric = mSharedPref.getBoolean("useBiometric", false);
        MainActivity.webView.loadUrl(MainActivity.firebaseRemoteConfig.getString("app_url") + "&supportBiometric=" + biometric + "&useBiometric=" + useBiometric + "&pinapk=" + activatePin);
        // Installs a fresh client whose shouldOverrideUrlLoading returns false without touching
        // isRedirected. Its other overrides only delegate. Constructing it also replaces
        // CustomWebViewClient's static Activity with the web view's context, which must be an
        // Activity for the cast to succeed.
        MainActivity.webView.setWebViewClient(new CustomWebViewClient((Activity) MainActivity.webView.getContext()) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }
}
