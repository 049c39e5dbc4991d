/*
 * Restores a saved access token and expiry from this activity's own preferences into the shared
 * static Facebook session, then shows a logged-in or logged-out message and button state. Continue
 * always calls authorize with publish permission. When that completes, the new token and expiry
 * are saved to the same preference keys and FacebookList is opened for a result. Every activity
 * result is also handed to the session so a login it started can finish. Logout ends the session,
 * clears the saved keys and closes the screen; FINISH_RESULT and MAIN_MENU_RESULT from children
 * are passed upward.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Entry screen of the post flow. It keeps the Facebook session, the preferences and this activity
 * in static fields; the list and finish screens read the session, so this screen must be created
 * before them.
 */
public class FacebookStart extends MainActivity {

	
	private View linearLayout;
	/**
	 * One session object for every screen of the flow; FacebookList posts through it and
	 * FacebookFinish logs out of it.
	 */
	public static Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    private AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
    /**
     * Assigned in onCreate to this activity's getPreferences file; the dialog and logout listeners
     * write through it, so they assume onCreate has run.
     */
    public static SharedPreferences mPrefs;
    /**
     * Set in onCreate and passed to authorize as the activity that runs the login.
     */
    public static Activity me;

    
    private static final String KEY = "facebook-credentials";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    
    
    /**
     * The only permission requested by continueListener's authorize call.
     */
    private static final String[] PERMISSIONS =
        new String[] {"publish_stream"};
    
    private String messageToPost;
    boolean wasLoaded = false;
    /**
     * True from a Continue tap until one of facebookListener's callbacks runs, and kept across
     * recreation in the instance state.
     */
    boolean facebookClicked = false;
    
