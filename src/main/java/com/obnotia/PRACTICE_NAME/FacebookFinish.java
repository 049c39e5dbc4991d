/*
 * Shows the screen that FacebookList opens after a wall post gets a usable response, offering to
 * continue or to log out. Both buttons return FINISH_RESULT, which the list and start screens pass
 * upward until the whole post flow closes. Logout also ends the shared session kept statically on
 * FacebookStart and wipes the token that FacebookStart.onCreate would otherwise reload. The
 * account id arrives as an intent extra and is carried across recreation through the instance
 * state.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.intents.MainActivity;

import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookFinish extends MainActivity {

	public static final String tag = FacebookFinish.class.getSimpleName();
	
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			// FINISH_RESULT reaches FacebookList.onActivityResult, which sets the same result and
			// finishes, and FacebookStart does likewise, so one tap closes all three screens.
			setResult(App.FINISH_RESULT);
			finish();
		}
	};
	
	public final View.OnClickListener logoutListener =  new View.OnClickListener() {
		public void onClick(View paramView) {
			try {
				// Logout exceptions are only printed, so the stored token below is still cleared
				// even when the server call fails.
				FacebookStart.facebook.logout(FacebookFinish.this);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The start screen's getPreferences file, opened by its name (the class name, as the
			// app's id is not its Java package), since a restored process may not have created
			// that screen.
			SharedPreferences.Editor editor = getSharedPreferences(FacebookStart.class.getName(), MODE_PRIVATE).edit();
			// A null token and a zero expiry are the values FacebookStart.onCreate skips when
			// restoring, so the next visit starts in the logged-out state.
			editor.putString("access_token", null);
			editor.putLong("access_expires", 0);
			editor.commit();
			setResult(App.FINISH_RESULT);
			finish();
		}
	};
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("accountID", myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1); //1 = true
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the id written in onSaveInstanceState; if it is missing, getInt yields 0.
        refreshAccount(savedInstanceState.getInt("accountID"));
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a request to go back to the main menu is passed up; any other result leaves this
		// screen open.
		if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.facebook_finish_screen);
		super.onCreate(savedInstanceState);
		trackPage(MobileDentist.currentPath + "/Facebook/End");
		// The id defaults to 0 when the caller sent no "accountID" extra.
		refreshAccount(getIntent().getIntExtra("accountID", 0));
		
		Button btnContinue = (Button)findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(continueListener);
		
		Button btnLogout = (Button)findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(logoutListener);
		
		TextView finishTitle = (TextView)findViewById(R.id.finishTitle);
		TextView finishContent = (TextView)findViewById(R.id.finishContent);
		
		finishTitle.setText(getContent(R.string.KEY_FACEBOOK_FINISH_TITLE, R.string.FACEBOOK_FINISH_TITLE));
		finishContent.setText(getContent(R.string.KEY_FACEBOOK_FINISH_CONTENT, R.string.FACEBOOK_FINISH_CONTENT));
		
	}

}
