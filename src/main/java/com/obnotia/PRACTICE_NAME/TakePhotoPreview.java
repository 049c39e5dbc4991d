/*
 * Shows the image whose URI arrives in the keyUriString extra and, on Submit, forwards it with the
 * account and content IDs to the screen named by the nextIntent extra. onCreate reloads the
 * account, decodes the image through the ContentResolver, and raises an alert with code 2 when
 * nothing can be shown; onDismissAlert then closes the screen. FINISH_RESULT and MAIN_MENU_RESULT
 * from the next screen are passed up with setResult before finishing, so TakePhoto closes too.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.InputStream;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;

public class TakePhotoPreview extends MainActivity {

    public static final String tag = "TakePhotoPreview";
    public Uri imageUri;

    @Override
    public void onSaveInstanceState(Bundle state){
        super.onSaveInstanceState(state);
        // imageUri is not saved; onCreate parses it again from the launching intent's extras on
        // recreation.
        state.putInt("accountID", myAccount.getID());
        state.putInt("stateChanged", 1);
    }

    @Override
    public void onRestoreInstanceState(Bundle state){
        super.onRestoreInstanceState(state);
        int id = state.getInt("accountID");
        AccountDB db = new AccountDB(this);
        db.open();
        this.myAccount = db.getAccount(id);
        accounts = db.count();
        db.close();
    }

    /**
     * Necessary for receiving requests from other activities
     *
     * @param code   code used to launch the intent
     * @param result code returned by the started activity via setResult()
     */
    @Override
    protected void onActivityResult(int code, int result, Intent imageIntent) {

        Log.d(tag, "request code: " + code + ", result code: " + result);
        // FINISH_RESULT is passed up whatever the request; MAIN_MENU_RESULT is passed up only when
        // it answers this screen's MAIN_MENU_CODE request.
        if (result == App.FINISH_RESULT) {
            setResult(App.FINISH_RESULT);
            finish();
        } else if (code == App.MAIN_MENU_CODE) {               // back from next screen
            if ( result == App.MAIN_MENU_RESULT ) {               // if success we want to clean up the activities
                setResult(App.MAIN_MENU_RESULT);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutResource(R.layout.photo_preview_screen);
        super.onCreate(savedInstanceState);

        int id = getIntent().getIntExtra("accountID", 0);
        AccountDB db = new AccountDB(this);
        db.open();
        // A missing or non-positive ID falls back to the no-argument getAccount lookup.
        if(id > 0) {
            myAccount = db.getAccount(id);
        } else {
            myAccount = db.getAccount();
        }
        accounts = db.count();
        db.close();

        try {
            Drawable image = null;
            imageUri = null;
            Bundle e = getIntent().getExtras();
            if (e != null && e.containsKey("keyUriString")){
                imageUri = Uri.parse(e.getString("keyUriString"));
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(imageUri);
                    // createFromStream returns null for data it cannot decode, which leads to the
                    // alert below.
                    image = Drawable.createFromStream(in, imageUri.toString());
                } catch (Exception pe) {
                    pe.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ce) {
                            ce.printStackTrace();
                        }
                    }
                }
            }

            if (imageUri != null && image != null) {
                ImageView imagePreview = (ImageView) findViewById(R.id.imagePreview);
                imagePreview.setImageDrawable(image);
            } else {
                // Alert code 2 makes onDismissAlert finish this screen, returning the user to
                // TakePhoto.
                showAlert("Error selecting image to send. Please go back and try again.", 2);
            }
        } catch(Exception ex) {
            Log.d(tag, "error: "+ex.toString());
            showAlert("No image found. Please try to take or select another photo.", 2);
        }

        Button submitButton = (Button) findViewById(R.id.btnSubmitPic);
        submitButton.setOnClickListener(continueListener);
    }

    @Override
    public void onDismissAlert() {
        if(alertCode == 2) {
            finish();
        }
    }
    public final View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(imageUri != null) {

                String nextIntent = getIntent().getStringExtra("nextIntent");
                String thisPackage = getApplicationContext().getPackageName();
                Class nextClass = MainActivity.class;
                // nextIntent must be non-null, since a switch on a null String throws; any
                // unmatched name falls back to MainActivity.
                switch(nextIntent) {
                    case "EmergencyComments":
                        nextClass = EmergencyComments.class;
                        break;
                    default:
                        Log.d(tag, "navigation to "+nextIntent+" not handled");
                        break;
                }
                Intent intent = new Intent(getApplicationContext(), nextClass);
                intent.putExtra("accountID", myAccount.getID());
                intent.putExtra("contentID", getIntent().getIntExtra("contentID", 0));
                intent.putExtra("isEmergency", getIntent().getBooleanExtra("isEmergency", true));
                // The same URI string is forwarded so the next screen can read the image.
                intent.putExtra("keyUriString", imageUri.toString());
                startActivityForResult(intent, App.MAIN_MENU_CODE);
            } else {
                showAlert("Error selecting image to send. Please go back and try again.", 2);
            }
        }
    };
}
