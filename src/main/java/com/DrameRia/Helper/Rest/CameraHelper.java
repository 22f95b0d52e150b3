/*
 * Drives photo capture through the system camera and gets the result into the media library.
 * dispatchTakePictureIntent calls getImageFileUri, which creates an empty timestamped file and
 * records it in the shared output field. It then grants every matching camera app access to the
 * file's FileProvider URI and starts the capture for a result. After the result,
 * handleBigCameraPhoto broadcasts a scan for output, returns its path and starts InitTask.
 * InitTask scans again, then refreshes the gallery on the hosting NewMainActivity and clears
 * output. scanFile and scanPhoto are separate connect-scan-disconnect helpers, and getPath maps a
 * content URI to its DATA column.
 */
package com.DrameRia.Helper.Rest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.DrameRia.CustomComp.AlbumStorageDirFactory;
import com.DrameRia.CustomComp.BaseAlbumDirFactory;
import com.DrameRia.CustomComp.Gallery.NewMainActivity;
import com.DrameRia.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraHelper {

    public static final String JPEG_FILE_PREFIX = "IMG_";
    public static final String JPEG_FILE_SUFFIX = ".jpg";
    public static final String BITMAP_STORAGE_KEY = "viewbitmap";
    public static final String IMAGEVIEW_VISIBILITY_STORAGE_KEY = "imageviewvisibility";
    /**
     * Replaced by dispatchTakePictureIntent and cast to NewMainActivity when InitTask finishes, so
     * it must be that activity by then.
     */
    Activity mActivity;
    /**
     * Set by getImageFileUri and read by handleBigCameraPhoto and InitTask; InitTask resets it to
     * null after refreshing the gallery, and it becomes null if the album directory cannot be
     * created.
     */
    public File output = null;

    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    public Bitmap mImageBitmap;


    public CameraHelper(Activity a) {
        this.mActivity = a;
        mAlbumStorageDirFactory = new BaseAlbumDirFactory();
    }

    /**
     * Acts only when external storage reports MEDIA_MOUNTED; otherwise no intent is sent and the
     * call does nothing.
     */
    public void dispatchTakePictureIntent(int actionCode, Activity mActivity) {
        this.mActivity = mActivity;
        if (isExternalStorageWritable()) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri fileUri = getImageFileUri();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            // Each app able to handle the capture intent gets read and write permission on the
            // URI, because the camera writes through it; any exception while granting returns
            // before the camera is started.
            List<ResolveInfo> resInfoList = this.mActivity.getPackageManager()
                    .queryIntentActivities(takePictureIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);

            try {
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageNameString = resolveInfo.activityInfo.packageName;
                    this.mActivity.grantUriPermission(packageNameString, fileUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            this.mActivity.startActivityForResult(takePictureIntent, actionCode);


        }
    }

    /**
     * Call after the camera result: broadcasts a media scan for output and returns its path, or
     * null when output is unset, and starts InitTask in either case.
     */
    public String handleBigCameraPhoto() {

        String currentPhotoPath = null;
        if (output != null) {
            galleryAddPic();
            currentPhotoPath = output.getPath();

        }

        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);

        return currentPhotoPath;
    }

    /**
     * Sleeps 400 ms, asks MediaScannerConnection to scan output if set, and returns true, so
     * onPostExecute refreshes the gallery and clears output whenever the task is not cancelled.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
            }
            if (output != null) {
                MediaScannerConnection.scanFile(mActivity, new String[]{output.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            }
            return true;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Boolean result) {
            if (result) {
                ((NewMainActivity) mActivity).refreshGallery();
                output = null;
            }

        }

        @Override
        protected void onCancelled() {
            ((NewMainActivity) mActivity).refreshGallery();
        }

    }

    private File createImageFile() throws IOException {

        Uri fileUri = getImageFileUri();
        return new File(fileUri.getPath());

    }

    /**
     * Uses a folder named after the app inside the public Pictures directory and a file named
     * IMAGE_yyyyMMdd_HHmmss.jpeg. It creates the file empty if absent and returns a FileProvider
     * URI whose authority is the package name plus ".provider". Two calls within the same second
     * produce the same name and reuse that file.
     */
    private Uri getImageFileUri() {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                mActivity.getString(R.string.app_name));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // When the folder cannot be created, output is cleared and null is returned instead of
            // a URI.
            if (!mediaStorageDir.mkdirs()) {
                output = null;
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        output = new File(mediaStorageDir.getPath() + File.separator + "IMAGE_" + timeStamp + ".jpeg");

        if (!output.exists()) {
            // A failed createNewFile is only printed; the URI is still built for that path.
            try {
                output.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return FileProvider.getUriForFile(this.mActivity
                ,
                this.mActivity.getApplicationContext().getPackageName() + ".provider",
                output);

    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount is reported as not writable.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private String getAlbumName() {
        return mActivity.getString(R.string.app_name);
    }

    private File getAlbumDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());
            if (storageDir != null) {
                // mkdirs returns false when the directory already exists, so exists() separates
                // that case from a real failure.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }
        } else {
            Log.v(mActivity.getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return storageDir;
    }

    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(output);
        mediaScanIntent.setData(contentUri);
        mActivity.sendBroadcast(mediaScanIntent);
    }

    /**
     * The connection is stored in the client before connect(), because onMediaScannerConnected
     * needs it to start the scan; the client disconnects once the scan completes.
     */
    public static void scanFile(Context context, String path, String mimeType) {

        Client client = new Client(path, mimeType);
        client.connection = new MediaScannerConnection(context, client);
        client.connection.connect();

    }

    private static final class Client implements MediaScannerConnection.MediaScannerConnectionClient {
        private final String path;
        private final String mimeType;
        MediaScannerConnection connection;

        public Client(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(path, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * Queries only the DATA column and returns null when the cursor is null or empty; the cursor
     * is closed whether or not a row was found.
     */
    public String getPath(Uri uri) {

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = mActivity.getContentResolver().query(uri, projection, null, null,
                null);
        String res = null;
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            res = cursor.getString(columnIndex);
        }
        if (cursor != null)
            cursor.close();
        return res;
    }

    MediaScannerConnection msConn;

    /**
     * Follows the same connect, scan and disconnect sequence as scanFile, but keeps the connection
     * in the msConn field, so a second call replaces the field that the first call's callbacks
     * use.
     */
    public void scanPhoto(final String imageFileName) {
        msConn = new MediaScannerConnection(mActivity, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                msConn.scanFile(imageFileName, null);
                Log.i("msClient", "connection established");
            }

            public void onScanCompleted(String path, Uri uri) {
                msConn.disconnect();
                Log.i("msClient", "scan completed");
            }
        });
        msConn.connect();
    }

    /**
     * Delegates to createImageFile, which, through getImageFileUri, also sets output as a side
     * effect.
     */
    private File setUpPhotoFile() throws IOException {
        return createImageFile();
    }
}
