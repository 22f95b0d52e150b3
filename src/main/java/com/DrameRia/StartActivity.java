/*
 * Base activity for the start screen, launching a chosen activity once per click. startNewActivity
 * records the target and its flag, then checks the storage and camera permissions. If all are
 * granted the target starts at once; otherwise the missing ones are requested, and
 * onRequestPermissionsResult starts the target only if every one was granted. STILL_ALIVE is a
 * static flag set from onCreate until onDestroy.
 */
package com.DrameRia;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.DrameRia.Helper.Rest.LoadingHelper;

import java.util.ArrayList;

/**
 * Base of the start screen. It starts the chosen flow once per click, after the storage and camera
 * permissions are granted.
 */
public class StartActivity extends AppCompatActivity {
    public static boolean STILL_ALIVE = false;
    /**
     * Identifies this activity's permission request, so results for other requests are ignored.
     */
    static final int PERMISSIONS_REQUEST_CODE = 1;
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    public boolean clicked;
    public LoadingHelper loadingHelper;
    /**
     * Kept across the permission dialog so the result callback knows what to start.
     */
    private Class<?> pendingActivity;
    private boolean pendingStartNewActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        STILL_ALIVE = true;
    }

    @Override
    protected void onDestroy() {
        STILL_ALIVE = false;
        super.onDestroy();
    }

    public void init() {
        clicked = false;
    }

    /**
     * Later clicks are ignored until clicked is cleared (onResume, or a refused permission). The
     * flow starts at once when every permission is granted, else after the user grants them.
     */
    public void startNewActivity(Class<?> activity, boolean startNewActivity) {
        if (clicked)
            return;
        clicked = true;
        pendingActivity = activity;
        pendingStartNewActivity = startNewActivity;
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Only the missing permissions are requested: with camera granted and both storage
            // permissions refused, two are requested.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            startPendingActivity();
        else
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
    }

    private void startPendingActivity() {
        Intent intent = new Intent(this, pendingActivity);
        // The target reads this boolean under the key startNewActivity.
        intent.putExtra("startNewActivity", pendingStartNewActivity);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores a result when nothing is pending.
        if (requestCode != PERMISSIONS_REQUEST_CODE || pendingActivity == null)
            return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // One refusal cancels the launch and frees the button for another click.
                clicked = false;
                return;
            }
        }
        // An empty result means the request was interrupted; nothing starts and the button is
        // freed.
        if (grantResults.length > 0)
            startPendingActivity();
        else
            clicked = false;
    }
}
