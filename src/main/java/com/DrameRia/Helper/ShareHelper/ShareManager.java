/*
 * A process-wide singleton that shares one picture with text. initShareManager stores the
 * activity, bitmap, link, message and title, and must run before either share call. Each share
 * writes the picture to share.png in the cache, wraps it in a FileProvider URI and starts a send
 * intent for a result. onResume then reports success once, through the activity's
 * IShareTaskStatus.
 */
package com.DrameRia.Helper.ShareHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares the picture and the text: through a chooser, or straight to one app. The activity is told
 * onShareTaskFinished when it comes back from the share, or at once when the share failed.
 */
public class ShareManager {
    static final int CHOOSER_REQUEST_CODE = 8000;
    static final int PACKAGE_REQUEST_CODE = 100;
    /**
     * Created eagerly, so getInstance never returns null; its fields keep the last init values
     * until the next init.
     */
    private static ShareManager instance = new ShareManager();

    private Activity activity;
    private Bitmap bitmap;
    private String link, message, title;
    /**
     * True from the start of a share until the next onResume.
     */
    private boolean shareStarted;

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean isSaved, String resultMessage);
    }

    public static ShareManager getInstance() {
        return instance;
    }

    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
    }

    public void shareViaSocialNetworks() {
        Intent intent = makeShareIntent();
        if (intent != null)
            start(Intent.createChooser(intent, title), CHOOSER_REQUEST_CODE);
    }

    /**
     * Only packages[0] is used, and the intent goes straight to that app without a chooser; the
     * array must hold at least one entry.
     */
    public void shareViaSocialNetworks(String[] packages) {
        Intent intent = makeShareIntent();
        if (intent != null) {
            intent.setPackage(packages[0]);
            start(intent, PACKAGE_REQUEST_CODE);
        }
    }

    public void onResume() {
        // Any resume after a share counts as finished, with isSaved true and an empty message. The
        // flag is cleared first, so a later resume reports nothing.
        if (shareStarted) {
            shareStarted = false;
            finished(true, "");
        }
    }

    private void start(Intent intent, int requestCode) {
        // Set before starting, so the resume that follows the share's return sees it.
        shareStarted = true;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The picture is written to the cache and handed on through the FileProvider; null when it
     * cannot be written.
     */
    private Intent makeShareIntent() {
        File file = new File(activity.getCacheDir(), "share.png");
        // The same file name is used each time, so each share overwrites the last one. The stream
        // is closed before the URI is made.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A null bitmap or a failed compress goes to the same catch as a write error. For PNG
            // the quality value has no effect.
            if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                throw new IOException("No picture");
        } catch (IOException e) {
            finished(false, "The picture could not be shared.");
            return null;
        }
        // getUriForFile needs a FileProvider declared under this authority whose paths cover the
        // cache directory; otherwise it throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // A null message or link is concatenated as the text null.
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
        // Lets the receiving app read the content URI without a storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private void finished(boolean isSaved, String resultMessage) {
        // An activity that does not implement IShareTaskStatus gets no callback.
        if (activity instanceof IShareTaskStatus)
            ((IShareTaskStatus) activity).onShareTaskFinished(isSaved, resultMessage);
    }
}
