/*
 * Robolectric tests that start the app from its manifest launcher entry through LaunchApp.launch
 * and then act as the WebView. They call the CustomWebViewClient's callbacks directly and check
 * the URL the shadowed WebView loaded last, which activity or service was started, and what was
 * written to preferences. Those preferences belong to SplashActivity0, which
 * Activity.getPreferences files under the activity's class name. MainActivity's statics change
 * only on launch, so every test launches before it uses client(), loaded(), open() or intercept().
 */
package jy.gaming.dev.jayajitu;

import static jy.gaming.dev.jayajitu.LaunchApp.launch;
import static jy.gaming.dev.jayajitu.LaunchApp.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import online.devliving.passcodeview.PasscodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences("SplashActivity0", Context.MODE_PRIVATE);
    }

    private CustomWebViewClient client() {
        return (CustomWebViewClient) shadowOf(MainActivity.webView).getWebViewClient();
    }

    private String loaded() {
        return shadowOf(MainActivity.webView).getLastLoadedUrl();
    }

    // the page opens a URL: the client hears of it as it would from the WebView
    private void open(String query) {
        client().onPageStarted(MainActivity.webView, Config.APP_URL + query, null);
    }

    private WebResourceResponse intercept(String url) {
        // WebResourceRequest is an interface, so a dynamic proxy implements it; its handler
        // returns the Uri for every method, which fits getUrl only.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        return client().shouldInterceptRequest(MainActivity.webView, request);
    }

    private ChangePinActivity pinScreen() throws Exception {
        // Pops the next started-activity intent from Robolectric's queue, so each call consumes
        // one.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ChangePinActivity.class.getName(), next.getComponent().getClassName());
        return (ChangePinActivity) start(next);
    }

    private void enter(ChangePinActivity screen, String... pins) {
        PasscodeView view = screen.findViewById(R.id.changePinView);
        // Each setText replaces the whole field, so every four-digit string fires the passcode
        // listener once, as one entry.
        for (String pin : pins) view.setText(pin);
    }

    @Test
    public void launchLoadsAppUrlWithStoredFlags() throws Exception {
        // Stored before launch because MainActivity reads the flags only in onCreate; activatePin
        // is unset and Robolectric reports no fingerprint, which gives the other two values.
        prefs().edit().putBoolean("useBiometric", true).apply();
        launch();
        assertEquals(Config.APP_URL + "&supportBiometric=false&useBiometric=true&pinapk=true", loaded());
    }

    @Test
    public void cssIsServedFromFilesFolderElseDefault() throws Exception {
        launch();
        File css = new File(app.getFilesDir(), "css/site.css");
        css.getParentFile().mkdirs();
        Files.write(css.toPath(), "body{}".getBytes());
        // The path lookup ignores the "?v=2" query, and the file is found even though it was
        // written after launch, because the lookup runs on each request.
        WebResourceResponse response = intercept(Config.APP_URL + "css/site.css?v=2");
        assertEquals("text/css", response.getMimeType());
        assertArrayEquals("body{}".getBytes(), response.getData().readAllBytes());
        // Null lets the WebView fetch the resource itself, since this path has neither an asset
        // nor a file.
        assertNull(intercept(Config.APP_URL + "css/none.css"));
    }

    @Test
    public void jpgIsDownloadedThenServedFromCache() throws Exception {
        launch();
        byte[] jpg = {1, 2, 3};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, jpg.length);
            exchange.getResponseBody().write(jpg);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.jpg";
        assertArrayEquals(jpg, intercept(url).getData().readAllBytes());
        server.stop(0);
        // With the server stopped, the second read can only come from the cache file that the
        // first one wrote.
        assertArrayEquals(jpg, intercept(url).getData().readAllBytes());
    }

    @Test
    public void activatePinOpensChangePinOnlyWhenTrue() throws Exception {
        launch();
        open("?activatepin=false");
        assertFalse(prefs().getBoolean("activatePin", true));
        assertNull(shadowOf(app).getNextStartedActivity());
        open("?activatepin=true");
        assertTrue(prefs().getBoolean("activatePin", false));
        // Activation stores flagNew as true; the plain changepin path in the next test stores it
        // as false.
        assertTrue(prefs().getBoolean("flagNew", false));
        pinScreen();
    }

    @Test
    public void newPinTwiceIsSavedAndPageReloadsWithBiometricFlag() throws Exception {
        launch();
        open("?biometric=true");
        assertTrue(prefs().getBoolean("useBiometric", false));
        open("changepin");
        assertFalse(prefs().getBoolean("flagNew", true));
        ChangePinActivity screen = pinScreen();
        // The first entry is the new pin and the second is its confirmation; a match saves the pin
        // and closes the screen.
        enter(screen, "1234", "1234");
        assertEquals("1234", prefs().getString("pin", null));
        assertTrue(screen.isFinishing());
        assertEquals(Config.APP_URL + "&supportBiometric=false&useBiometric=true&pinapk=true", loaded());
        // a later page error shows its retry dialog on MainActivity, not on the closed screen
        client().onReceivedError(MainActivity.webView, -2, "offline", null);
        // The dialog's context wraps the builder's context, which in turn wraps the activity,
        // hence two getBaseContext steps before the comparison with the WebView's activity.
        ContextWrapper builderContext = (ContextWrapper) ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext();
        assertSame(MainActivity.webView.getContext(), builderContext.getBaseContext());
    }

    @Test
    public void currentPinOrDifferentConfirmationSavesNothing() throws Exception {
        prefs().edit().putString("pin", "1111").apply();
        launch();
        open("changepin");
        ChangePinActivity screen = pinScreen();
        TextView subtitle = screen.findViewById(R.id.changePinSubTitle);
        enter(screen, "1111");
        assertEquals("Pin tidak boleh sama dengan saat ini", subtitle.getText().toString());
        assertEquals(Color.RED, subtitle.getCurrentTextColor());
        // A confirmation that differs resets the prompt and leaves both the stored pin and the
        // screen as they were.
        enter(screen, "1234", "9999");
        assertEquals("Masukkan pin baru anda di bawah ini", subtitle.getText().toString());
        assertEquals("1111", prefs().getString("pin", null));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cancelClosesAndReloadsWithBiometricOff() throws Exception {
        prefs().edit().putBoolean("useBiometric", true).apply();
        launch();
        // The page's flag overrides the stored true, as the reload URL below shows.
        open("?biometric=false");
        open("changepin");
        ChangePinActivity screen = pinScreen();
        screen.findViewById(R.id.btCancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Config.APP_URL + "&supportBiometric=false&useBiometric=false&pinapk=true", loaded());
    }

    @Test
    public void changeIconEnablesOnlyAnIndexInRange() throws Exception {
        launch();
        PackageManager pm = app.getPackageManager();
        ComponentName splash = new ComponentName(app, SplashActivity0.class);
        pm.setComponentEnabledSetting(splash, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // An index past the range, a negative one and a non-number all leave the component
        // disabled; here only 0 enables it.
        for (String index : new String[]{"1", "-1", "x"}) {
            open("?changeicon=" + index);
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(splash));
        }
        open("?changeicon=0");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(splash));
    }

    @Test
    public void retryReloadsThePageThatFailed() throws Exception {
        launch();
        String url = loaded();
        // Moving off the page first lets the retry's reload show up as the last loaded URL.
        MainActivity.webView.loadUrl("about:blank");
        client().onReceivedError(MainActivity.webView, -2, "offline", url);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work that the click posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, loaded());
    }

    @Test
    public void launchStartsCustomServiceThatStopsWithTheTask() throws Exception {
        launch();
        Intent started = shadowOf(app).getNextStartedService();
        // getServiceInfo throws NameNotFoundException for a service that the manifest does not
        // declare, so this checks the declaration.
        assertNotNull(app.getPackageManager().getServiceInfo(started.getComponent(), 0));
        CustomService service = Robolectric.buildService(CustomService.class, started).create().get();
        service.onTaskRemoved(started);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void launchedUrlTellsWhetherDeviceHasFingerprint() throws Exception {
        // Each launch runs MainActivity.onCreate anew, so the feature as set at that moment
        // decides the flag in the rebuilt URL.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        launch();
        assertTrue(loaded().contains("supportBiometric=true"));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, false);
        launch();
        assertTrue(loaded().contains("supportBiometric=false"));
    }
}
