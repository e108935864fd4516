package jy.gaming.dev.jayajitu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's start: does the phone's part only, launching the app as its launcher would.
// Run it with `mvn -q test -Dtest=LaunchApp`; the tests start the app through launch().
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    // starts the launcher activity from the manifest, then the activity that it starts
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity matching MAIN/LAUNCHER in the manifest; if there is none, this throws
        // IndexOutOfBoundsException.
        ActivityInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
        // start() reads the class from the component, so it is set explicitly.
        Activity splash = start(main.setClassName(launcher.packageName, launcher.name));
        // The launcher activity finishes once it has started MainActivity; that intent is the next
        // one it queued.
        return (MainActivity) start(shadowOf(splash).getNextStartedActivity());
    }

    // runs the activity that the intent names, as Android does
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, as a real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        launch();
        System.out.println("MainActivity's web view loaded: " + shadowOf(MainActivity.webView).getLastLoadedUrl());
    }
}
