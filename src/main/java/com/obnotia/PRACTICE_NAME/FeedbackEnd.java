/*
 * Shows a review page for the survey on the given menu. It reloads that menu's questions and pairs
 * each one with the answer at the same index in the list passed in the intent. The pairs are
 * rendered as HTML in a WebView. Submit resets two stored settings and starts FeedbackProcessing
 * with the answers and account id. A MAIN_MENU_RESULT from that screen is passed upward.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.obnotia.PRACTICE_NAME.data.FeedbackDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.FeedbackItem;

import java.util.ArrayList;

public class FeedbackEnd extends MainActivity {

	public static final String tag = "FeedbackEnd";
	ArrayList<FeedbackItem> feedbackItems;
	/**
	 * Filled from the intent in onCreate and sent on unchanged by feedbackSubmit.
	 */
	ArrayList<String> answerList;
	
	public final View.OnClickListener feedbackSubmit = new View.OnClickListener() {
		public void onClick(View paramView) {
			// Clears the flags FeedbackService and FeedbackProcessing read, so this survey is sent.
			InfoDB setDB = new InfoDB(getApplicationContext());
			setDB.open();
			setDB.setSetting("processing", 0);
			setDB.setSetting("finished", 0);
			setDB.close();
			Intent nextIntent = new Intent(FeedbackEnd.this.getApplicationContext(), FeedbackProcessing.class);
			// Only the answers are sent, in question order; no question ids go with them.
			nextIntent.putStringArrayListExtra("feedbackAnswerList", answerList);
			nextIntent.putExtra("accountID", myAccount.getID());
			FeedbackEnd.this.startActivityForResult(nextIntent, App.MAIN_MENU_CODE);
		};
	};

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("accountID", myAccount.getID());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		refreshAccount(savedInstanceState.getInt("accountID"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(tag, "request code: " + requestCode);
		// Only a request to return to the main menu closes this screen.
		if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setLayoutResource(R.layout.feedback_end);
		super.onCreate(savedInstanceState);

		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));

		int accountID = getIntent().getIntExtra("accountID", 0);
		int menuID = getIntent().getIntExtra("menuID", 0);
		refreshAccount(accountID);

		FeedbackDB database = new FeedbackDB(getApplicationContext());
		database.open();
		// The same per-menu query that FeedbackBegin uses, so index i here is meant to match
		// answer i in the list.
		feedbackItems = database.getFeedbackByMenuId(menuID);
		database.close();

		// The list must hold at least as many entries as there are questions, or get(i) below
		// throws.
		answerList = getIntent().getStringArrayListExtra("feedbackAnswerList");
		
		String itemHtml = "<html><head>"
			    + "<style>"
			    + "body{font-family:Arial,Helvetica;font-size:14px;line-height:24px;color:#000000}"
			    + "i{color:#666666;}"
			    + "</style></head><body>" 
				+ "<h3>Review your feedback below, then submit to complete.</h3>";
		
		for(int i = 0; i < feedbackItems.size(); i++){
			FeedbackItem fi = feedbackItems.get(i);
			// A null entry would show as the text "null", since String.valueOf turns null into
			// that word.
			String answer = answerList.get(i);
			// user-typed answers are escaped so they show as plain text
			itemHtml += "<b>" + fi.getQuestion() + "</b><br>"
					 +  "<i>" + TextUtils.htmlEncode(String.valueOf(answer)) + "</i>"
					 + "<p></p>";
		}
		
		WebView web = (WebView) findViewById(R.id.web);
		// With a null MIME type WebView treats the data as text/html; the empty base URL gives the
		// page no origin for relative links.
		web.loadDataWithBaseURL("", itemHtml, null, "UTF-8", null);
		
		((Button)findViewById(R.id.btnEndNext)).setOnClickListener(feedbackSubmit);
	}

}
