/*
 * A service that cannot be bound, since onBind returns null, and stops itself when the app's task
 * is removed.
 */
package jy.gaming.dev.jayajitu;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CustomService extends Service {

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }
}
