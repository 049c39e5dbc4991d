package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;

/**
 * This activity kicks off a service that sends off the referral
 */
public class ReferralProcessing extends MainActivity {
    // Tag used for debugging
    public static final String tag = "ReferralProcessing";

    // Intent carrying the referral details for ReferralService
    private Intent updateIntent;

    /**
     * Opens ReferralResults at most once per referral. The "finished" setting is reset to 0 by
     * ReferralFind before processing starts and set to 1 here.
     */
    public void finishTask() {
        InfoDB settings = new InfoDB(getApplicationContext());
        settings.open();
        int finished = settings.getSetting("finished");
        settings.close();

        Log.d(tag, "finished: " + finished);

        // 0 or less means results have not been shown for this referral yet.
        if (finished <= 0) {
            InfoDB settings2 = new InfoDB(getApplicationContext());
            settings2.open();
            // set finished to avoid multiple finishTask trigger for the following activity
            settings2.setSetting("finished", 1);
            settings2.close();

            Intent intent = new Intent(getApplicationContext(), ReferralResults.class);
            intent.putExtra("accountID", myAccount.getID());

            // start the referral results activity
            startActivityForResult(intent, App.MAIN_MENU_CODE);
        }
    }

    //
    // Override Android lifecycle methods
    //

    public void onDestroy() {
        super.onDestroy();

        Log.d(tag, "onDestroy called");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save state data
        savedInstanceState.putInt("accountID", myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore the account in case of an OS configuration change
        refreshAccount(savedInstanceState.getInt("accountID"));
    }

    @Override
    // onActivityResult must be defined to receive an exitcode from activities launched with startActivityForResult
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 52 from ReferralResults closes this screen without passing a code on. The caller then
        // sees the default 52 set in onCreate.
        if (resultCode == App.FINISH_REFERRAL) {
            // Close this screen
            finish();
        } else if (requestCode == App.MAIN_MENU_CODE) {
            if (resultCode == App.MAIN_MENU_RESULT) {
                // Terminate the activity
                setResult(App.MAIN_MENU_RESULT);
                finish();
            }
        }
    }

    /**
     * Create a new activity instance.
     */
    public void onCreate(Bundle savedInstanceState) {
        // Set the layout for this activity before calling super
        setLayoutResource(R.layout.processing_screen);

        // Create the base activity
        super.onCreate(savedInstanceState);
        // Default result reported back to the caller
        setResult(App.FINISH_REFERRAL);

        // Load the account record for the account ID passed in
        Intent intent = getIntent();
        refreshAccount(intent.getIntExtra("accountID", 0));

        // Show the processing message
        TextView numbers = (TextView) findViewById(R.id.processingText);
        numbers.setText(getResources().getString(R.string.referral_is_being_sent));

        // Pass the referral details on to ReferralService
        updateIntent = new Intent(ReferralService.class.getName());
        // These extras only carry the referral details to ReferralService.go, which is called
        // directly in BackgroundTask.
        updateIntent.putExtra("accountID", myAccount.getID());
        updateIntent.putExtra("referName", getIntent().getStringExtra("referName"));
        updateIntent.putExtra("referEmail", getIntent().getStringExtra("referEmail"));
        updateIntent.putExtra("referPhone", getIntent().getStringExtra("referPhone"));

        BackgroundTask task = new BackgroundTask();
        // The send runs off the main thread. finishTask runs afterwards on the main thread, from
        // onPostExecute.
        task.execute();
    }

    /**
     * Sends the referral in doInBackground, then opens the results screen in onPostExecute.
     */
    private class BackgroundTask extends AsyncTask<Void, String, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.e(tag, "on Post Execute!!!");
            finishTask();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Log.e(tag, "do In Background!!!");

            // Send the referral off the main thread
            new ReferralService().go(updateIntent);

            // onPostExecute ignores the result.
            return null;
        }
    }
}
