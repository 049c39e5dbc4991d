/*
 * Runs a nine-question aligner-suitability questionnaire as an activity: a start screen, then one
 * question at a time, then a results screen. The Next menu action drives every step through
 * nextQuestion. That method advances current_question_index and then walks the three screen flags,
 * startScreenShowing, seeResultsScreenShowing and lastScreenShowing, in that order. Taps on
 * options change the selection state of the shared questions list, and calculateScore later sums
 * the weights of the selected options. The resulting band is shown to the user and emailed in the
 * background by EmailAsync, using the signed-in account and the locally stored client record.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotia.PRACTICE_NAME.adapters.InvisalignEvaluatorAdapter;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.JSONClient;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.EmailHelper;
import com.obnotia.PRACTICE_NAME.items.InvisalignOptionItem;
import com.obnotia.PRACTICE_NAME.items.InvisalignQuestionItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Only btn_see_results is acted on in onClick, although the start and results screens also
 * register tv_dec_catalog with this listener.
 */
public class InvisalignEvaluator extends MainActivity implements
		View.OnClickListener {

	private static final String tag = "InvisalignEvaluator";

	private Context ctx = this;

	/**
	 * Adapter for the options of the question on screen. It is replaced on every question change,
	 * and the click handler updates it together with the option items so the list and the model
	 * agree.
	 */
	private InvisalignEvaluatorAdapter catalog;

	/**
	 * Built fresh by getQuestions in onCreate. Option selections live on these items and are not
	 * saved with the instance state, so a recreated activity starts with no answers.
	 */
	private ArrayList<InvisalignQuestionItem> questions = new ArrayList<InvisalignQuestionItem>();

	private ListView lv;
	/**
	 * These three flags tell nextQuestion which screen is up once the questions run out. In order,
	 * they are: results prompt, results shown, done.
	 */
	private boolean startScreenShowing = false;
	private boolean seeResultsScreenShowing = false;
	private boolean lastScreenShowing = false;

	/**
	 * Captured in onCreateOptionsMenu. showAndSendResults uses it to retitle the Next item, so the
	 * options menu must exist before results are sent.
	 */
	private Menu menu;

	/**
	 * -1 means the start screen is showing, and 0 to 8 index into questions. nextQuestion only
	 * increments it while the next index is still in range.
	 */
	private int current_question_index = 0;

	private static final String start_image_url =
			"http://admin.provider.example/app_extra_images/practice/invisalign-questions/start.jpg";

	public static ImageLoader mImageLoader;
	/**
	 * One listener shared by all image loads from this screen. It fades an image in only the first
	 * time its URI finishes loading.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	/**
	 * Only the account ID is saved. onRestoreInstanceState uses it to reload the account through
	 * refreshAccount.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("accountID", myAccount.getID());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
		// Restore state members from saved instance
		refreshAccount(savedInstanceState.getInt("accountID"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "request code: " + requestCode);

		// Request 29 is the member picker: a code above -1 is the chosen account, else this
		// screen closes. Request 101 returning 102 is passed on to this screen's own caller and
		// closes it, so the chain of screens unwinds.
		if (requestCode == 29) {
			if (resultCode > -1) {
				refreshAccount(resultCode);
			} else {
				finish();
			}
		} else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			Log.d(tag, "InvisalignEvaluator being killed.");
			this.finish();
		}
	}

	/**
	 * Setup order matters here. The account is loaded first, which may open the member picker. The
	 * questions are built before the list so populateList can read question 0. The index is then
	 * set to -1 so that the first Next lands on question 1.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setLayoutResource(R.layout.activity_invisalign_evaluator);
		super.onCreate(savedInstanceState);

		// set action bar title
		String actionBarTitle = getIntent().getStringExtra(
				"actionbar_title_key");
		setActionBarTitle(actionBarTitle);

		// Defaults to 0 when the caller passed no account ID.
		int accountID = getIntent().getIntExtra("accountID", 0);
		getIntent().getIntExtra("menuID", 0);
		refreshAccount(accountID);

		// When the caller asks for member selection, the picker opens as request 29. Its result is
		// handled in onActivityResult, which either switches accounts or closes this screen. The
		// current account ID is passed only when one is loaded.
		if (getIntent().getBooleanExtra("selectMember", false)) {
			Intent i = new Intent(this, MemberSelect.class);
			if (myAccount != null) {
				i.putExtra("accountID", myAccount.getID());
			}

			startActivityForResult(i, 29);
		}

		questions = getQuestions();

		Log.d(tag, "QUESTION");
		Log.d(tag, ((InvisalignOptionItem) questions
				.get(0)
				.getOptions()
				.get(0)).getText());

		lv = (ListView) findViewById(R.id.lv_rewards_catalog);

		// This must run while current_question_index still holds its initial 0. With the later -1,
		// questions.get would throw IndexOutOfBoundsException.
		populateList();

		// show start screen; the first next shows question 1
		current_question_index = -1;

		showStartScreen();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.invisalign_evaluator_menu,
				menu);

		// Kept for showAndSendResults, which renames the Next item to "Done" on the final screen.
		this.menu = menu;

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Next is the only way forward, both through the questions and through the start,
			// results and done screens.
			case R.id.action_next:
				nextQuestion();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This wrapper and hideStartScreen keep startScreenShowing in step with the visible layout,
	 * and nextQuestion reads that flag.
	 */
	private void showStartScreen() {
		showStartScreen(true);
		startScreenShowing = true;
	}

	private void hideStartScreen() {
		showStartScreen(false);
		startScreenShowing = false;
	}

	/**
	 * Swaps visibility between the start layout and the question layout (rl_invisalign) so exactly
	 * one of the two shows. Only when showing does it also start loading the start image.
	 */
	private void showStartScreen(boolean show) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_start_screen);
		if (show) {
			ll.setVisibility(View.VISIBLE);
		} else {
			ll.setVisibility(View.GONE);
		}

		RelativeLayout le = (RelativeLayout) findViewById(R.id.rl_invisalign);
		if (show) {
			le.setVisibility(View.GONE);
		} else {
			le.setVisibility(View.VISIBLE);
		}

		TextView tv_cat = (TextView) findViewById(R.id.tv_dec_catalog);
		tv_cat.setOnClickListener(this);

		if (show) {
			// set up image
			ImageView iv = (ImageView) ll.findViewById(R.id.iv_start);

			// Gets the library's process-wide loader and initialises it with default settings
			// before displaying anything. This runs on each call that shows the start screen.
			mImageLoader = ImageLoader.getInstance();
			mImageLoader.init(ImageLoaderConfiguration.createDefault(ctx));

			// The view is cleared before each load, and the image is cached in memory and on disc,
			// so a reopened start screen can load it from the cache.
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();

			mImageLoader.displayImage(start_image_url, iv, options,
					animateFirstListener);
		}
	}

	/**
	 * Reached from nextQuestion after the last question. It shows the end layout with a See
	 * Results button and sets the flag so the next Next, or the button, sends the results.
	 */
	private void showResultsScreen() {
		seeResultsScreenShowing = true;

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_end_screen);
		ll.setVisibility(View.VISIBLE);

		RelativeLayout le = (RelativeLayout) findViewById(R.id.rl_invisalign);
		le.setVisibility(View.GONE);

		if (getApplicationContext().getPackageName().equalsIgnoreCase("com.obnotia.summerhill")) {
			TextView tv = (TextView) findViewById(R.id.tv_see_results);
			tv.setText(tv.getText().toString() +
					"\n\nAligner qualifier is based on the Classification of Misalignment (c)\n\n2016 Dr. Jane Sample. All rights reserved.");
		}

		TextView tv_cat = (TextView) findViewById(R.id.tv_dec_catalog);
		tv_cat.setOnClickListener(this);

		Button btn = (Button) ll.findViewById(R.id.btn_see_results);
		btn.setOnClickListener(this);
	}

	/**
	 * Computes the band, writes the user-facing message and starts the email. It then moves the
	 * flags to the done state so a later Next leaves the screen instead of sending again.
	 */
	private void showAndSendResults() {
		seeResultsScreenShowing = false;
		lastScreenShowing = true;

		Log.d(tag, "SHOW AND SEND CALLED");

		// calculateScore is a pure sum over the current selections, so this band matches the one
		// getEmailBody computes for the email.
		String category = getScoreCategory(calculateScore());

		// Opens the client database for the name shown in the default message.
		ClientItem client = getClientItem();

		String message = "You " + category + " for Invisalign treatment.\n\n";
		message += "Contact " + client.getName() + " today for a free consultation.";

		// For that same package, the message is replaced entirely by the fixed text from
		// getLemalaScoreMessage, which uses the same score bands.
		if (getApplicationContext().getPackageName().equalsIgnoreCase("com.obnotia.summerhill")) {
			message = getLemalaScoreMessage();
		}

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_end_screen);
		TextView tv = (TextView) ll.findViewById(R.id.tv_see_results);
		tv.setText(message);
		tv.setLinksClickable(true);

		// Turns the phone numbers, email addresses and web addresses in the message into tappable
		// links.
		Linkify.addLinks(tv, Linkify.ALL);

		Button btn = (Button) ll.findViewById(R.id.btn_see_results);
		// The button is hidden and seeResultsScreenShowing was cleared above, so neither the
		// button nor Next can send the results a second time.
		btn.setVisibility(View.GONE);

		// The network send runs off the UI thread. Failures are reported by a toast and do not
		// block the results display.
		new EmailAsync().execute("");

		menu.findItem(R.id.action_next).setTitle("Done");
	}

	/**
	 * Picks one of three fixed texts using the same bands as getScoreCategory: 0 to 5, 6 to 14,
	 * and 15 and up. The link and disclaimer are always appended. For example, a score of 14 gets
	 * the middle text, and 15 gets the third.
	 */
	private String getLemalaScoreMessage() {
		String message = "";

		int score = calculateScore();

		if (score <= 5) {
			message = "You may not qualify for the Invisalign/clear aligner treatment. To make a " +
					"definitive  clinical assessment welcome for your complimentary consultation, please book " +
					"by contacting:\n\n" +
					"Sample Dental Clinic, 100 Example St, Suite 1, Springfield, ST 00000. +15550100000, clinic@clinic.example" +
					"\n\n" +
					"Aligner Partner Clinic, 200 Example Ave. Suite 2, Springfield ST 00000 +15550100001 patients@aligners.example";
		} else if (score <= 14) {
			message = "You may be qualified for the Invisalign/clear aligner treatment .Welcome for your complimentary " +
					"consultation, please book by contacting:\n\n" +
					"Sample Dental Clinic, 100 Example St, Suite 1, Springfield, ST 00000. +15550100000, clinic@clinic.example" +
					"\n\n" +
					"Aligner Partner Clinic, 200 Example Ave. Suite 2, Springfield ST 00000 +15550100001 patients@aligners.example";
		} else if (score > 14) {
			message = "You are most likely a great candidate for the Invisalign /clear aligner treatment. Welcome for " +
					"your complimentary consultation, please book by contacting:\n\n" +
					"Sample Dental Clinic, 100 Example St, Suite 1, Springfield, ST 00000. +15550100000, clinic@clinic.example" +
					"\n\n" +
					"Aligner Partner Clinic, 200 Example Ave. Suite 2, Springfield ST 00000 +15550100001 patients@aligners.example";
		}

		message += "\n\nhttp://dentalgroup.example";

		message += "\n\nDisclaimer: This is NOT a medical diagnostic tool. All information provided through this " +
				"application is designed for educational and entertainment purposes and must not be taken as a " +
				"medical assessment. Any medical concerns related to your teeth alignment should be addressed with " +
				"your dentist/orthodontist.\u00a0Sample Dental Group is not liable for any decisions and actions " +
				"undertaken by the user of this application.";

		return message;
	}

	/**
	 * Adds the weight of every selected option across all nine questions, in any order. With the
	 * selection limits, scores range from 0 to 28. The 28 comes from 3 (Q2) + 3 (Q3) + 3 (Q4) + 8
	 * (Q5's best three: 3+3+2) + 1 + 1 (Q6, Q7) + 3 (Q8) + 6 (Q9's best two).
	 */
	private int calculateScore() {
		int score = 0;
		for (int i = 0; i < questions.size(); i++) {
			for (int m = 0; m < questions.get(i).getOptions().size(); m++) {
				if (questions.get(i).getOptions().get(m).getUserSelected()) {
					score += questions.get(i).getOptions().get(m).getWeight();
				}
			}
		}

		return score;
	}

	/**
	 * The first call, at index -1, hides the start screen and shows question 1. Calls at indices 0
	 * to 7 step forward. At index 8 it walks the end screens in turn: results prompt, then results
	 * sent, then back. Answers are not required before moving on.
	 */
	private void nextQuestion() {
		// if user is on start screen, hide it
		if (startScreenShowing) {
			// hide start screen
			hideStartScreen();
		}

		// if there are more questions
		if ((current_question_index + 1) < (questions.size())) {
			// The question text and the option list are both replaced for the new index.
			// Selections stay on the option items, so they count toward the score.
			current_question_index++;

			TextView tv = (TextView) findViewById(R.id.tv_question);
			tv.setText(questions.get(current_question_index).getQuestion());

			// update data in listview

			updateList();
		} else {
			if (seeResultsScreenShowing) {
				// The second Next after the last question does the same as tapping See Results.
				showAndSendResults();
			} else if (lastScreenShowing) {
				// there's no more questions and the user has seen the results and indicated that they are done - so take them back to menu
				super.onBackPressed();
			} else {
				showResultsScreen();
			}
		}
	}

	/**
	 * A new adapter for each question keeps the click listener set in populateList. That listener
	 * reads current_question_index on every tap, so it follows the new list.
	 */
	private void updateList() {
		catalog = new InvisalignEvaluatorAdapter(ctx,
				R.layout.invisalign_evaluator_list_item,
				questions.get(current_question_index).getOptions()
		);
		lv.setAdapter(catalog);
	}

	/**
	 * Sets up the first adapter and the one item-click listener. That listener enforces each
	 * question's select limit against the option items of whichever question is current.
	 */
	private void populateList() {

		catalog = new InvisalignEvaluatorAdapter(ctx,
				R.layout.invisalign_evaluator_list_item,
				questions.get(current_question_index).getOptions()
		);
		lv.setAdapter(catalog);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
			                        int position, long id) {

				Log.d(tag, "item clicked: " + position);

				// Limits apply only when selecting an unselected option, and only when the
				// question's select value is positive. Tapping an option that is already selected
				// falls through and just deselects it.
				if ((!questions
						.get(current_question_index)
						.getOptions()
						.get(position)
						.getUserSelected()) &&
						(questions.get(current_question_index).getSelect() > 0)) {
					// if the user is allowed to select more than 1 item
					if (questions.get(current_question_index).getSelect() != 1) {

						// make sure they don't select more items than allowed
						int total_selected = 0;
						// Counts the current selections. For example, on question 5 (limit 3) with
						// three pictures already chosen, total_selected is 3, and 3 + 1 > 3
						// triggers the alert.
						for (int i = 0; i < questions
								.get(current_question_index)
								.getOptions()
								.size(); i++) {
							if (questions
									.get(current_question_index)
									.getOptions()
									.get(i)
									.getUserSelected()) {
								total_selected += 1;
							}
							Log.d(tag, "TOTAL SELECTED: " + total_selected);
						}
						if ((total_selected + 1) >
								questions.get(current_question_index).getSelect()) {

							showTooManySelected();
							// Returning here leaves every selection unchanged, so the user must
							// deselect an option before choosing another.
							return;
						}
					} else {
						// only one item may be selected

						// deselect all other items that are selected (radio-button-behaviour)
						for (int i = 0; i < questions
								.get(current_question_index)
								.getOptions()
								.size(); i++) {
							// For single-choice questions, every option is cleared in both the
							// adapter and the model. The toggle below then turns the tapped one
							// on, so a tap replaces the previous answer.
							catalog.setUserSelected(i, false);
							questions.get(current_question_index).getOptions().get(i).setUserSelected(false);
						}
					}
				}

				// toggle the clicked item
				boolean userSelected = questions.get(current_question_index).getOptions().get(position).getUserSelected();
				// The model and the adapter are toggled in step, and notifyDataSetChanged redraws
				// the list to match.
				questions.get(current_question_index).getOptions().get(position).setUserSelected(!userSelected);

				catalog.setUserSelected(position, !userSelected);
				catalog.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The alert is informational only. Its OK button does nothing beyond closing the dialog.
	 */
	private void showTooManySelected() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialog.setTitle("Alert");
		// Setting Dialog Message
		alertDialog
				.setMessage("You've selected too many items. Please deselect an item if you'd like to select another.");
		alertDialog.setPositiveButton(getResources().getString(R.string.okay),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_see_results) {
			// show results message
			showAndSendResults();
		}
	}

	/**
	 * The success flag is written in doInBackground on the worker thread and read in onPostExecute
	 * on the UI thread. AsyncTask orders those two calls.
	 */
	private class EmailAsync extends AsyncTask<String, String, String> {

		boolean success = false;

		@Override
		protected String doInBackground(String... params) {
			try {
				sendEmail();
				success = true;
			} catch (RuntimeException ex) {
				Log.e(tag, "Results email could not be sent", ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!success) {
				// Only a failure shows a toast. A successful send is silent.
				Toast.makeText(getApplicationContext(),
						"Your results could not be sent. Please try again later.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Builds a request packet for the emailing call, attaches the email data under "Param" and
	 * sends it with JSONClient. It reads myAccount, so an account must be loaded by the time the
	 * results are sent.
	 */
	private void sendEmail() {
		JSONObject packet = JSONClient.getPacket("Emails", "SendEmail");

		AccountItem account = getAccountItem();

		// The body names the patient and includes the account's phone and email, plus the same
		// score and band the user sees.
		EmailHelper e = new EmailHelper(0, myAccount, getEmailBody(
				myAccount.getName() + " " + myAccount.getLastName(), account.getPhone(), account.getEmail(), myAccount.getEmail()));

		try {
			e.setSubject("Invisalign Questionnaire Completed - " + myAccount.getFullName());
			packet.put("Param", e.getJSON());
			new JSONClient(getApplicationContext()).Com(packet);
		} catch (Exception e1) {
			e1.printStackTrace();
			// Rethrown unchecked so EmailAsync can catch it and tell the user the send failed.
			throw new RuntimeException(e1);
		}
	}

	/**
	 * For example, a score of 18 gives "<name> has taken the invisalign questionnaire and scored
	 * 18. This puts them in "most likely qualify" category." The patient line and the localized
	 * phone and email lines follow.
	 */
	private String getEmailBody(String name, String phone, String email, String patientEmail) {
		int score = calculateScore();
		String category = getScoreCategory(score);

		String message = name + "";
		message += " has taken the invisalign questionnaire and scored " + score + ". This puts them " +
				"in \"" + category + "\" category.\n\n";
		message += "Patient: " + myAccount.getFullName() + "\n";
		message += getResources().getString(R.string.phone_w_colon) + " ";
		message += phone + "\n";
		message += getResources().getString(R.string.email_w_colon) + " ";
		message += email;

		return message;
	}

	private AccountItem getAccountItem() {
		return myAccount;
	}

	/**
	 * Opens the client database only for this single read and closes it before returning.
	 */
	private ClientItem getClientItem() {
		ClientDB db = new ClientDB(this);
		db.open();

		ClientItem item = db.getClient();

		db.close();

		return item;
	}

	/**
	 * Option order inside each question matters, because taps are matched to options by list
	 * position. Each call builds new items with no selections. Some options carry an image
	 * address, presumably for the list adapter to show.
	 */
	public ArrayList<InvisalignQuestionItem> getQuestions() {
		ArrayList<InvisalignQuestionItem> questions = new ArrayList<InvisalignQuestionItem>();

		// question 1 - age
		InvisalignQuestionItem q = new InvisalignQuestionItem();
		q.setQuestion("What age category do you belong?");
		// A select value of 1 gives radio-button behaviour in the click handler. Values above 1
		// set a maximum count.
		q.setSelect(1);

		ArrayList<InvisalignOptionItem> opts = new ArrayList<InvisalignOptionItem>();
		InvisalignOptionItem opt;

		// All age options weigh 0, so this answer never changes the score.
		opt = new InvisalignOptionItem();
		opt.setText("13-15");
		opt.setWeight(0);
		opts.add(opt);

		opt = new InvisalignOptionItem();
		opt.setText("15-20");
		opt.setWeight(0);
		opts.add(opt);

		opt = new InvisalignOptionItem();
		opt.setText("20-30");
		opt.setWeight(0);
		opts.add(opt);

		opt = new InvisalignOptionItem();
		opt.setText("30-40");
		opt.setWeight(0);
		opts.add(opt);

		opt = new InvisalignOptionItem();
		opt.setText("40-60");
		opt.setWeight(0);
		opts.add(opt);

		opt = new InvisalignOptionItem();
		opt.setText("60+");
		opt.setWeight(0);
		opts.add(opt);

		q.setOptions(opts);

		questions.add(q);

		// question 2 - Primary Concern
		InvisalignQuestionItem q2 = new InvisalignQuestionItem();
		q2.setQuestion("Your primary concern is to (choose 1)");
		q2.setSelect(1);

		ArrayList<InvisalignOptionItem> opts2 = new ArrayList<InvisalignOptionItem>();
		InvisalignOptionItem opt2;

		opt2 = new InvisalignOptionItem();
		opt2.setText("Fix my open bite");
		opt2.setWeight(2);
		opts2.add(opt2);

		opt2 = new InvisalignOptionItem();
		opt2.setText("Fix my overbite");
		opt2.setWeight(0);
		opts2.add(opt2);

		opt2 = new InvisalignOptionItem();
		opt2.setText("Fix my underbite");
		opt2.setWeight(0);
		opts2.add(opt2);

		opt2 = new InvisalignOptionItem();
		opt2.setText("Fix my crossbite");
		opt2.setWeight(3);
		opts2.add(opt2);

		opt2 = new InvisalignOptionItem();
		opt2.setText("Fix Spacing");
		opt2.setWeight(3);
		opts2.add(opt2);

		opt2 = new InvisalignOptionItem();
		opt2.setText("Fix Crowding");
		opt2.setWeight(2);
		opts2.add(opt2);

		q2.setOptions(opts2);
		questions.add(q2);

		// question 3 - Classification
		InvisalignQuestionItem q3 = new InvisalignQuestionItem();
		q3.setQuestion("Have you even been told that you have class I, class II or class III bite?");
		q3.setSelect(1);

		ArrayList<InvisalignOptionItem> opts3 = new ArrayList<InvisalignOptionItem>();
		InvisalignOptionItem opt3;

		opt3 = new InvisalignOptionItem();
		opt3.setText("YES, Class I");
		opt3.setWeight(3);
		opts3.add(opt3);

		opt3 = new InvisalignOptionItem();
		opt3.setText("YES, Class II");
		opt3.setWeight(0);
		opts3.add(opt3);

		opt3 = new InvisalignOptionItem();
		opt3.setText("YES, Class III");
		opt3.setWeight(0);
		opts3.add(opt3);

		opt3 = new InvisalignOptionItem();
		opt3.setText("Don't Know");
		opt3.setWeight(0);
		opts3.add(opt3);

		q3.setOptions(opts3);
		questions.add(q3);

		// question 4 - jaw position
		InvisalignQuestionItem q4 = new InvisalignQuestionItem();
		q4.setQuestion("Is your lower jaw:");
		q4.setSelect(1);

		ArrayList<InvisalignOptionItem> opts4 = new ArrayList<InvisalignOptionItem>();
		InvisalignOptionItem opt4;

		opt4 = new InvisalignOptionItem();
		opt4.setText("Too much forward (or upper jaw is too far back)");
		opt4.setWeight(0);
		opt4.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "image3-28.png");
		opts4.add(opt4);

		opt4 = new InvisalignOptionItem();
		opt4.setText("Too much back (or upper jaw is too far forward)");
		opt4.setWeight(1);
		opt4.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "image4-31.png");
		opts4.add(opt4);

		opt4 = new InvisalignOptionItem();
		opt4.setText("You’re happy with the position of your jaw");
		opt4.setWeight(3);
		opts4.add(opt4);

		q4.setOptions(opts4);
		questions.add(q4);

		// question 5 - misalignment patterns
		InvisalignQuestionItem q5 = new InvisalignQuestionItem();
		q5.setQuestion("Are you those? Please choose up to 3 pictures on the left (before) " +
				"that resemble the pattern of misalignment that you have. Try to choose the closest patterns. " +
				"Don’t be afraid to make the wrong choice");
		// Up to three patterns may be chosen, and their weights add up. Choosing the two 3-weight
		// options and the crossbite option gives 8, the highest total for this question.
		q5.setSelect(3);

		ArrayList<InvisalignOptionItem> opts5 = new ArrayList<InvisalignOptionItem>();
		InvisalignOptionItem opt5;

		opt5 = new InvisalignOptionItem();
		opt5.setText("Butterfly (rotation of 2 front teeth resembling the wings of the butterfly)" +
				"\n" +
				"\tButterfly upper");
		opt5.setWeight(1);
		opt5.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "image5-33.png");
		opts5.add(opt5);

		opt5 = new InvisalignOptionItem();
		opt5.setText("Butterfly lower");
		opt5.setWeight(0);
		opt5.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "image6-35.png");
		opts5.add(opt5);

		opt5 = new InvisalignOptionItem();
		opt5.setText("Butterfly reverse(2 front teeth are rotated resembling " +
				"butterfly with the wing pointing down)");
		opt5.setWeight(1);
		opt5.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "image7-37.png");
		opts5.add(opt5);

		opt5 = new InvisalignOptionItem();
		opt5.setText("Single Wing Butterfly (only 1 tooth upper or lower is rotated as a " +
				"wing of the butterfly)");
		opt5.setWeight(0);
		opt5.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "composite-single-wing-butterfly.png");
		opts5.add(opt5);

		opt5 = new InvisalignOptionItem();
		opt5.setText("Bicuspid Plunge(premolar upper or lower positioned inwards)");
		opt5.setWeight(0);
		opt5.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "image10-43.png");
		opts5.add(opt5);

		opt5 = new InvisalignOptionItem();
		opt5.setText("Siamese Walk(2 front teeth behind and 2 lateral incisors overlapping 2 " +
				"front teeth)");
		opt5.setWeight(0);
		opt5.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "image12-48.png");
		opts5.add(opt5);

		opt5 = new InvisalignOptionItem();
		opt5.setText("Simple Overlap (incisors overlap on top of each other without " +
				"obvious pattern of rotations)");
		opt5.setWeight(1);
		opt5.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "image13-50.png");
		opts5.add(opt5);

		opt5 = new InvisalignOptionItem();
		opt5.setText("Canine Turn (canine upper or lower positioned too high " +
				"and/or rotated.");
		opt5.setWeight(0);
		opt5.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "composite-canine-turn.png");
		opts5.add(opt5);

		opt5 = new InvisalignOptionItem();
		opt5.setText("True Spacing (spacing between teeth, while teeth are generally small " +
				"and they are not sticking forward)");
		opt5.setWeight(0);
		opt5.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "image16-57.jpg");
		opts5.add(opt5);

		opt5 = new InvisalignOptionItem();
		opt5.setText("Pseudo Crowding/hidden spacing ( front teeth are positioned looking inwards)");
		opt5.setWeight(3);
		opt5.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "image18-62.png");
		opts5.add(opt5);

		opt5 = new InvisalignOptionItem();
		opt5.setText("Pseudo Spacing (spaces between the teeth while they are also sticking forward)");
		opt5.setWeight(3);
		opt5.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "image19-64.png");
		opts5.add(opt5);

		opt5 = new InvisalignOptionItem();
		opt5.setText("Crossbite (could be in the front or on the side)");
		opt5.setWeight(2);
		opt5.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "image20-66.png");
		opts5.add(opt5);

		opt5 = new InvisalignOptionItem();
		opt5.setText("Bicuspid Rotations");
		opt5.setWeight(0);
		opt5.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "image21-69.png");
		opts5.add(opt5);

		opt5 = new InvisalignOptionItem();
		opt5.setText("Molar Misalignment+siamees walk and bicuspid plunge");
		opt5.setWeight(1);
		opt5.setImage("http://admin.provider.example/app_extra_images/practice/invisalign-questions/" + "image22-71.png");
		opts5.add(opt5);

		q5.setOptions(opts5);
		questions.add(q5);

		// question 6 - baby teeth
		InvisalignQuestionItem q6 = new InvisalignQuestionItem();
		q6.setQuestion("I still have baby teeth");
		q6.setSelect(1);

		ArrayList<InvisalignOptionItem> opts6 = new ArrayList<InvisalignOptionItem>();
		InvisalignOptionItem opt6;

		opt6 = new InvisalignOptionItem();
		opt6.setText("Yes");
		opt6.setWeight(0);
		opts6.add(opt6);

		opt6 = new InvisalignOptionItem();
		opt6.setText("No");
		opt6.setWeight(1);
		opts6.add(opt6);

		opt6 = new InvisalignOptionItem();
		opt6.setText("Not Sure");
		opt6.setWeight(1);
		opts6.add(opt6);

		q6.setOptions(opts6);
		questions.add(q6);

		// question 7 - teeth that never came out
		InvisalignQuestionItem q7 = new InvisalignQuestionItem();
		q7.setQuestion("I have teeth that never came out  (wisdom teeth excluded)");
		q7.setSelect(1);

		ArrayList<InvisalignOptionItem> opts7 = new ArrayList<InvisalignOptionItem>();
		InvisalignOptionItem opt7;

		opt7 = new InvisalignOptionItem();
		opt7.setText("Yes");
		opt7.setWeight(0);
		opts7.add(opt7);

		opt7 = new InvisalignOptionItem();
		opt7.setText("No");
		opt7.setWeight(1);
		opts7.add(opt7);

		opt7 = new InvisalignOptionItem();
		opt7.setText("Not Sure");
		opt7.setWeight(1);
		opts7.add(opt7);

		q7.setOptions(opts7);
		questions.add(q7);

		// question 8 - Missing Teeth
		InvisalignQuestionItem q8 = new InvisalignQuestionItem();
		q8.setQuestion("I have missing teeth (wisdom teeth excluding)");
		q8.setSelect(1);

		ArrayList<InvisalignOptionItem> opts8 = new ArrayList<InvisalignOptionItem>();
		InvisalignOptionItem opt8;

		opt8 = new InvisalignOptionItem();
		opt8.setText("No");
		opt8.setWeight(3);
		opts8.add(opt8);

		opt8 = new InvisalignOptionItem();
		opt8.setText("Yes, 1-2");
		opt8.setWeight(2);
		opts8.add(opt8);

		opt8 = new InvisalignOptionItem();
		opt8.setText("Yes, 3-5");
		opt8.setWeight(1);
		opts8.add(opt8);

		opt8 = new InvisalignOptionItem();
		opt8.setText("Yes, 6+");
		opt8.setWeight(0);
		opts8.add(opt8);

		q8.setOptions(opts8);
		questions.add(q8);

		// question 9 - Situation
		InvisalignQuestionItem q9 = new InvisalignQuestionItem();
		q9.setQuestion("Which statements best describe your situation (Choose 2 options)");
		// Exactly two choices are asked for, but the click handler only enforces a maximum of two.
		q9.setSelect(2);

		ArrayList<InvisalignOptionItem> opts9 = new ArrayList<InvisalignOptionItem>();
		InvisalignOptionItem opt9;

		opt9 = new InvisalignOptionItem();
		opt9.setText("Changing my smile will change my life");
		opt9.setWeight(1);
		opts9.add(opt9);

		opt9 = new InvisalignOptionItem();
		opt9.setText("Will help me chew, clean and floss better");
		opt9.setWeight(2);
		opts9.add(opt9);

		opt9 = new InvisalignOptionItem();
		opt9.setText("I want an absolute perfect teeth");
		opt9.setWeight(0);
		opts9.add(opt9);

		opt9 = new InvisalignOptionItem();
		opt9.setText("I will be happy with improvement");
		opt9.setWeight(3);
		opts9.add(opt9);

		opt9 = new InvisalignOptionItem();
		opt9.setText("I want conservative treatment");
		opt9.setWeight(3);
		opts9.add(opt9);

		opt9 = new InvisalignOptionItem();
		opt9.setText("I don’t want to have a jaw surgery");
		opt9.setWeight(2);
		opts9.add(opt9);

		opt9 = new InvisalignOptionItem();
		opt9.setText("I don't want extractions");
		opt9.setWeight(1);
		opts9.add(opt9);

		opt9 = new InvisalignOptionItem();
		opt9.setText("Having inconspicuous appliance is important to me");
		opt9.setWeight(3);
		opts9.add(opt9);

		q9.setOptions(opts9);
		questions.add(q9);

		return questions;
	}

	/**
	 * Maps a score to the phrase used in the on-screen sentence and in the email: 0 to 5 is "may
	 * not qualify", 6 to 14 is "may be qualified", 15 and up is "most likely qualify". Every int
	 * falls into one band, so the empty default is never returned.
	 */
	private String getScoreCategory(int score) {
		String category = "";

		if (score <= 5) {
			category = "may not qualify";
		} else if (score <= 14) {
			category = "may be qualified";
		} else if (score > 14) {
			category = "most likely qualify";
		}

		return category;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener instance for the whole process. Once a URI has
		 * faded in, later loads of it appear without animation. The synchronized wrapper guards
		 * the list against concurrent loader callbacks.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed or empty load gives a null bitmap. In that case nothing is animated or
			// recorded, so the next successful load still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
