/*
 * Rating version of the question screen. It follows the same flow as the free-text screen: it
 * loads the item by "feedbackID", finds the following item by priority when created, and on Next
 * inserts an answer at "feedbackIndex" before starting the next screen for a result. The answer
 * comes from a SeekBar and is recorded as its progress plus one, "out of 5". An unknown next type
 * falls back to FeedbackEnd instead of doing nothing.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.FeedbackDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.FeedbackItem;

import java.util.ArrayList;

public class FeedbackScale extends MainActivity {
	public static final String tag = FeedbackScale.class.getSimpleName();
	private SeekBar seek;
	/**
	 * nextFeedbackItemID is -1 when no item follows; set in onCreate and read by the click
	 * listener.
	 */
	private int feedbackItemPriority, feedbackItemID, nextFeedbackItemID;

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "request code: " + requestCode);
		// A main-menu result is passed back and this screen closes, so the chain of question
		// screens unwinds.
		if ((requestCode == App.MAIN_MENU_CODE) && (resultCode == App.MAIN_MENU_RESULT))
		{
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}

	/**
	 * Set up rating feedback question screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.feedback_scale);
		super.onCreate(savedInstanceState);
		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
		refreshAccount(getIntent().getIntExtra("accountID", 0));

		Bundle b = getIntent().getExtras();
		int feedbackID = b.getInt("feedbackID");

		Log.d(tag, "Feedback ID = " + feedbackID);

		FeedbackDB fDB = new FeedbackDB(getApplicationContext());
		fDB.open();

		FeedbackItem fbi = fDB.getFeedbackById(feedbackID);

		feedbackItemID = fbi.getFeedbackID();
		feedbackItemPriority = fbi.getPriority();

		// The next item is looked up while the database is still open, before close.
		FeedbackItem nextFbi = fDB.getNextFeedback(feedbackItemPriority);

		if (nextFbi == null) {
			Log.d(tag, "NFBI is null");
			nextFeedbackItemID = -1;
		} else {
			nextFeedbackItemID = nextFbi.getFeedbackID();
		}

		fDB.close();

		
		TextView tv = (TextView) findViewById(R.id.scaleQuestion);
		tv.setText(fbi.getQuestion());
		
		seek = (SeekBar) findViewById(R.id.inpScaleBar);
		// A stored response must be a plain integer string for parseInt. It sets the progress
		// directly, and an empty response leaves the bar at its layout default.
		if(!fbi.getResponse().equals("")){
			int progress = Integer.parseInt(fbi.getResponse());
			seek.setProgress(progress);
		}
		((Button) findViewById(R.id.btnScaleNext))
		.setOnClickListener(feedbackNext);

	}
	

	/*
	 * Sets up the next item, or goes to the end screen.
	 */
	public final View.OnClickListener feedbackNext = new View.OnClickListener() {
		@Override
		public void onClick(View v) {


			ArrayList<String> answerList = getIntent().getStringArrayListExtra("feedbackAnswerList");
			
			// Records the rating one higher than the bar's progress; for example, progress 2 is
			// stored as "3 out of 5". It is inserted at feedbackIndex, which must be no greater
			// than the list size.
			answerList.add(getIntent().getIntExtra("feedbackIndex", 0), String.valueOf(seek.getProgress() + 1) + " out of 5");

			/*
			 * If this is the end of the feedback process, display the end screen.
			 * Otherwise, go to the next feedback item based on the ID
			 */

			if(nextFeedbackItemID != -1) {

				FeedbackDB fDB = new FeedbackDB(getApplicationContext());
				fDB.open();
				FeedbackItem fbi = fDB.getFeedbackById(nextFeedbackItemID);
				fDB.close();

				String fbiType = fbi.getType();

				Intent i;

				if(fbiType.equals("open")) {
					i = new Intent(getApplicationContext(), FeedbackOpen.class);
				} else if (fbiType.equals("rating")) {
					i = new Intent(getApplicationContext(), FeedbackScale.class);
				} else if (fbiType.equals("yesno")) {
					i = new Intent(getApplicationContext(), FeedbackYesNo.class);
				} else {
					// Any type other than the three known ones leads to FeedbackEnd, which still
					// receives the next item's ID.
					i = new Intent(getApplicationContext(), FeedbackEnd.class);
				}


				i.putExtra("feedbackID", nextFeedbackItemID);
				// The index is raised by one so that the next screen fills the following answer
				// slot.
				i.putExtra("feedbackIndex", getIntent().getIntExtra("feedbackIndex", 0) + 1);
				i.putStringArrayListExtra("feedbackAnswerList", answerList);
				i.putExtra("accountID", myAccount.getID());
				i.putExtra("menuID", getIntent().getIntExtra("menuID", 0));
				startActivityForResult(i,App.MAIN_MENU_CODE);
			} else {

				Intent e = new Intent(getApplicationContext(), FeedbackEnd.class);
				e.putExtra("feedbackIndex", getIntent().getIntExtra("feedbackIndex", 0) + 1);
				// On the last item FeedbackEnd receives -1 as its feedbackID.
				e.putExtra("feedbackID", nextFeedbackItemID);
				e.putStringArrayListExtra("feedbackAnswerList", answerList);
				e.putExtra("accountID", myAccount.getID());
				e.putExtra("menuID", getIntent().getIntExtra("menuID", 0));
				startActivityForResult(e,App.MAIN_MENU_CODE);
			}

		}
	};

}
