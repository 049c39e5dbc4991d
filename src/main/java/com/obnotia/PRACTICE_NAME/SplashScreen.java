/*
 * Shows a splash layout for four seconds, then opens the setup screen if the stored account has
 * not accepted the agreement, or otherwise the home class chosen by AppHelper. While it waits, it
 * checks Google Play services and registers the device for cloud messaging when no usable
 * registration ID is stored. It also posts an app-open event to the server in the background. The
 * registration ID and the app versionCode it was obtained under are kept together in private
 * SharedPreferences, and the ID is also written into the account record as its device token.
 * Leaving the screen before the delay ends cancels the redirect.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.configurations.API;
import com.obnotia.PRACTICE_NAME.configurations.AppHelper;
import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class SplashScreen extends Activity 
{
		public final static String tag = "SplashScreen";

		/**
		 * Alias to the activity, used by TrackAsync to build the API object.
		 */
		private Context ctx = this;
	    /**
	     * Created along with the activity, so runnables posted to it run on the main thread.
	     */
	    private final Handler handler = new Handler();
	    /**
	     * Set in onDestroy so that a redirect posted late by the timer does nothing.
	     */
	    private boolean splashCancelled;
	    
	    Context context;
	    SharedPreferences prefs;
	    
	    
	    //GCM variable this value will not change in real time
	    GoogleCloudMessaging gcm;
	    String SENDER_ID = "YOUR_GCM_SENDER_ID";
		/* Start GCM Additions */
		AtomicInteger msgId = new AtomicInteger();
	    public static final String PROPERTY_REG_ID = "registration_id";
	    public static final String EXTRA_MESSAGE = "message";
	    private static final String PROPERTY_APP_VERSION = "appVersion";
	    /**
	     * Seven days in milliseconds: 1000 × 3600 × 24 × 7 = 604,800,000, which fits in an int
	     * before widening to long.
	     */
	    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;
	    /**
	     * Request code passed to the Play services error dialog, so its result comes back to this
	     * activity.
	     */
	    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	    //register device in Gcm server
	    String regid;
	    TextView mDisplay;
		/* End GCM Additions */
		
	    private final Runnable splashFinish = new Runnable()
	    {
			public void run() 
			{
				// The timer thread can post this after onDestroy has already removed pending
				// callbacks; the flag turns that late run into a no-op.
				if(splashCancelled)
				{
					return;
				}
				// Finishes the splash before starting the next screen, so it is not left in the
				// back stack.
				SplashScreen.this.finish();
				
				AccountItem account;
				
				AccountDB db = new AccountDB(getApplicationContext());
				db.open();
				account = db.getAccount();
				db.close();
				
				// Chooses the first screen from the single stored account: Setup until the
				// agreement is accepted, then the home class.
				if(!account.getAgreement())
				{
		            Intent intent = new Intent(ObnoTiaApplication.getAppContext(), Setup.class);
		            SplashScreen.this.startActivity(intent);
				}else
				{
					AppHelper appHelper = new AppHelper();
					
		            Intent intent = new Intent(ObnoTiaApplication.getAppContext(), appHelper.getHomeClass());
		            SplashScreen.this.startActivity(intent);
				}
			}
	        
	    };
	    
		
		/* Start GCM Additions */
	    //Pop up play service error messages
	    private boolean checkPlayServices() {
		    // Returns true only on SUCCESS. A user-fixable problem shows the platform's error
		    // dialog, and any other result closes the splash.
		    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		    if (resultCode != ConnectionResult.SUCCESS) {
		        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
		            GooglePlayServicesUtil.getErrorDialog(resultCode, this,
		                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
		        } else {
		            Log.d(tag, "This device is not supported.");
		            finish();
		        }
		        return false;
		    }
		    return true;
		}
	    
        @Override
        public void onStart() {
        	super.onStart();
        }
  
        @Override
        public void onResume() {
        	super.onResume();
        	// Runs the check again on each resume, so the dialog can reappear after the user
        	// returns.
        	checkPlayServices();
        }
        
  
        @Override
        public void onStop() {
        	super.onStop();
        }
        
        @Override
        public void onDestroy() {
        	splashCancelled = true;
        	handler.removeCallbacks(splashFinish);
        	super.onDestroy();
        }
        
  
        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
        	super.onSaveInstanceState(savedInstanceState);
        }
        
        @Override
        public void onRestoreInstanceState(Bundle savedInstanceState) {
        	super.onRestoreInstanceState(savedInstanceState);
        }
        
        @Override
        public void onCreate(Bundle savedInstanceState)
        {        	
        	super.onCreate(savedInstanceState);
        	
            setContentView(R.layout.splash_view);
            
            context = getApplicationContext();
            
            // trackOpen skips the report when running as the development package.
            trackOpen();
            
            //Google Cloud Messaging
            if(checkPlayServices())
            {
	            gcm = GoogleCloudMessaging.getInstance(this);
	            regid = getRegistrationId(context);
	            
	            // An empty ID means none is stored, or the app version has changed since it was
	            // saved, so a new registration is requested.
	            if (regid.equals("") || regid == null) {
	                registerInBackground();
	            }
            }else
            {
                Log.d(tag, "No valid Google Play Services APK found.");
            }
            
            // The thread only schedules a one-shot Timer. After 4000 ms the task posts
            // splashFinish to the main-thread handler and cancels the timer, which ends the
            // timer's thread.
            Thread splashThread = new Thread()
            {
            	public void run()
            	{
            		final Timer t = new Timer();
            		t.schedule(new TimerTask() 
            		{
            			public void run() 
            			{
            				handler.post(splashFinish);
            				t.cancel();
            			}
            				
            		}, 4000);
            	}
            };
            splashThread.start();
        }
        
        private String getRegistrationId(Context context) {
            final SharedPreferences prefs = getGCMPreferences(context);
            String registrationId = prefs.getString(PROPERTY_REG_ID, "");
            if (registrationId.equals("")) {
                Log.i(tag, "Registration not found.");
                return "";
            }
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                Log.i(tag, "App version changed.");
                return "";
            }
            
            
            return registrationId;
        }
        private SharedPreferences getGCMPreferences(Context context) {
            // Reading and storing both use this same file, named after the class, so the ID and
            // its version stay together.
            return getSharedPreferences(SplashScreen.class.getSimpleName(),
                    Context.MODE_PRIVATE);
        }
        
        /**
         * Reads this package's versionCode from the PackageManager; a lookup failure is rethrown
         * as a RuntimeException and stops the caller.
         */
        private static int getAppVersion(Context context) {
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                return packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) 
            {
                // should never happen
                throw new RuntimeException("Could not get package name: " + e);
            }
        }
        
        private void registerInBackground() {
            // Runs on a background thread because register blocks on the network. Only IOException
            // is caught, and if register throws, no account row or preference is written.
            new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    sendRegistrationIdToBackend();

                    AccountItem accountItem;
                    AccountDB accountDB = new AccountDB(getApplicationContext());
        	    	accountDB.open();
        	    	accountItem = accountDB.getAccount();
        	    	
            		// Copies every field of the stored account with the new regid in the
            		// device-token position, then saves the copy over the old row.
            		accountItem = new AccountItem(accountItem.getID(), accountItem.getName(), accountItem.getEmail(), 
            				accountItem.getPhone(),accountItem.getKey(), accountItem.getAgreement(), accountItem.getLocationSelected(), 
            				accountItem.getAgeType(), accountItem.getLocationID(), accountItem.getFirstName(), accountItem.getLastName(), 
            				regid, accountItem.getExternalID(), accountItem.getPushQuickfill(), accountItem.getPushSpecials());
            		
            		
            		accountDB.updateAccount(accountItem);
            		
            		// Reads the row back after the update so the logs show what was actually
            		// saved.
            		AccountItem test = accountDB.getAccount();
            		
            		Log.d(tag, "ex external ID: " + test.getExternalID());
            		Log.d(tag, "ex patient ID: " + test.getExternalID());
            		Log.d(tag, "ex first name: " + test.getFirstName());
            		Log.d(tag, "ex last name: " + test.getLastName());
            		Log.d(tag, "ex email: " + test.getEmail());
            		Log.d(tag, "ex phone: " + test.getPhone());
            		Log.d(tag, "ex device token: " + test.getDeviceToken());
            		Log.d(tag, "ex quickfill: " + test.getPushQuickfill());
            		Log.d(tag, "ex specials: " + test.getPushSpecials());
            		
                	accountDB.close();
                    Log.d(tag, "Push Regid: " + regid); // token check
                    // Stored with the current versionCode so getRegistrationId can reject it after
                    // an app update.
                    storeRegistrationId(context, regid);
                    
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                Log.d(tag, msg);
                return msg;
                }

                @Override
                protected void onPostExecute(String msg) {
                    Log.d(tag, "Post Execute: " + msg);
                }
            }.execute(null, null, null);
        }
        
        private void storeRegistrationId(Context context, String regId) {
            final SharedPreferences prefs = getGCMPreferences(context);
            int appVersion = getAppVersion(context);
            Log.i(tag, "Saving regId on app version " + appVersion);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_REG_ID, regId);
            editor.putInt(PROPERTY_APP_VERSION, appVersion);
            // commit writes synchronously, which is acceptable here since this runs on the
            // background thread.
            editor.commit();
        }
        
        //report the app open, except in the development package
        private void trackOpen() {
            if (!getApplicationContext().getPackageName()
                    .equalsIgnoreCase(getResources().getString(R.string.PACKAGE_DEVELOPMENT))) {
                new TrackAsync().execute(new Integer[0]);
            }
        }
    	
    	private void sendRegistrationIdToBackend() {
    	}
    	
        private class TrackAsync extends AsyncTask<Integer, String, String> 
        {
    		private String errorMessage = "";
    		
    			protected String doInBackground(Integer... params) 
    			{
    				try
    				{
    					DefaultHttpClient httpClient = new DefaultHttpClient();
    					API api = new API(ctx, true);
    					
    					// Posts one form field, jsonData, holding a JSON object with the device
    					// info and the action "app_open", encoded as ISO-8859-1.
    					HttpPost httpPost = new HttpPost(api.endpoint(7));
    					HttpResponse response;
    					
    					// Name value pair container
    			        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    			        JSONObject jsonData = new JSONObject();
    			        
    			    	Util util = new Util();
    			    	jsonData.put("device_info", util.getUserInfo());
    			        jsonData.put("action", "app_open");      
    			        
    			        nameValuePairs.add(new BasicNameValuePair("jsonData", jsonData.toString()));
    			        
    			        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.ISO_8859_1));
    			        
    			        response = httpClient.execute(httpPost);
    					
    					// Reading the body drains and closes the response stream. Any exception in
    					// the request is printed and swallowed, and the task returns errorMessage.
    					responseToString(response.getEntity().getContent());
    			        
    				}catch(Exception e)
    				{
    					e.printStackTrace();
    				}
    				
    				return errorMessage;
    			}
    		}
            
    		/**
    		 * Reads the stream line by line as ISO-8859-1 and appends "\n" after every line, so
    		 * "a\r\nb" becomes "a\nb\n". On a read error it logs and returns "". The stream is
    		 * closed in every case.
    		 */
    		public String responseToString(InputStream is)
          {
          	String response = "";
          	String line;
          	
          	BufferedReader reader;
            	try
            	{
	            	reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
	              StringBuilder sb = new StringBuilder();
	              while((line = reader.readLine()) != null)
	              {
	              	sb.append(line + "\n");
	              }
	              response = sb.toString();
            	}catch(Exception e)
            	{
                  Log.e(tag, "Error converting result " + e.toString());
            	}finally
            	{
            		try
            		{
            			is.close();
            		}catch(IOException e)
            		{
            			Log.e(tag, "Error closing stream " + e.toString());
            		}
            	}
        
              return response;
    }
}