    @SuppressWarnings("unused")
	private Context mcontext = this;
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("accountID", myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1); //1 = true
        savedInstanceState.putBoolean("stateLoaded", true);
        savedInstanceState.putBoolean("clicked", this.facebookClicked);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int accountID = savedInstanceState.getInt("accountID");
        this.wasLoaded = savedInstanceState.getBoolean("stateLoaded");
        this.facebookClicked = savedInstanceState.getBoolean("clicked");
        refreshAccount(accountID);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The list sets FINISH_RESULT when it is created, so returning from it by any path
		// normally closes this screen too.
		if(resultCode == App.FINISH_RESULT) {
			setResult(App.FINISH_RESULT);
			finish();
		} else if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		} 

		// Runs for every result, even after finish was called above, so a login result from
		// authorize still reaches facebookListener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		this.wasLoaded = true;
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        this.wasLoaded = true;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.facebook_start_screen);
		super.onCreate(savedInstanceState);
		me = this;
		
		trackPage(MobileDentist.currentPath + "/Facebook/Start");
		
		// Loads what facebookListener.onComplete saved; a null token or a zero expiry leaves the
		// session's own value untouched.
		mPrefs = getPreferences(MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);
		if(access_token != null) {
			FacebookStart.facebook.setAccessToken(access_token);
		}
		if(expires != 0) {
			FacebookStart.facebook.setAccessExpires(expires);
		}
		
		refreshAccount(getIntent().getIntExtra("accountID", 0));
		
		Button btnContinue = (Button)findViewById(R.id.btnContinue);
		Button btnLogout = (Button)findViewById(R.id.btnLogout);
		
		btnContinue.setOnClickListener(continueListener);
		btnLogout.setOnClickListener(logoutListener);

		
		TextView startTitle = (TextView)findViewById(R.id.startTitle);
		TextView startContent = (TextView)findViewById(R.id.startContent);
		TextView startMessage = (TextView)findViewById(R.id.startMessage);
		
		String txtTitle = getContent(R.string.KEY_FACEBOOK_INTRO_TITLE, R.string.FACEBOOK_INTRO_TITLE);
		String txtContent = getContent(R.string.KEY_FACEBOOK_INTRO_CONTENT, R.string.FACEBOOK_INTRO_CONTENT);
		String txtMessage = "";
		// This must follow the restore above, since validity depends on the token and expiry just
		// set.
		if(facebook.isSessionValid()) {
			txtMessage = getContent(R.string.KEY_FACEBOOK_INTRO_LOGGED_IN, R.string.FACEBOOK_INTRO_LOGGED_IN);
		} else {
			txtMessage = getContent(R.string.KEY_FACEBOOK_INTRO_NOT_LOGGED_IN, R.string.FACEBOOK_INTRO_NOT_LOGGED_IN);
		}
		
		startTitle.setText(txtTitle);
		startContent.setText(txtContent);
		startMessage.setText(txtMessage);
		
		// check if facebook session already exist
		if (!facebook.isSessionValid()) {
			// When logged out, Logout is hidden and Continue is relabelled as a login; both states
			// run the same authorize call.
			this.wasLoaded = true;
			btnLogout.setVisibility(View.GONE);
			btnContinue.setText("Login to Facebook");
		} else {
			btnLogout.setVisibility(View.VISIBLE);
			btnContinue.setText("Continue");
		}
		
	}
	
    public final Facebook.DialogListener facebookListener = new Facebook.DialogListener() {

		public void onCancel() {
			// Cancelling the login closes the screen without setting a result.
			FacebookStart.this.facebookClicked = false; 
			finish();
		}
		
		public void onComplete(Bundle paramBundle) {
			FacebookStart.this.facebookClicked = false;
			// saving the session for later use
			SharedPreferences.Editor editor = mPrefs.edit();
		    editor.putString("access_token", FacebookStart.facebook.getAccessToken());
		    editor.putLong("access_expires", FacebookStart.facebook.getAccessExpires());
		    editor.commit();
			
			Intent startFeed = new Intent(getApplicationContext(), FacebookList.class);
			startFeed.putExtra("accountID", myAccount.getID());
			// The list returns FINISH_RESULT or MAIN_MENU_RESULT here, and onActivityResult then
			// closes this screen.
			startActivityForResult(startFeed, App.MAIN_MENU_CODE);
		}
		
		public void onError(DialogError paramDialogError) {
			// A dialog error only clears the flag; the screen stays so the user can tap Continue
			// again.
			FacebookStart.this.facebookClicked = false; 
		}
	
		public void onFacebookError(FacebookError paramFacebookError) {
			FacebookStart.this.facebookClicked = false; 
		}
	};
		
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			FacebookStart.this.facebookClicked = true;
			facebook.authorize(me, PERMISSIONS, facebookListener);
		}
	};

	public final View.OnClickListener logoutListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			try {
				FacebookStart.facebook.logout(getApplicationContext());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Cleared even if logout threw, matching the reset in FacebookFinish; the screen then
			// finishes without setting a result.
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("access_token", null);
			editor.putLong("access_expires", 0);
			editor.commit();
			finish();
		}
	};
	
	/**
	 * Short toast on the application context; PostDialogListener uses it to report the post
	 * outcome.
	 */
	private void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
    
    public class FriendsRequestListener implements AsyncFacebookRunner.RequestListener {
		public void onComplete(String response, Object state){}

		public void onFileNotFoundException(FileNotFoundException e, Object state) {}

		public void onFacebookError(FacebookError e, Object state) {}

		public void onIOException(IOException e, Object state) {}

		public void onMalformedURLException(MalformedURLException e, Object state) {}    
    }
    
    /**
     * Reports each outcome of an app-request dialog as a toast; a cancel also closes this screen,
     * while onError falls back to the base class.
     */
    public class AppRequestsListener extends BaseDialogListener {
        public void onComplete(Bundle values) {
           Toast.makeText(getApplicationContext(), "App request sent", Toast.LENGTH_SHORT).show();
        	}

        public void onFacebookError(FacebookError error) {
           Toast.makeText(getApplicationContext(), "Facebook Error: " + error.getMessage(),Toast.LENGTH_SHORT).show();
        	}

        public void onCancel() {
           Toast.makeText(getApplicationContext(), "App request cancelled",Toast.LENGTH_SHORT).show();
        	finish();
        	}
     }

    public class PostDialogListener extends BaseDialogListener {
        /**
         * A returned "post_id" is taken as proof that the post went through; without it a no-post
         * message is shown.
         */
        public void onComplete(Bundle values) {
            final String postId = values.getString("post_id");
            if (postId != null) {
                showToast("Message posted on the wall.");
            } else {
                showToast("No message posted on the wall.");
            }
        }
    }
    
    /**
     * Default dialog callbacks that print errors and ignore a cancel, leaving onComplete to each
     * subclass.
     */
    public abstract class BaseDialogListener implements Facebook.DialogListener {

        public void onFacebookError(FacebookError e) {
            e.printStackTrace();
        }

        public void onError(DialogError e) {
            e.printStackTrace();
        }

        public void onCancel() {
        }

    }


}
