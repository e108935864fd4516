/*
 * A WebViewClient that serves some requests locally and treats certain URLs as commands.
 * shouldInterceptRequest tries a mapped asset, then a mapped local file, then the image cache for
 * jpg URLs, before falling back to the network. onPageStarted looks for the keywords activatepin,
 * changepin, biometric and changeicon in that order; the first match writes preferences, opens
 * ChangePinActivity or switches the enabled launcher alias. Other URLs get default handling unless
 * an override just happened. The static act, webView and currentUrl fields are shared by every
 * instance, and the retry dialog reads them.
 */
package jy.gaming.dev.jayajitu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class CustomWebViewClient extends WebViewClient {

    private static final String TAG = "CustomWebViewClient";
    /**
     * Set to true by shouldOverrideUrlLoading and cleared at the end of onPageStarted, so the page
     * start that follows an override skips the default handling and dialog dismissal.
     */
    private boolean isRedirected;
    private ProgressDialog progressDialog;
    /**
     * Because it is static, each new instance overwrites it, and all instances use the Activity
     * passed most recently.
     */
    private static Activity act;
    /**
     * webView and currentUrl are assigned only in onPageFinished, under the progress-dialog check,
     * and the Retry button reloads currentUrl into webView.
     */
    static WebView webView;
    public static String currentUrl;

    public CustomWebViewClient(Activity act) {
        this.act = act;
    }

    // show retry dialog when the page fails to load
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        showRetryConnection();
    }

    // checking for connection
    static Boolean isOnline() {
        try {
            Process process = Runtime.getRuntime().exec("ping -c 3 8.8.8.8");
            return process.waitFor() == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // if no internet alert
    static void showRetryConnection() {
        // Posting to the UI thread allows this static method to be called from any thread. The
        // dialog cannot be cancelled, so Retry is the only way out.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(act.getResources().getString(R.string.app_name0))
                        .setMessage("No internet connection. Make sure Wi-Fi or cellular data is turned on, then try again.")
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                webView.loadUrl(currentUrl);
                            }
                        }).setCancelable(false).show();
            }
        });
    }

    // serve mapped resources from assets, local files or the image cache
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request){
        String url = request.getUrl().toString();
        String fileExt = WebViewResourceMappingHelper.getInstance().getFileExt(url);

        // Only extensions the helper lists as overridable are served locally. The asset path is
        // tried before the local file path, and each needs a non-empty MIME type, otherwise the
        // code falls through.
        if (WebViewResourceMappingHelper.getInstance().getOverridableExtensions().contains(fileExt)) {
            try {
                final String encoding = "UTF-8";

                // load file from assets:
                String filePath = WebViewResourceMappingHelper.getInstance().getLocalAssetPath(url);
                if(StringUtils.isNotEmpty(filePath)) {
                    final String mimeType = WebViewResourceMappingHelper.getInstance().getMimeType(fileExt);
                    if(StringUtils.isNotEmpty(mimeType)) {
                        return WebViewResourceMappingHelper.getWebResourceResponseFromAsset(filePath, mimeType, encoding);
                    }
                }

                // load file using local file loading:
                String fullPath = WebViewResourceMappingHelper.getInstance().getLocalFilePath(url);
                if(StringUtils.isNotEmpty(fullPath)) {
                    final String mimeType = WebViewResourceMappingHelper.getInstance().getMimeType(fileExt);
                    if(StringUtils.isNotEmpty(mimeType)) {
                        return WebViewResourceMappingHelper.getWebResourceResponseFromFile(fullPath, mimeType, encoding);
                    }
                }
            } catch (IOException e) {
                // An IOException from either loader hands the request back to default network
                // loading.
                return super.shouldInterceptRequest(view, request);
            }
        }

        // Also reached when an overridable extension found no local match. "jpeg" does not end
        // with "jpg", so it skips the cache. Any exception or a cache miss falls through to the
        // default response.
        if(fileExt.endsWith("jpg")){
            try{
                InputStream is = ImageUtils.readFromCacheSync(url);
                if(is!=null){
                    return new WebResourceResponse("image/jpg", "UTF-8",is);
                }
            }catch(Exception err){ }
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // These are case-sensitive substring checks over the whole URL. "useBiometric" or
        // "supportBiometric" does not match "biometric", but the keyword appearing anywhere in the
        // host or path does.
        boolean changeIcon = url.contains("changeicon");
        boolean activatePin = url.contains("activatepin");
        boolean changePin = url.contains("changepin");
        boolean useBiometric = url.contains("biometric");
        Uri uri = Uri.parse(url);

        SharedPreferences sharedPref = SplashActivity0.getInstance().getPreferences(Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();

        Log.e("TEST", "TEST : " + url);
        // The branches are exclusive and checked in this order, so a URL holding both activatepin
        // and changepin is treated as activatepin. The command branches never call
        // super.onPageStarted.
        if (activatePin) {
            String activatePinParam = queryParameter(uri, "activatepin");
            if (activatePinParam != null) {
                // Any value other than exactly "false" counts as true, so "0" or "activatepin="
                // with an empty value both enable the PIN. A missing parameter writes nothing.
                boolean activate = !activatePinParam.equals("false");
                editor.putBoolean("activatePin", activate);
                editor.apply();
                // With flagNew set to true, ChangePinActivity accepts a PIN equal to the stored
                // one.
                if (activate) {
                    editor.putBoolean("flagNew", true);
                    editor.apply();
                    Intent changePinIntent = new Intent(act, ChangePinActivity.class);
                    act.startActivity(changePinIntent);
                }
            }
        } else if (changePin) {
            // With flagNew set to false, ChangePinActivity runs in change mode and rejects
            // re-entering the current PIN.
            editor.putBoolean("flagNew", false);
            editor.apply();
            Intent changePinIntent = new Intent(act, ChangePinActivity.class);
            act.startActivity(changePinIntent);
        } else if (useBiometric) {
            String biometricParam = queryParameter(uri, "biometric");
            if (biometricParam != null) {
                boolean biometric = !biometricParam.equals("false");
                editor.putBoolean("useBiometric", biometric);
                editor.apply();
            }
        } else if (changeIcon) {
            String iconParam = queryParameter(uri, "changeicon");
            int iconIndex;
            try {
                // A null value becomes "", which fails parsing and returns. Trimming lets " 0 "
                // parse as 0.
                iconIndex = Integer.parseInt(iconParam == null ? "" : iconParam.trim());
            } catch (NumberFormatException e) {
                return;
            }
            // With Config.totalIcon at 1, any index other than 0 returns without changing
            // anything.
            if (iconIndex < 0 || iconIndex >= Config.totalIcon) {
                return;
            } else {
                String packageName = SplashActivity0.getInstance().getPackageName();
                final PackageManager pm = SplashActivity0.getInstance().getPackageManager();
                // Every other SplashActivity alias is disabled before the chosen one is enabled.
                // DONT_KILL_APP keeps the process alive. For iconIndex 0 with a total of 1, the
                // loop disables nothing and SplashActivity0 is enabled.
                for (int i = 0; i < Config.totalIcon; i++) {
                    if (i != iconIndex) {
                        pm.setComponentEnabledSetting(new ComponentName(SplashActivity0.getInstance(), packageName + ".SplashActivity" + i), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                }
                pm.setComponentEnabledSetting(new ComponentName(SplashActivity0.getInstance(), packageName + ".SplashActivity" + iconIndex), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        } else if (!isRedirected) {
            super.onPageStarted(view, url, favicon);
            Log.e(TAG, "CustomView : " + url);

            if (progressDialog != null && progressDialog.isShowing()) {
                Log.e(TAG, "PROGRESS DIALOGG dismiss");
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        // This is skipped when the changeicon branch returns early, so a pending isRedirected
        // value survives those page starts.
        isRedirected = false;
    }

    private static String queryParameter(Uri uri, String key) {
        // getQueryParameter throws for opaque URIs such as "mailto:x", so those return null and
        // count as a missing parameter.
        return uri.isHierarchical() ? uri.getQueryParameter(key) : null;
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // The dialog is dismissed on an HTTP error so it does not stay up over a failed load.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The view and URL are recorded only while the progress dialog is showing, and the dialog
        // is dismissed but not cleared here.
        if (progressDialog != null && progressDialog.isShowing()) {
            webView = view;
            currentUrl = url;

            progressDialog.dismiss();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself, and the flag makes the next
        // onPageStarted skip default handling.
        isRedirected = true;
        return false;
    }
}
