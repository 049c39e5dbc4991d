/*
 * Lets the user supply a photo by camera capture or gallery pick, or skip it, then re-encodes the
 * chosen image and hands its URI to TakePhotoPreview. A button click records the pending mode in
 * pictureModeActive and calls ensureHasPermissions. When permissions are missing,
 * onRequestPermissionsResult later resumes the pick through checkImageMode. Both pickers return to
 * onActivityResult, which downsamples and scales the image, writes it as a JPEG into the app's
 * Pictures folder or the cache directory, and starts the preview. imageUri carries the image
 * through these steps and is saved with the instance state, so a camera capture survives activity
 * recreation.
 */
package com.obnotia.PRACTICE_NAME;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TakePhoto extends MainActivity {

    public static final String tag = "TakePhoto";
    /**
     * Holds the camera target set before capture, then the gallery pick, and finally the
     * re-encoded copy; onActivityResult clears it on any failed or cancelled pick.
     */
    private Uri imageUri;
    private File selectedImage;
    /**
     * Title from the launching intent; it may be null, in which case onCreate keeps the layout's
     * own title text.
     */
    private String takePictureTitle = "";
    /**
     * The modes record which picker a click asked for, so it can be resumed after a permission
     * prompt; pictureModeActive goes back to pictureModeNone once the pick is dispatched or
     * refused.
     */
    private int pictureModeNone = 0;
    private int pictureModeCamera = 1;
    private int pictureModeGallery = 2;
    private int pictureModeActive = pictureModeNone;

    @Override
    public void onSaveInstanceState(Bundle state){
        super.onSaveInstanceState(state);
        // The account ID, title and pending camera target URI are kept; onRestoreInstanceState
        // reloads the account itself from AccountDB.
        state.putInt("accountID", myAccount.getID());
        // Saved because the camera app may run while this activity is destroyed; the camera branch
        // of onActivityResult treats a null imageUri as failure.
        state.putParcelable("imageUri", imageUri);
        state.putInt("stateChanged", 1);
        state.putString("takePictureTitle", takePictureTitle);
    }

    @Override
    public void onRestoreInstanceState(Bundle state){
        super.onRestoreInstanceState(state);
        // The account is reloaded from the database by ID rather than parceled, and accounts is
        // refreshed from the same open connection.
        int id = state.getInt("accountID");
        AccountDB db = new AccountDB(this);
        db.open();
        this.myAccount = db.getAccount(id);
        accounts = db.count();
        db.close();
        this.takePictureTitle = state.getString("takePictureTitle");
        this.imageUri = state.getParcelable("imageUri");
    }

    /**
     * Necessary for receiving requests from other activities
     *
     * @param code   code used to launch the intent
     * @param result code returned by the started activity via setResult()
     */
    @Override
    protected void onActivityResult(int code, int result, Intent imageIntent) {

        Log.d(tag, "code: " + code + ", result: " + result);

        // success stays false on every path except a confirmed camera capture or gallery pick; a
        // false value clears imageUri below, so no preview is started.
        boolean success = false;
        // FINISH_RESULT from any later screen is handed up and closes this one, whatever the
        // request code.
        if(result == App.FINISH_RESULT) {
            setResult(App.FINISH_RESULT);
            finish();
        } else if (code == App.MAIN_MENU_CODE) {               // back from preview or comments screen
            if (result == App.MAIN_MENU_RESULT) {
                setResult(App.MAIN_MENU_RESULT);
                finish();
            }
        } else if (result != RESULT_CANCELED) {
            /**
             * Get the image that was just taken using the camera
             **/
            if (code == App.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && result == RESULT_OK) {
                // The camera returns no URI here; the file path was fixed in getPictureCamera, so
                // success depends only on that URI still being set.
                success = imageUri != null;
            } else
                /**
                 * Get the image that was just selected from gallery
                 **/
                if (code == App.SELECT_PICTURE && result == RESULT_OK) {
                    // assign global image holder
                    if (imageIntent != null) {
                        // If the intent is null, imageUri keeps the value it already held; a null
                        // getData leaves it null and skips the preview.
                        imageUri = imageIntent.getData();
                    }
                    success = true;
                } else {
                    Log.d(tag, "Picture not taken");
                }
        }else {
            Log.d(tag, "Picture canceled");
        }

        if (!success) {
            imageUri = null;
        }

        Log.d(tag, "IMAGE URI: " + this.imageUri);
        if (this.imageUri != null) {
            try {
                File file = null;
                System.gc();
                // When Util.getUriPath yields no path, the image is not re-encoded and the preview
                // receives the URI unchanged.
                String imagePath = Util.getUriPath(this, imageUri);
                if (imagePath != null) {
                    file = new File(imagePath);
                }
                if (file != null) {
                    Log.d(tag, "file: " + file.getAbsolutePath());
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // This first pass only reads the dimensions into o.outWidth and o.outHeight,
                    // without allocating pixels.
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), o);

                    // The target width is 1600 pixels, capped at the source width so small images
                    // are never enlarged. The loop halves while half the width still exceeds the
                    // target. For a 4000-wide image, 2000 > 1600 gives sampleSize 2 and width
                    // 2000, then 1000 stops the loop, so scale is 1600/2000 = 0.8. A 1200-wide
                    // image keeps sampleSize 1 and scale 1.0.
                    int sampleSize = 1;
                    int maxSize = 1600;
                    int height = o.outHeight;
                    int width = o.outWidth;

                    if (maxSize > width) {
                        maxSize = width;
                    }

                    // maxSize > 0 keeps the loop from running when the bounds pass reported a zero
                    // width.
                    while (maxSize > 0 && (width / 2) > maxSize) {
                        width /= 2;
                        height /= 2;
                        sampleSize *= 2;
                    }

                    Log.d(tag, "sampleSize: " + sampleSize);
                    float scale = (float) maxSize / (float) width;

                    // The second pass decodes the pixels at the chosen power-of-two sample size as
                    // ARGB_8888.
                    o.inJustDecodeBounds = false;
                    o.inDither = false;
                    o.inSampleSize = sampleSize;
                    o.inPurgeable = true;
                    o.inInputShareable = true;
                    o.inScaled = false;
                    o.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    Bitmap sampledSrcBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    // Filtered matrix scaling brings the sampled bitmap to the target width; both
                    // axes use the same factor, so the aspect ratio is kept.
                    Bitmap scaledBitmap = Bitmap.createBitmap(sampledSrcBitmap, 0, 0,
                            sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, true);
                    System.gc();

                    File destDir;
                    // Same directory choice as getPictureCamera, so a camera capture and its
                    // re-encoded copy land in one folder, which the deletion check below relies
                    // on.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
                        destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName.toString());
                    } else {
                        destDir = getCacheDir();
                    }

                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }

                    // The name is the current time as yyyy_MM_dd_HHmmss followed by whatever
                    // Util.getExt returns for the source file name; the contents are JPEG
                    // regardless of that extension.
                    SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy'_'MM'_'dd'_'HHmmss", Locale.getDefault());
                    Date now = new Date();
                    String name = dtFormat.format(now) + Util.getExt(file.getName());
                    String destPath = destDir.getAbsolutePath() + "/" + name;
                    FileOutputStream out = new FileOutputStream(destPath);
                    // Quality 98 of 100; the stream is flushed and closed before the bitmap is
                    // recycled.
                    boolean isCompressed = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 98, out);
                    Log.d(tag, "image saved: " + isCompressed);
                    out.flush();
                    out.close();
                    scaledBitmap.recycle();

                    File newFile = new File(destPath);
                    // The original is removed only when it is the camera's raw capture in the
                    // destination directory. Gallery files are left alone.
                    if (file.exists() && newFile.exists()) {
                        if (code == App.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && file.getParent().equals(newFile.getParent())) {
                            file.delete();
                        }
                        // The preview gets the re-encoded copy only when both files exist;
                        // otherwise the source URI is passed on.
                        this.imageUri = Uri.fromFile(newFile);
                    }
                    System.gc();
                }
            } catch (Exception e) {
                // Any decode or write failure is only logged, and the preview still starts with
                // the current imageUri.
                e.printStackTrace();
            }

            String thisPackage = this.getApplicationContext().getPackageName();
            Intent nextIntent = new Intent(this.getApplicationContext(), TakePhotoPreview.class);
            // Navigation extras from this screen's intent are forwarded so the preview can route
            // onward; isEmergency defaults to true, as in onCreate.
            nextIntent.putExtra("nextIntent", getIntent().getStringExtra("nextIntent"));
            nextIntent.putExtra("contentID", getIntent().getIntExtra("contentID", 0));
            nextIntent.putExtra("isEmergency", getIntent().getBooleanExtra("isEmergency", true));
            nextIntent.putExtra("accountID", myAccount.getID());
            nextIntent.putExtra("keyUriString", imageUri.toString());
            // MAIN_MENU_CODE lets the branch at the top close this screen when the preview or a
            // later screen reports MAIN_MENU_RESULT.
            startActivityForResult(nextIntent, App.MAIN_MENU_CODE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutResource(R.layout.photo_screen);
        super.onCreate(savedInstanceState);
        this.takePictureTitle = getIntent().getStringExtra("takePictureTitle");
        setActionBarTitle(this.takePictureTitle);

        // A missing accountID extra is passed to refreshAccount as 0.
        int id = getIntent().getIntExtra("accountID", 0);
        refreshAccount(id);

        PackageManager packageManager = this.getApplicationContext().getPackageManager();
        Button takePictureBtn = (Button) findViewById(R.id.btnTakePic);

        // Devices without the camera feature never see the capture button, so clickForPic cannot
        // run there.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            takePictureBtn.setOnClickListener(clickForPic);
        } else {
            takePictureBtn.setVisibility(View.GONE);
        }

        Button choosePictureBtn = (Button) findViewById(R.id.btnChoosePic);
        choosePictureBtn.setOnClickListener(clickForChoose);

        Button noPictureBtn = (Button) findViewById(R.id.btnNoPic);
        noPictureBtn.setOnClickListener(clickForNone);

        // The skip option is offered only for emergency flows; a missing extra counts as
        // emergency.
        boolean isEmergency = getIntent().getBooleanExtra("isEmergency", true);
        if (!isEmergency) {
            noPictureBtn.setVisibility(View.GONE);
        }

        TextView titleTextView = (TextView) findViewById(R.id.takePicTitle);
        if(takePictureTitle != null && !takePictureTitle.equals("")) {
            titleTextView.setText(takePictureTitle);
        }
    }

    public String getRealPathFromURI(Uri contentUri) {
        String filePath = "";
        // Expects a documents-provider ID of the form type:number, for example image:42 gives 42,
        // which is looked up by _ID in the external images table. The method returns an empty
        // string when no row matches, and an ID without a colon throws at the split.
        String wholeID = DocumentsContract.getDocumentId(contentUri);
        String id = wholeID.split(":")[1];
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, MediaStore.Images.Media._ID + "=?" , new String[]{id}, null);

        if(cursor != null) {
            int columnIndex = cursor.getColumnIndex(projection[0]);
            if(cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return filePath;
    }

    public File convertImageUriToFile(Uri imageUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.ORIENTATION };

            // Returns the file named in the DATA column of a MediaStore URI, or null when the
            // query has no rows. getColumnIndexOrThrow throws if a requested column is absent, and
            // the finally block closes the cursor on every exit, including the early return.
            cursor = getContentResolver().query(imageUri,  proj, null, null, null);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int orientation_ColumnIndex = cursor.
                    getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
            if (!cursor.moveToFirst()) {
                return null;
            }
            cursor.getString(orientation_ColumnIndex);
            String imagePath = cursor.getString(dataColumn);
            return new File(imagePath);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Take picture from camera using default device camera
     *
     */
    public void getPictureCamera() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File destPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {         // check if sd card mounted
            CharSequence appName = this.getApplicationInfo().loadLabel(this.getPackageManager());      // queries application then loads the name
            destPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName.toString());        // destination path
        } else {
            destPath = this.getCacheDir();
        }
        if (!destPath.exists()) {
            destPath.mkdirs();
        }
        // The capture file is named from the current time as yyyy_MM_dd_HHmmss plus .jpg, in the
        // same folder that onActivityResult writes to.
        SimpleDateFormat date = new SimpleDateFormat("yyyy'_'MM'_'dd'_'HHmmss", Locale.getDefault());
        Date now = new Date();
        String filename = date.format(now) + ".jpg";
        File destFile = new File(destPath.getAbsolutePath(), filename);
        // imageUri is set before launch because the camera returns no URI in its result;
        // onActivityResult reads it back from this field.
        imageUri = Uri.fromFile(destFile);

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destFile));               // save to sd card
        startActivityForResult(cameraIntent, App.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

    }

    /**
     * Pick a picture from the gallery
     *
     */
    public void getPictureGallery() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // SELECT_PICTURE matches the gallery branch in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), App.SELECT_PICTURE);
    }

    /**
     * Storage read and write are always required; camera only when takingPhoto is true. Returns
     * true only if nothing is missing. Otherwise it shows a dialog and returns false, and the
     * action resumes from onRequestPermissionsResult. The request code must match the check there.
     */
    private boolean ensureHasPermissions(boolean takingPhoto) {
        // Kept as a final local so the dialog's click listener can pass this activity to
        // requestPermissions.
        final TakePhoto sActivity = this;
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> permissionsNeeded = new ArrayList<String>();

        // The camera permission is checked only for capture; a gallery pick needs storage access
        // alone.
        if (takingPhoto) {
            if(cameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.CAMERA);
            }
        }
        if(readPermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(writePermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionsNeeded.isEmpty()) {
            return true;
        }

        final String[] permissionsAsk = permissionsNeeded.toArray(new String[permissionsNeeded.size()]);

        // The dialog explains the need first. Permissions are requested only when Continue is
        // pressed, and Cancel leaves pictureModeActive set without launching anything.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_required_title);
        builder.setMessage(R.string.permission_camera_desc);
        builder.setPositiveButton(R.string.permission_required_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ActivityCompat.requestPermissions((Activity) sActivity, permissionsAsk, App.PERMISSION_MULTI_CAMERA_STORAGE);
            }
        });
        builder.setNegativeButton(R.string.permission_required_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();

        return false;
    }

    /**
     * Shown when a denied permission can no longer be requested from within the app; the settings
     * button opens this app's details screen through openSettings.
     */
    public void askEnablePermissionsManually() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_required_title);
        builder.setMessage(R.string.permission_enable_manually);
        builder.setPositiveButton(R.string.permission_required_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                openSettings();
            }
        });
        builder.setNegativeButton(R.string.permission_required_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    public void openSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the system settings screen at this app.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Runs the picker recorded before the permission prompt, then resets the mode so a later
     * permission result cannot launch it again.
     */
    public void checkImageMode() {
        if (pictureModeActive == pictureModeCamera) {
            getPictureCamera();
        } else if (pictureModeActive == pictureModeGallery) {
            getPictureGallery();
        }
        pictureModeActive = pictureModeNone;
    }

    public View.OnClickListener clickForNone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Drops any chosen image and empties the app-private tmp directory, which getDir
            // creates if absent, before going straight to EmergencyComments.
            imageUri = null;
            File dir = getDir("tmp", 0);
            File[] toDelete = dir.listFiles();
            for (int i = 0; i < toDelete.length; i++) {
                if (toDelete[i].exists()) {
                    toDelete[i].delete();
                }
            }

            // Unlike the photo path, only the account and content IDs are passed; the comments
            // screen receives no image URI.
            Intent intent = new Intent(ObnoTiaApplication.getAppContext(), EmergencyComments.class);
            intent.putExtra("accountID", myAccount.getID());
            intent.putExtra("contentID", getIntent().getIntExtra("contentID", 0));
            startActivityForResult(intent, App.MAIN_MENU_CODE);
        }
    };

    public View.OnClickListener clickForChoose = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The mode is recorded before the check so onRequestPermissionsResult can resume the
            // gallery pick after a grant.
            pictureModeActive = pictureModeGallery;
            if(ensureHasPermissions(false)) {
                getPictureGallery();
            }
        }
    };

    public View.OnClickListener clickForPic = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same order as clickForChoose, with the camera permission included in the check.
            pictureModeActive = pictureModeCamera;
            if(ensureHasPermissions(true)) {
                getPictureCamera();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode != App.PERMISSION_MULTI_CAMERA_STORAGE) {
            // Results for any other request code drop the pending pick.
            pictureModeActive = pictureModeNone;
            return;
        }
        // permissions that were not requested count as granted
        Map<String, Integer> perms = new HashMap<String, Integer>();
        perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        // Fill with results
        if (grantResults.length > 0) {
            // Each returned permission overwrites its default; permissions and grantResults are
            // read as parallel arrays.
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            boolean cameraPermission = perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean readPermission = perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean writePermission = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (cameraPermission && readPermission && writePermission) {
                checkImageMode();
            } else {
                pictureModeActive = pictureModeNone;
                // A denied permission for which no rationale should be shown counts as permanently
                // refused, so the user is sent to system settings instead of being asked again;
                // otherwise a toast reports the missing permission.
                boolean cameraDontAsk = !cameraPermission && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                boolean readDontAsk = !readPermission && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                boolean writeDontAsk = !writePermission && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (cameraDontAsk || readDontAsk || writeDontAsk) {
                    askEnablePermissionsManually();
                } else {
                    Toast toast = Toast.makeText(this, R.string.permission_missing_required, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }
}
