/*
 * Runs the rewards screen, which switches between a decision panel (scan a code or browse the
 * catalog) and a catalog list with a points total. onCreate resolves the account, either launches
 * MemberSelect (request 29) or starts a background points sync, builds the RewardHandler, starts
 * the catalog download and shows the decision panel. A scanned code comes back through
 * onActivityResult, is parsed into points and a promo id, and is sent by AwardPoints; on success
 * the local total grows and RewardSuccessActivity opens. Each AsyncTask builds a JSONClient packet
 * off the UI thread and touches views only in onPostExecute. The shouldShowDecisions flag and
 * onBackPressed together decide whether back returns to the decision panel or leaves.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotia.PRACTICE_NAME.adapters.RewardCatalogAdapter;
import com.obnotia.PRACTICE_NAME.configurations.AppHelper;
import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.JSONClient;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.RewardCatalogItem;
import com.obnotia.PRACTICE_NAME.items.RewardHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsActivity extends MainActivity implements View.OnClickListener {
	private static final String tag = "RewardsActivity";
	/**
	 * Intent extra key under which the clicked RewardCatalogItem is handed to
	 * RewardDetailsActivity.
	 */
	public static final String SERIALIZED_REWARD_CATALOG_ITEM = "SERIALIZED_REWARD_CATALOG_ITEM";
	
	private ListView lv;
	private RewardCatalogAdapter catalog;
	private RewardHandler rh ;
	/**
	 * Captured at construction so the inner tasks and listeners can reach the activity for toasts
	 * and intents.
	 */
	private Context ctx = this;
	/**
	 * True means the decision panel is hidden and should be shown next, both on creation and on
	 * the next back press; showDecisions() and hideDecisions() flip it.
	 */
	private boolean shouldShowDecisions = true;

	/**
	 * Durations in milliseconds: 700 per pulse half-cycle, 500 for show and quick fades, 1000 for
	 * fade-in and fade-out of whole panels.
	 */
	private static final int PULSE_ANIMATION_SPEED = 700;
	private static final int HIDE_ANIMATION_SPEED = 500;
	private static final int SHOW_ANIMATION_SPEED = 1000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set ahead of super.onCreate; the findViewById lookups below expect the views of
		// reward_activity.
		setLayoutResource(R.layout.reward_activity);
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("actionbar_title_key");
		setActionBarTitle(title);

		// get account Data
		refreshAccount(getIntent().getIntExtra("accountID", 0));

		// With selectMember set, the points sync waits until MemberSelect returns an account under
		// request code 29; otherwise it starts at once for the account from the intent.
		if (getIntent().getBooleanExtra("selectMember", false)) {
			Intent memberSelect = new Intent(RewardsActivity.this, MemberSelect.class);
			if (null != myAccount) memberSelect.putExtra("accountID", myAccount.getID());
			memberSelect.putExtra("showRewardPoints", true);
			startActivityForResult(memberSelect, 29);
		} else {
			new RewardPointsCheckAsync().execute();
		}

		// Runs before any background task finishes, so the first total shown is the locally stored
		// one; RewardPointsCheckAsync refreshes it later.
		accountDependentStuff();

		lv = (ListView) findViewById(R.id.lv_rewards_catalog);

		populateList();
		setClickables();

		// The flag starts true, so a fresh screen opens on the decision panel.
		if (shouldShowDecisions) showDecisions();
	}

	private void accountDependentStuff() {
		rh = new RewardHandler(this);
		rh.setAccount(myAccount.getEmail());

		updateTotalPointsIndicator();
	}
	
	/**
	 * Showing the panel sets the flag false, so a back press from here leaves the screen.
	 */
	private void showDecisions () {
		showDecisions(true);
		shouldShowDecisions = false;
	}
	/**
	 * Hiding the panel reveals the catalog and sets the flag true, so back returns to the panel.
	 */
	private void hideDecisions () {
		showDecisions(false);
		shouldShowDecisions = true;		
	}
	
	/**
	 * The decision panel and the rewards layout are mutually exclusive: yes=true shows the panel
	 * and hides rl_rewards, false does the reverse.
	 */
	private void showDecisions (boolean yes) {
		LinearLayout decisions = (LinearLayout) findViewById(R.id.ll_reward_decisions);
		if (yes) {
			decisions.setVisibility(View.VISIBLE);
		} else { 
			decisions.setVisibility(View.GONE);
		}

		RelativeLayout rewards = (RelativeLayout) findViewById(R.id.rl_rewards);
		if (yes) {
			rewards.setVisibility(View.GONE);
		} else {
			rewards.setVisibility(View.VISIBLE);
		}

		// The two choice labels only take clicks while the panel is visible; both route to onClick
		// below.
		TextView scan = (TextView) findViewById(R.id.tv_dec_scan);
		scan.setClickable(yes);

		TextView catalog = (TextView) findViewById(R.id.tv_dec_catalog);
		catalog.setClickable(yes);

		scan.setOnClickListener(this);
		catalog.setOnClickListener(this);
	}

	/**
	 * Label text is the reward_total_indicator string, a space, then rh.getPoints(); rh must
	 * already be set, which accountDependentStuff does in onCreate before onResume calls this.
	 */
	private void updateTotalPointsIndicator () {
		TextView points = (TextView) findViewById(R.id.tv_reward_points);
		points.setText(getResources().getString(R.string.reward_total_indicator) + " " + rh.getPoints());
	}
	
	/**
	 * The adapter starts on an empty list; rows appear only after FetchCatalog adds them and calls
	 * notifyDataSetChanged.
	 */
	private void populateList () {
		ArrayList<RewardCatalogItem> catalogItems = new ArrayList<RewardCatalogItem>();
		
		catalog = new RewardCatalogAdapter(ctx, R.layout.reward_catalog_list_item, catalogItems);
		lv.setAdapter(catalog);
		
		// A tapped row opens RewardDetailsActivity with the item's title for the action bar, the
		// item itself, and the account ID when an account is loaded.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(tag, "item clicked: " + position);
				Intent details = new Intent(getApplicationContext(), RewardDetailsActivity.class);
				details.putExtra("actionbar_title_key", catalog.getItem(position).getTitle());
				details.putExtra(SERIALIZED_REWARD_CATALOG_ITEM, catalog.getItem(position));
				// get account Data
				if (myAccount != null) {
					details.putExtra("accountID", myAccount.getID());
				}
				startActivity(details);
			}
		});

		FetchCatalog catalogThread = new FetchCatalog();
		// Without a connection no request is made, the list stays empty and an error dialog is
		// shown instead.
		if (Util.hasNetorkConnection()) {
			catalogThread.execute("");
		} else {
			showNoNetworkError();
		}
	}
	
	private void showNoNetworkError() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getResources().getString(R.string.error_title));
		b.setMessage(getResources().getString(R.string.ERROR_NETWORK));
		b.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { }
		});
		AlertDialog alert = b.create();
		alert.show();
	}

	// placeholder catalog entries for testing without the web service
	private ArrayList<RewardCatalogItem> getDumbyData (){
		ArrayList<RewardCatalogItem> catalogItems = new ArrayList<RewardCatalogItem>();

		for (int i = 0; i < 10; i++) {
			RewardCatalogItem item = new RewardCatalogItem().
					setTitle("Title " +i).
					setImageUrl("http://images.example/gallery/sample-item.png").
					setDescription("description " + i);
			// Points grow by five per entry: i=0 gives 5 and i=9 gives 50.
			catalogItems.add(item.setPoints((i+1) * 5));
		}
		
		return catalogItems;
	}
	
	/**
	 * The ZXing result returns through the last branch of onActivityResult, where
	 * IntentIntegrator.parseActivityResult recognises it.
	 */
	private void scan () {
		new IntentIntegrator(this).initiateScan();
	}

	/**
	 * Posts a notification that opens the home class from AppHelper, with a synthetic back stack
	 * built from that class's parents.
	 */
	private void testNotification() {
		String title = "Aligner Timer Finished";
		String body = "You have finished all of your aligners!";

		Context ctx = ObnoTiaApplication.getAppContext();

		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(ObnoTiaApplication.getAppContext())
		        .setSmallIcon(R.drawable.ic_stat_timer)
		        .setColor(ObnoTiaApplication.getAppContext().
		        		getResources().getColor(R.color.notification_bg))
		        .setContentTitle(title)
		        .setContentText(body);
		Intent alarmIntent = new Intent(ObnoTiaApplication.getAppContext(),
				new AppHelper().getHomeClass());
		
		// The stack builder object will contain an artificial back stack for the
		// started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your application to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ObnoTiaApplication.getAppContext());
		
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(new AppHelper().getHomeClass());
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(alarmIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
		// replaces its extras.
		PendingIntent pendingAlarmIntent = stackBuilder.getPendingIntent(0,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingAlarmIntent);
		
		
		// Sets an ID for the notification
		int mNotificationId = 91;
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr =
		        (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(mNotificationId, mBuilder.build());
	}
	
	/**
	 * The account name label appears only when an account is loaded and the inherited accounts
	 * count is above one.
	 */
	private void showWhichAccount() {
		if (myAccount != null && accounts > 1) {
			TextView tv = (TextView) findViewById(R.id.tv_which_account);
			tv.setText(myAccount.getName());
			tv.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// MemberSelect returns the chosen account ID as the result code itself.
		if (requestCode == 29) {
			// Any code of zero or more is looked up as an account ID; -1 and below finish the
			// screen, and -1 is also the platform's RESULT_OK value.
			if (resultCode > -1) {
				AccountDB adb = new AccountDB(getApplicationContext());
				adb.open();
				myAccount = adb.getAccount(resultCode);
				adb.close();
				showWhichAccount();
				// Rebuilds rh for the newly chosen account before the sync, so the refreshed total
				// belongs to that account.
				accountDependentStuff();
				new RewardPointsCheckAsync().execute();
			} else { // effectively, a cancel
				finish();
			}
		} else if (resultCode == App.FINISH_RESULT) { // set activity result to 55
			setResult(App.FINISH_RESULT);
			finish();
		} else if (requestCode == App.MAIN_MENU_CODE) {
			if (resultCode == App.MAIN_MENU_RESULT) {
				this.setResult(App.MAIN_MENU_RESULT);
				finish();
			}
		} else {
			// Remaining results go to the ZXing parser, which returns null for requests it did not
			// start.
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if (result != null) {
				if (resultCode == RESULT_OK) {
					String contents = result.getContents();
					Log.d(tag, "onActivityResult " + resultCode);
					Log.d(tag, "contents: " + contents);

					// the scanned code carries both the points and the promo id
					Map<String,String> data = parsePointsFromContents(contents);
					
					// -1 marks a value that could not be read: a missing key makes data.get return
					// null and parseInt throw, which is caught. If points parse but promo_id
					// fails, the award is still sent with promoId -1; only a missing points value
					// ends in the scan_error toast.
					int points = -1;
					int promoId = -1;
					
					if (data != null) {
						try {
							points = Integer.parseInt(data.get("points"));
							promoId = Integer.parseInt(data.get("promo_id"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					
					if (points != -1) {
						AwardPoints ap = new AwardPoints();
						ap.execute(points, promoId);
					} else {
						Toast.makeText(ctx, ctx.getResources().getString(R.string.scan_error), Toast.LENGTH_LONG).show();
					}

				}
			}
		}
	}
	
	/**
	 * Returns a key-to-value map in scan order, or null when anything throws, for example on null
	 * input.
	 */
	private Map<String,String> parsePointsFromContents (String data){
		try {
			Log.d(tag, "data: ");
			
			// check if it's the query string
			if (data.contains("?")) {
				// Only the text after the first '?' is kept, so "abc?points:10,promo_id:3" becomes
				// "points:10,promo_id:3" and then maps points to "10" and promo_id to "3".
				data = data.substring(data.indexOf("?")+1);
				Log.d(tag, "data 2: ");
			}
			
			Map<String,String> ret = new LinkedHashMap<String,String>();
			// Pairs are split on ',' and then ':'; a later duplicate key overwrites the earlier
			// value.
			String[] spl = data.split(",");
			for (String s : spl) {
				String[] parts = s.split(":");
				// A pair with no value, such as "points" or "points:", maps to ""; anything after
				// a second ':' is dropped, so "a:b:c" maps a to "b".
				ret.put(parts[0], parts.length == 1 ? "" : parts[1]);
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The earned points go to RewardSuccessActivity as the points_earned extra, with a cross-fade
	 * transition.
	 */
	private void showSuccess (int points) {
		Intent rewardSuccessActivity = new Intent(ctx, RewardSuccessActivity.class);
		rewardSuccessActivity.putExtra("points_earned", points);
		startActivity(rewardSuccessActivity);
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * Starts the endless pulse on the earned-points text, fades the gained panel in over 1000 ms
	 * and quick-fades the success view in.
	 */
	private void showSuccessPointsEarned () {
		RelativeLayout rlPointsGained = (RelativeLayout) findViewById(R.id.rl_reward_points_gained);
		TextView pointsEarned = (TextView) findViewById(R.id.tv_reward_points_gained);
		
		pointsEarned.startAnimation(getPulseAnim(pointsEarned, false));
		rlPointsGained.setVisibility(View.VISIBLE);
		rlPointsGained.startAnimation(getFadeIn(SHOW_ANIMATION_SPEED));
		
		RelativeLayout rlSuccessView = (RelativeLayout) findViewById(R.id.rl_reward_points_success);
		rlSuccessView.startAnimation(getQuickFade(true));

	}
	
	/**
	 * No fill-after is set, so once the fade ends the view draws at its own alpha again.
	 */
	private AnimationSet getFadeIn(int speed) {
		AnimationSet fadeIn = new AnimationSet(true);
		
		AlphaAnimation animFadeIn = new AlphaAnimation(0.0f, 1.0f);
		animFadeIn.setDuration(speed);
		
		fadeIn.addAnimation(animFadeIn);
		
		return fadeIn;
	}
	
	
	/**
	 * The points-gained panel vanishes at once, while the success view and the outer panel fade
	 * out.
	 */
	private void hideSuccessScreen () {
		RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.rl_reward_scan_success);
		RelativeLayout rlPointsGained = (RelativeLayout) findViewById(R.id.rl_reward_points_gained);
		
		rlPointsGained.setVisibility(View.INVISIBLE);

		RelativeLayout rlSuccessView = (RelativeLayout) findViewById(R.id.rl_reward_points_success);
		rlSuccessView.startAnimation(getQuickFade(false));

		rlMain.startAnimation(getFadeOutAnim(rlMain));
	}
	
	/**
	 * Fades in over 500 ms with an accelerating curve and keeps the final state; the listener
	 * makes the view visible and clickable as the animation starts, so the fade can be seen.
	 */
	private AnimationSet getShowAnim (final View v) {
		AnimationSet animShow = new AnimationSet(true);
		
		ScaleAnimation anim1 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		anim1.setDuration(HIDE_ANIMATION_SPEED);
		
		AlphaAnimation animFadeIn = new AlphaAnimation(0.0f, 1.0f);
		animFadeIn.setDuration(HIDE_ANIMATION_SPEED);
		
		// after the anim, we need to keep it where it is
		animShow.setFillAfter(true);
		animShow.setInterpolator(new AccelerateInterpolator());

		animShow.addAnimation(animFadeIn);

		animShow.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationEnd(Animation animation) {/* nothing to do here */}
			@Override public void onAnimationRepeat(Animation animation) {/* nothing to do here */}
			
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
				v.setClickable(true);
			}
		});
		
		return animShow;
	}

	/**
	 * fadeIn=true runs alpha 0 to 1 and false runs 1 to 0, over 500 ms; fill-after keeps the end
	 * alpha, but visibility and clickability stay as they were.
	 */
	private AnimationSet getQuickFade (boolean fadeIn) {
		AnimationSet fade = new AnimationSet(true);

		float startValue = 0.0f;
		float endValue = 1.0f;
		
		if (fadeIn == false) {
			startValue = 1.0f;
			endValue = 0.0f;
		}
		
		Animation anim1 = new AlphaAnimation(startValue, endValue);
		anim1.setDuration(HIDE_ANIMATION_SPEED);

		// after the anim, we need to keep it where it is
		fade.setFillAfter(true);
		fade.setInterpolator(new AccelerateInterpolator());
		fade.addAnimation(anim1);

		fade.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationRepeat(Animation animation) {/* nothing to do here */}
			@Override public void onAnimationEnd(Animation animation) {/* nothing to do here */}
			@Override public void onAnimationStart(Animation animation) { /* nothing to do here */}
		});

		return fade;
	}


	/**
	 * The view turns invisible and unclickable as soon as the 1000 ms fade starts, and fill-after
	 * holds alpha at 0.
	 */
	private AnimationSet getFadeOutAnim (final View v) {
		AnimationSet animHide = new AnimationSet(true);

		Animation anim1 = new AlphaAnimation(1.0f, 0f);
		anim1.setDuration(SHOW_ANIMATION_SPEED);

		// after the anim, we need to keep it where it is
		animHide.setFillAfter(true);
		animHide.setInterpolator(new AccelerateInterpolator());
		animHide.addAnimation(anim1);

		animHide.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationEnd(Animation animation) {/* nothing to do here */}
			@Override public void onAnimationRepeat(Animation animation) {/* nothing to do here */}

			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.INVISIBLE);
				v.setClickable(false);
			}
		});

		return animHide;
	}
	
	// pulse keeps restarting itself in the opposite direction until the view's animation is replaced
	private AnimationSet getPulseAnim (final View v, final boolean reverse) {
		// reverse=false grows the view from 1.0 to 1.2 about its centre over 700 ms, and
		// reverse=true shrinks it back.
		AnimationSet pulse = new AnimationSet(true);
		
		float startScale = 1.0f;
		float endScale = 1.2f;
		
		if (reverse) {
			startScale = 1.2f;
			endScale = 1.0f;
		}
		
		Animation anim1 = new ScaleAnimation(startScale, endScale, startScale, endScale, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		anim1.setDuration(PULSE_ANIMATION_SPEED);

		// after the anim, we need to keep it where it is
		pulse.setFillAfter(true);
		pulse.setInterpolator(new AccelerateInterpolator());
		pulse.addAnimation(anim1);

		pulse.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationRepeat(Animation animation) {/* nothing to do here */}
			// Each end starts a fresh set in the other direction: 1.0 to 1.2, then 1.2 to 1.0, and
			// so on.
			@Override public void onAnimationEnd(Animation animation) { 
				v.startAnimation(getPulseAnim(v, !reverse));
			}

			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
				v.setClickable(true);
				
			}
		});

		return pulse;
	}
	
	private void setClickables() {
		
	}
	
	/**
	 * The catalog label swaps the panel for the list, the scan label opens the scanner, and the
	 * success panel is dismissed with its fade-out.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_dec_catalog :
				hideDecisions();
				break;
			case R.id.tv_dec_scan :
				scan();
				break;
			case R.id.rl_reward_scan_success :
				hideSuccessScreen();
			break;
			default: break;
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rewards, menu);
		return true;
	}

	
	/**
	 * The action-bar scan item reaches the same scanner; other items go to the parent.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_scan) {
			scan();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Refreshes the total on every return to the screen, such as after RewardSuccessActivity or
	 * the details screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateTotalPointsIndicator();
	}
	
	
	
	/**
	 * Read from worker threads by the background tasks, so myAccount must be loaded before they
	 * start.
	 */
	private AccountItem getUserAccount() {
		return myAccount;
	}
	
	/**
	 * Requests the catalog for the account's practice key and client ID, then fills the adapter on
	 * the UI thread.
	 */
	private class FetchCatalog extends AsyncTask<String, String, String> {
		private boolean successful = true;
		private String errorMessage = "";
		private JSONObject response;

		/**
		 * successful starts true and stays true if IsSuccess can't be read, so an unreadable reply
		 * shows no toast; the response is kept for onPostExecute.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			String practiceKey = getUserAccount().key;
			JSONObject cmd = JSONClient.getPacket("Rewards", "getCatalog");
			JSONObject param = new JSONObject();
			try {
				param.put("practice_key",practiceKey);
				param.put("client_id",Util.getClient().getClientID());
				cmd.put("Param",param);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			JSONObject jo = new JSONClient(getApplicationContext()).Com(cmd);
			response = jo;
			try {
				successful = jo.getBoolean("IsSuccess");
				if (!successful) errorMessage = jo.getString("Message");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
		
		@Override
		protected void onPostExecute (String results) {
			updateTotalPointsIndicator();
			
			// A failure toast appears only when the server sent a non-empty Message.
			if (!successful && !errorMessage.equals("")) {
				Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
			}
			parseCatalogResults(response);
			catalog.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reads the Data array and appends one item per entry. catalog_id is optional, but a missing
	 * title, description, img_url or points stops the loop, keeping the items already added; a
	 * null reply adds none.
	 */
	private void parseCatalogResults(JSONObject jo) {
		try {
			JSONArray data = jo.getJSONArray("Data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject adr = data.getJSONObject(i);
				RewardCatalogItem item = new RewardCatalogItem();
				try {
					item.setCatalogId(adr.getInt("catalog_id"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				item.setTitle(adr.getString("title"));
				item.setDescription(adr.getString("description"));
				item.setImageUrl(adr.getString("img_url"));
				item.setPoints(adr.getInt("points"));
				catalog.add(item);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shown when a points award fails with a message containing "48".
	 */
	private void showTooSoonAlert(){
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getResources().getString(R.string.error_title));
		b.setMessage(getResources().getString(R.string.reward_too_soon_message));
		b.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { }
		});
		AlertDialog alert = b.create();
		alert.show();		
	}
	
	/**
	 * Takes points and promo ID in that order, sends them with the account email, and on success
	 * adds the points locally.
	 */
	private class AwardPoints extends AsyncTask<Integer, String, String> {
		private boolean successful = true;
		private String errorMessage = "";

		private int points = 0;
		private String message = "";

		@Override
		protected String doInBackground(Integer... arg0) {
			points = arg0[0];
			int promoId = arg0[1];
			
			JSONObject cmd = JSONClient.getPacket("Rewards", "awardPoints");
			JSONObject param = new JSONObject();
			try {
				String userEmail = getUserAccount().getEmail();
				param.put("points", points);
				param.put("userEmail", userEmail);
				param.put("promo_id", promoId);
				cmd.put("Param",param);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			JSONObject jo = new JSONClient(getApplicationContext()).Com(cmd);
			// Reset to false before reading, so an unreadable reply counts as a failure. IsSuccess
			// is read before Message, so a missing Message does not undo a success.
			successful = false;
			try {
				successful = jo.getBoolean("IsSuccess");
				message = jo.getString("Message");
				if (!successful) {
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		/**
		 * On failure a message containing "48" gets the too-soon dialog and any other message a
		 * toast; on success the points are added, the label refreshed and the success screen
		 * opened.
		 */
		@Override
		protected void onPostExecute (String results) {
			if (!successful) {
				if (null != message) {
					if (message.contains("48")) {
						showTooSoonAlert();
					} else {
						Toast.makeText(ctx, getResources().getString(R.string.reward_scan_unsuccessful), Toast.LENGTH_LONG).show();
					}
				}
			} else {
				rh.addPoints(points);
				updateTotalPointsIndicator();
				showSuccess(points);
			}
		}
	}
	
	/**
	 * Sends the account's email, practice key, client ID, name and phone and stores the balance
	 * the server returns.
	 */
	private class RewardPointsCheckAsync extends AsyncTask<String, String, String> {
		boolean success = false;
		
		@Override
		protected String doInBackground(String... arg0) {
			JSONObject cmd = JSONClient.getPacket("Rewards", "getPoints");
			JSONObject param = new JSONObject();
			
			try {
				param.put("email",myAccount.getEmail());
				param.put("practice_key",myAccount.getKey());
				param.put("client_id",Util.getClient().getClientID());
				param.put("first_name", myAccount.getFirstName());
				param.put("last_name", myAccount.getLastName());
				param.put("phone", myAccount.getPhone());
				cmd.put("Param",param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			JSONObject r = new JSONClient(getApplicationContext()).Com(cmd);
			Log.d(tag, "results:  " + r.toString());
			
			try {
				success = r.getBoolean("IsSuccess");
				if (success) {
					Log.d(tag, "reward check is success");
					// Data holds the balance as an integer; a negative value is ignored and leaves
					// the stored total unchanged.
					int points = r.getInt("Data");
					Log.d("Referral Service", "balance: " + points);

					// Written through a separate RewardHandler on the application context for the
					// same email; onPostExecute then refreshes the label from the field rh.
					RewardHandler rh = new RewardHandler(ObnoTiaApplication.getAppContext());
					if (points >= 0) {
						rh.setAccount(myAccount.getEmail());
						rh.setPoints(points);
					}
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute (String results) {
			updateTotalPointsIndicator();
		}
	}

	/**
	 * While the catalog is visible, back returns to the decision panel; from the panel, back
	 * leaves as usual.
	 */
	@Override
	public void onBackPressed () {
		if (shouldShowDecisions) {
			showDecisions();
		} else {
			super.onBackPressed();
		}
	}
}
