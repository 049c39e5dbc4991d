/*
 * Shows one free-text feedback question, loaded by the "feedbackID" extra, and on Next inserts the
 * typed answer into the answer list carried from screen to screen. While creating the screen it
 * also looks up the item that follows by priority and keeps its ID, or -1 when there is none. The
 * click handler therefore only has to choose where to go: the screen for the next item's type, or
 * FeedbackEnd. Each screen is started for a result, so a main-menu result from any later screen
 * finishes this one too and unwinds the whole chain.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.FeedbackDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.FeedbackItem;

import java.util.ArrayList;

public class FeedbackOpen extends MainActivity {
	public static final String tag = FeedbackOpen.class.getSimpleName();
	private EditText etxt;
	/**
	 * nextFeedbackItemID is filled once in onCreate and is -1 when no later item exists; the click
	 * listener branches on it.
	 */
	private int feedbackItemPriority, feedbackItemID, nextFeedbackItemID;
	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The account ID is saved so that onRestoreInstanceState can reload the same account after
		// the activity is recreated.
		savedInstanceState.putInt("accountID", myAccount.getID());
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		refreshAccount(savedInstanceState.getInt("accountID"));
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		Log.d(tag,"request code: "+requestCode);
		// A main-menu result from a later screen is passed back and this screen closes. Any other
		// result leaves it open, so going back from the next question returns here.
		if ((requestCode == App.MAIN_MENU_CODE) && (resultCode == App.MAIN_MENU_RESULT))
		{
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}
		
	/**
	 * Set up open feedback question screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.feedback_open);
		super.onCreate(savedInstanceState);
		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
		refreshAccount(getIntent().getIntExtra("accountID", 0));
		
		// Only the item ID comes from the extras; the question text and any earlier response are
		// read from the database.
		int feedbackID = getIntent().getExtras().getInt("feedbackID");
	
		/*
		 * get the feedback item from the db based on the feed back ID,
		 * and determine what the priority of this item is.
		 */
		FeedbackDB fDB = new FeedbackDB(getApplicationContext());
		fDB.open();
		
		FeedbackItem fbi = fDB.getFeedbackById(feedbackID);
		
		feedbackItemID = fbi.getFeedbackID();
		feedbackItemPriority = fbi.getPriority();
		
		Log.d(tag, "Priority of feedbackItemPriority" + feedbackItemPriority);
		
		/*
		 * Check to see if this is the end of the feedback process, or if we have another item
		 * to process.
		 */
		FeedbackItem nextFbi = fDB.getNextFeedback(feedbackItemPriority);
		
		if(nextFbi == null) {
			Log.d(tag, "NFBI is null");
			// -1 marks the last item and sends the click handler straight to FeedbackEnd.
			nextFeedbackItemID = -1;
		} else {
			nextFeedbackItemID = nextFbi.getFeedbackID();
		}
		
		Log.d(tag, "NFBI" + nextFeedbackItemID);
			
		fDB.close();
		
		
		TextView openQuestion = (TextView) findViewById(R.id.openQuestion); 
		openQuestion.setText(fbi.getQuestion());
		
		etxt = (EditText) findViewById(R.id.inpOpenComments);
		
		// Refills the field with a stored response, if there is one.
		etxt.setText(fbi.getResponse());
        
        ((Button) findViewById(R.id.btnOpenNext))
                .setOnClickListener(feedbackNext);
		
	}


	/*
	 * Sets up the next item, or goes to the end screen.
	 */
	public final View.OnClickListener feedbackNext = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			ArrayList<String> answerList = getIntent().getStringArrayListExtra("feedbackAnswerList");
			
			// An empty field is replaced by "No Response", which the user also sees in the field,
			// so this screen never records an empty answer.
			if(etxt.getText().toString().equals("")){
				etxt.setText("No Response");
			}
			
			// ArrayList.add(index, value) inserts and shifts later entries, so feedbackIndex must
			// be no greater than the list size. For example, index 2 on a list of two answers
			// appends a third.
			answerList.add(getIntent().getIntExtra("feedbackIndex", 0), etxt.getText().toString());
			
			/*
			 * If this is the end of the feedback process, display the end screen.
			 * Otherwise, go to the next feedback item based on the ID
			 */
			Log.d(tag, "NFBID: " + nextFeedbackItemID + " FBID" + getIntent().getExtras().getInt("feedbackID"));
			
			if(nextFeedbackItemID != -1) {

				FeedbackDB fDB = new FeedbackDB(getApplicationContext());
				fDB.open();
				FeedbackItem fbi = fDB.getFeedbackById(nextFeedbackItemID);
				fDB.close();
				
				String fbiType = fbi.getType();
				
				Intent i = null;
				
				// Only "open", "rating" and "yesno" map to a screen. Any other type leaves i null,
				// and the click then starts nothing.
				if(fbiType.equals("open")) {
					i = new Intent(getApplicationContext(), FeedbackOpen.class);
				} else if (fbiType.equals("rating")) {
					i = new Intent(getApplicationContext(), FeedbackScale.class);
				} else if (fbiType.equals("yesno")) {
					i = new Intent(getApplicationContext(), FeedbackYesNo.class);
				}
				
				
				
				
				if(i != null) {
					// The index is raised by one so that the next screen writes the following slot
					// of the same answer list.
					i.putExtra("feedbackIndex", getIntent().getIntExtra("feedbackIndex", 0) + 1);
					i.putExtra("feedbackID", nextFeedbackItemID);
					i.putStringArrayListExtra("feedbackAnswerList", answerList);
					i.putExtra("accountID", myAccount.getID());
					i.putExtra("menuID", getIntent().getIntExtra("menuID", 0));
					startActivityForResult(i,App.MAIN_MENU_CODE);
				}
			} else {
				
				Intent e = new Intent(getApplicationContext(), FeedbackEnd.class);
				e.putExtra("feedbackIndex", getIntent().getIntExtra("feedbackIndex", 0) + 1);
				// FeedbackEnd receives -1 as its feedbackID here, because no item follows.
				e.putExtra("feedbackID", nextFeedbackItemID);
				e.putStringArrayListExtra("feedbackAnswerList", answerList);
				e.putExtra("accountID", myAccount.getID());
				e.putExtra("menuID", getIntent().getIntExtra("menuID", 0));
				startActivityForResult(e,App.MAIN_MENU_CODE);
			}
		}
	};

}
