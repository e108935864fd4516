package jy.gaming.dev.jayajitu;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity0 extends AppCompatActivity {
    private static SplashActivity0 instance;

    // the running launcher activity: its preferences, package name and package manager serve the app
    public static SplashActivity0 getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before MainActivity starts, since MainActivity reads preferences through it; the
        // field keeps the activity after finish().
        instance = this;

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
