/*
 * Test helpers that put the Robolectric host into a known state and wait for the app's work.
 * externalStorage mounts storage and empties FileProvider's static cache by reflection. idleUntil
 * polls a condition while running the main looper. backgroundOnly waits for the AsyncTask pool
 * without touching the looper. Each wait gives up after 400 sleeps of 25 ms, about ten seconds,
 * and never fails by itself, so callers assert the outcome.
 */
package com.DrameRia;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does between a test's steps: it runs the main looper while background work ends.
 */
public class Host {
    /**
     * Mounted external storage that holds the public folders, as on a device. FileProvider keeps
     * the folders of a test that ran before: they are forgotten.
     */
    public static void externalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The root becomes the parent of the current Pictures folder, so public folders stay where
        // MediaStoreFake writes its photos.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Reads a private static field by name; if FileProvider lacks it, getDeclaredField throws
        // NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Checks done before each step and stops once it is true. The final idle runs what was posted
     * after the loop ended, including on timeout.
     */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the action and waits for the background task it started to end, with the main looper
     * held: what the task posts back has not run yet.
     */
    public static void backgroundOnly(Runnable action) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The loop below ends as soon as any one more pool task completes after the action runs.
        long done = pool.getCompletedTaskCount();
        action.run();
        for (int i = 0; i < 400 && pool.getCompletedTaskCount() == done; i++)
            sleep();
    }

    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
