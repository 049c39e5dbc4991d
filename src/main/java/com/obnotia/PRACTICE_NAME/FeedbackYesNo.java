/*
 * Shows one yes/no feedback question, pre-selects any stored response, and on Next records the
 * answer and opens the screen for the following question. Answers travel between screens in the
 * "feedbackAnswerList" intent extra, indexed by "feedbackIndex", which each step increments before
 * passing it on. onCreate looks up the current item and the item after it by priority, and the
 * click listener uses that next item's type to choose the next screen. When a later screen returns
 * MAIN_MENU_RESULT, each screen in the chain passes it up and finishes.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.FeedbackDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.FeedbackItem;

import java.util.ArrayList;

public class FeedbackYesNo extends MainActivity {

    public static final String tag = FeedbackYesNo.class.getSimpleName();

    /**
     * nextFeedbackItemID is set in onCreate and holds -1 when there is no following question; the
     * Next listener checks that value.
     */
    private int feedbackItemID,
            feedbackItemPriority,
            nextFeedbackItemID;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the account ID so that onRestoreInstanceState can reload the same account through
        // refreshAccount.
        savedInstanceState.putInt("accountID", this.myAccount.getID());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int passedID = savedInstanceState.getInt("accountID");
        refreshAccount(passedID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        Log.d(tag, "request code: " + requestCode);

        // Any other request or result code is ignored, so this screen stays open when the user
        // comes back to it.
        if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT){
            // Passes the same result to the screen that opened this one before finishing, so every
            // open screen in the question chain closes in turn.
            setResult(App.MAIN_MENU_RESULT);
            finish();
        }
    }

    public final View.OnClickListener feedbackNext = new View.OnClickListener() {
        @Override
        public void onClick(View v){

            ArrayList<String> feedbackList =  getIntent().getStringArrayListExtra("feedbackAnswerList");

            // If neither radio button is checked, the answer stays an empty string and is still
            // recorded.
            String answer = "";

            if (((RadioButton) findViewById(R.id.chkYes)).isChecked()) {
                answer =  "Y";
            }

            // This check runs after the Yes check, so if both report checked the stored answer is
            // "N".
            if (((RadioButton) findViewById(R.id.chkNo)).isChecked()) {
                answer = "N";
            }

            // Inserts the answer at the current question's index rather than appending it.
            // ArrayList.add(int, E) requires the index to be between 0 and the list size. For
            // example, a list of two answers with feedbackIndex 2 gets the new answer at position
            // 2.
            feedbackList.add(getIntent().getIntExtra("feedbackIndex",0),answer);

            // -1 is the value onCreate stores when getNextFeedback found no item.
            if (nextFeedbackItemID != -1){

                FeedbackDB fbConn = new FeedbackDB(getApplicationContext());

                fbConn.open();
                FeedbackItem nextFeedbackItem = fbConn.getFeedbackById(nextFeedbackItemID);
                fbConn.close();

                String type = nextFeedbackItem.getType();

                Intent nextIntent = null;

                // Maps the next item's type to a screen: "open" goes to FeedbackOpen, "rating" to
                // FeedbackScale, "yesno" back to this class, and any other type to FeedbackEnd.
                if (type.equals("open")){
                    nextIntent = new Intent(getApplicationContext(), FeedbackOpen.class);
                }
                else if (type.equals("rating")){
                    nextIntent = new Intent(getApplicationContext(), FeedbackScale.class);
                } else if (type.equals("yesno")) {
                    nextIntent = new Intent(getApplicationContext(), FeedbackYesNo.class);
                } else{
                    nextIntent = new Intent(getApplicationContext(), FeedbackEnd.class);
                }

                // The next screen receives index + 1, so question 0 passes 1 and its answer is
                // inserted at position 1.
                nextIntent.putExtra("feedbackIndex", getIntent().getIntExtra("feedbackIndex", 0)+1);
                nextIntent.putExtra("feedbackID", nextFeedbackItemID);
                nextIntent.putStringArrayListExtra("feedbackAnswerList", feedbackList);
                nextIntent.putExtra("accountID", myAccount.getID());
                nextIntent.putExtra("menuID", getIntent().getIntExtra("menuID", 0));
                // Started for a result with MAIN_MENU_CODE so that onActivityResult can close this
                // screen once the chain ends.
                startActivityForResult(nextIntent, App.MAIN_MENU_CODE);
            }
            else{
                Intent aIntent = new Intent(getApplicationContext(), FeedbackEnd.class);
                aIntent.putExtra("feedbackIndex", getIntent().getIntExtra("feedbackIndex", 0)+1);
                // On this path nextFeedbackItemID is -1, so FeedbackEnd receives -1 as its
                // feedbackID.
                aIntent.putExtra("feedbackID", nextFeedbackItemID);
                aIntent.putStringArrayListExtra("feedbackAnswerList", feedbackList);
                aIntent.putExtra("accountID", myAccount.getID());
                aIntent.putExtra("menuID", getIntent().getIntExtra("menuID", 0));
                startActivityForResult(aIntent,App.MAIN_MENU_CODE);

            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must contain chkYes, chkNo, yesNoQuestion and btnYesNoNext, because later
        // lookups cast those views without checking them.
        setLayoutResource(R.layout.feedback_yesno);
        super.onCreate(savedInstanceState);
        setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));

        refreshAccount(getIntent().getIntExtra("accountID", 0));

        //Retrieve the object from the DB
        Bundle extras = getIntent().getExtras();
        int feedbackID = extras.getInt("feedbackID");

        FeedbackDB fbConn = new FeedbackDB(getApplicationContext());

        fbConn.open();
        FeedbackItem feedback = fbConn.getFeedbackById(feedbackID);
        feedbackItemID = feedback.getFeedbackID();
        feedbackItemPriority = feedback.getPriority();
        // Finds the question that follows the current one by its priority. A null result means
        // this is the last question.
        FeedbackItem nextFeedback = fbConn.getNextFeedback(feedbackItemPriority);
        if (nextFeedback == null) {
            Log.d(tag, "NFBI is null");
            nextFeedbackItemID = -1;
        }
        else {
            nextFeedbackItemID = nextFeedback.getFeedbackID();
        }
        fbConn.close();

        TextView mQuestion = (TextView)findViewById(R.id.yesNoQuestion);
        mQuestion.setText(feedback.getQuestion());
        // Restores a stored "Y" or "N" response as the checked button. Any other value leaves both
        // buttons unchecked.
        if(feedback.getResponse().equals("Y")) {
            ((RadioButton)findViewById(R.id.chkYes)).setChecked(true);
        }
        else if (feedback.getResponse().equals("N")) {
            ((RadioButton)findViewById(R.id.chkNo)).setChecked(true);
        }


        ((Button)findViewById(R.id.btnYesNoNext)).setOnClickListener(feedbackNext);

    }

}
