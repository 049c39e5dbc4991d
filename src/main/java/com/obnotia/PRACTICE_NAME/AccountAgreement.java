/*
 * Shows the agreement text from a raw resource as HTML, and its continue button sends the current
 * account on to AccountProcessing with agreementChecked set. Results from that screen are passed
 * back up to the caller. A main-menu result in setup mode instead posts an app_open tracking event
 * (for some package names) and opens MobileDentist. The account ID is saved with the instance
 * state and reloaded through refreshAccount, so myAccount is set again after the activity is
 * recreated.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.configurations.API;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.RewardHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class AccountAgreement extends MainActivity {
	public static final String tag = AccountAgreement.class.getSimpleName();

	/**
	 * Sets the signup reward flag before leaving this screen. It forwards the incoming
	 * sendSignupEmail extra (default false) so that AccountProcessing can copy it onto its update
	 * intent.
	 */
	public final View.OnClickListener continueListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            RewardHandler rh = new RewardHandler(ObnoTiaApplication.getAppContext());
            rh.setShowSignupAward(true);

			AccountEdit.clearVersions(getApplicationContext());
			
			Intent inUpdate = new Intent(getApplicationContext(), AccountProcessing.class);
			inUpdate.putExtra("sendSignupEmail", getIntent().getBooleanExtra("sendSignupEmail", false));
			inUpdate.putExtra("accountID", myAccount.getID());
			inUpdate.putExtra("agreementChecked", true);
			
			// MAIN_MENU_CODE is used so the main-menu branch of onActivityResult can match what
			// comes back.
			startActivityForResult(inUpdate, App.MAIN_MENU_CODE);
		}
	};

	public void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		
		// myAccount must already be loaded here, since its ID is read without a null check.
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// getInt yields 0 when the key is absent, which then goes to refreshAccount as the ID.
		int accountID = savedInstanceState.getInt("accountID");

		refreshAccount(accountID);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_OK and FINISH_RESULT are checked before the request code, so either one closes
		// this screen and hands the same code to the caller whatever was started.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		else if(resultCode == App.FINISH_RESULT){
			setResult(App.FINISH_RESULT);
			finish();
		}				
		else if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			// isSetup comes from the intent that launched this screen, not from the returned data.
			if (getIntent().getBooleanExtra("isSetup", false)) {
				trackOpen();

                Intent m = new Intent(this, MobileDentist.class);
                m.putExtra("isSetup", true);
                startActivityForResult(m, App.MAIN_MENU_CODE);		
			} else {
                setResult(App.MAIN_MENU_RESULT);
				finish();
			}
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so it is already in place when the base class's
		// onCreate runs.
		setLayoutResource(R.layout.agreement_screen);
		
		super.onCreate(savedInstanceState);
		
		// Falls back to account ID 0 when no accountID extra was passed.
		int accountID = getIntent().getIntExtra("accountID", 0);
		refreshAccount(accountID);
			
		Button btnContinue = (Button) findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(continueListener);
		
		TextView agreeText = (TextView) findViewById(R.id.agreeText);
		
		Resources res = getResources();
		InputStream in_s = res.openRawResource(R.raw.agreement);
		BufferedReader r = new BufferedReader(new InputStreamReader(in_s));
		StringBuilder total = new StringBuilder();
		String line;
		try {
		    // readLine strips line terminators, so the lines are joined with nothing between them
		    // and any breaks on screen must come from HTML tags in the resource.
		    while ((line = r.readLine()) != null) {
		        total.append(line);
		    }
		} catch (IOException e) {
			
		}
		
		try {
			r.close();
		} catch (IOException e) {
		}
		
		String heading = getString(R.string.WEB_HEADING);
		String sub_heading = getString(R.string.WEB_SUBHEADING);
		String content = getString(R.string.WEB_CONTENT);
		
		String text = "";
		text += total.toString();		
		
		// Html.fromHtml turns the markup into styled spans, and the SPANNABLE buffer keeps those
		// spans in the view.
		agreeText.setText(Html.fromHtml(text, null, null), TextView.BufferType.SPANNABLE);
	}
	
	private void trackOpen(){
		// Tracks only when the package name, compared case-insensitively, is not the development
		// package and equals one of the two other package-name strings.
		if(!(getApplicationContext().getPackageName().equalsIgnoreCase(getResources().getString( R.string.PACKAGE_DEVELOPMENT ))) &&
			(( getApplicationContext().getPackageName().equalsIgnoreCase(getResources().getString( R.string.PACKAGE_DDS_ANYWHERE ))) 
			|| (getApplicationContext().getPackageName().equalsIgnoreCase(getResources().getString( R.string.PACKAGE_MY_DDS )))
			 )
		){	
			new TrackAsync().execute();
		}
	}
	
	/**
	 * Posts one form field, jsonData, holding JSON with device_info and action "app_open", encoded
	 * as ISO-8859-1, to endpoint 7 of API. Any exception is printed and the task still returns
	 * errorMessage.
	 */
	private class TrackAsync extends AsyncTask<Integer, String, String> {
		private String errorMessage = "";
		
		@Override
		protected String doInBackground(Integer... params) {
			try {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(new API(ObnoTiaApplication.getAppContext(), true).endpoint(7));

				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				JSONObject userData = new JSONObject();
				userData.put("device_info", new Util().getUserInfo());		
				userData.put("action", "app_open");

				pairs.add(new BasicNameValuePair("jsonData", userData.toString()));

				httppost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.ISO_8859_1));

				HttpResponse response = httpclient.execute(httppost);

				InputStream in = response.getEntity().getContent();
				String responseStr = responseToString(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return errorMessage;
		}
	}
	
	/**
	 * Reads the stream as ISO-8859-1 with an 8-character buffer and appends "\n" after every line,
	 * so "a\nb" comes back as "a\nb\n". On any exception it logs and returns "". The finally block
	 * closes the stream on both paths.
	 */
	public String responseToString(InputStream in){
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			
			String responseStr = sb.toString();
			
			return responseStr;
		}
		catch(Exception e) {
			Log.e(tag, "Error converting result " + e.toString());
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return "";
	}
}
