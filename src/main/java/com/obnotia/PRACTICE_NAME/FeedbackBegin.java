/*
 * Shows the intro screen of the survey for the menu id passed in the intent. It counts that menu's
 * stored questions to fill the start text and builds one empty answer per question. The start
 * button reloads the questions and opens the first question's screen, chosen by its type. That
 * screen receives index 0, the answer list and the account and menu ids. A MAIN_MENU_RESULT coming
 * back is passed upward.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotia.PRACTICE_NAME.data.FeedbackDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.FeedbackItem;

import java.util.ArrayList;

public class FeedbackBegin extends MainActivity {

	public static final String tag = "FeedbackBegin";
	private Context ctx = this;
	/**
	 * Holds one empty string per question, added in onCreate, and travels to the first question
	 * screen as "feedbackAnswerList".
	 */
	private ArrayList<String> answerList = new ArrayList<String>();

	/**
	 * Starts the survey from the first stored question, and its type picks the screen; an unknown
	 * type opens nothing. The questions here, as in onCreate, are the menu's.
	 */
	public final View.OnClickListener feedbackStart = new View.OnClickListener() {
		public void onClick(View paramView) {

			FeedbackDB database = new FeedbackDB(
					FeedbackBegin.this.getApplicationContext());
			database.open();
			// Questions are read again at tap time rather than reused from onCreate; a missing
			// "menuID" extra queries menu 0.
			ArrayList<FeedbackItem> feedbackItems = database.getFeedbackByMenuId(getIntent().getIntExtra("menuID", 0));
			database.close();

			Log.d("Feedback", "onClick: " + feedbackItems);
			if (feedbackItems.size() > 0) {
				FeedbackItem feedbackItem = feedbackItems.get(0);

				String type = feedbackItem.getType();

				Intent nextScreen = null;
				if (type.equals("open")) {
					nextScreen = new Intent(
							FeedbackBegin.this.getApplicationContext(),
							FeedbackOpen.class);
				} else if (type.equals("rating")) {
					nextScreen = new Intent(
							FeedbackBegin.this.getApplicationContext(),
							FeedbackScale.class);
				} else if (type.equals("yesno")) {
					nextScreen = new Intent(
							FeedbackBegin.this.getApplicationContext(),
							FeedbackYesNo.class);
				}

				if (nextScreen != null) {
					nextScreen.putExtra("feedbackID",
							feedbackItem.getFeedbackID());
					nextScreen.putStringArrayListExtra("feedbackAnswerList",
							answerList);
					// Index 0 matches the item taken from position 0 above.
					nextScreen.putExtra("feedbackIndex", 0);
					nextScreen.putExtra("accountID", myAccount.getID());
					nextScreen.putExtra("menuID", getIntent().getIntExtra("menuID", 0));
					FeedbackBegin.this.startActivityForResult(nextScreen,
							App.MAIN_MENU_CODE);
				}
			} else {
				Toast.makeText(ctx, "No questions found.", Toast.LENGTH_SHORT)
						.show();
			}
		}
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
		// Only a request to return to the main menu closes this screen; other results leave it
		// open.
		if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			Log.d(tag, "BillPaySplash being killed.");
			finish();
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setLayoutResource(R.layout.feedback_begin);
		super.onCreate(savedInstanceState);

		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));

		int accountID = getIntent().getIntExtra("accountID", 0);
		int menuID = getIntent().getIntExtra("menuID", 0);
		// Both ids default to 0 when the intent lacks them.
		refreshAccount(accountID);

		
		FeedbackDB db = new FeedbackDB(getApplicationContext());
		db.open();
		db.printTables();
		db.printColumns();
		
		
		ArrayList<FeedbackItem> feedbackItems = db.getFeedbackByMenuId(menuID);
		Log.d(tag, "Account ID:" + accountID);
		Log.d(tag, "Menu ID:" + menuID);
		Log.d(tag, "Feedback size:" + feedbackItems.size());
		db.close();

		TextView tvFeedbackStart = (TextView) findViewById(R.id.feedbackStartText);
		
		// The singular word stays for zero or one question; with 3 questions the text becomes "3
		// questions".
		String questionSize = "question";
		if(feedbackItems.size() > 1){
			questionSize = String.valueOf(feedbackItems.size()) + " questions";
		}
		
		// The count text replaces the "{number_questions}" placeholder in the FEEDBACK_START
		// string.
		tvFeedbackStart.setText(getString(R.string.FEEDBACK_START).replace("{number_questions}", questionSize));
		
		
		((Button)findViewById(R.id.btnStartFeedback)).setOnClickListener(feedbackStart);
		
		// After this loop answerList.size() equals the question count read above, e.g. three empty
		// answers for three questions.
		for(int i = 0; i < feedbackItems.size(); i++){
			answerList.add(i, "");
		}
	}

}
