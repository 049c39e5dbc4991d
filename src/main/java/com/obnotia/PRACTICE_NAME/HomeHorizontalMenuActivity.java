/*
 * Builds the app's home menu from menu items stored in the database, places one inflated view per
 * item under a contact or care section, and opens a matching screen when an item is tapped.
 * refresh reloads client, account and settings data, works out which modules have no content, and
 * asks MenuDB for menu items without them; when the client's home ext value is not empty it also
 * rebuilds the views. refresh runs on create, on every resume, after any screen launched with
 * MAIN_MENU_CODE returns, and on each "PushNotificationItem" broadcast received while the activity
 * is resumed. Taps reach onClick, which maps the view ID back to an item value through
 * menu_id_map, filled as the views are built, and dispatches to one module method; most modules
 * build their Intent through getIntentWithAccountInfo. onCreate can also start an account update
 * or an aligner screen from incoming extras, and it reschedules the recall reminder from a private
 * file.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.AlignerDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.ContactDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.MenuDB;
import com.obnotia.PRACTICE_NAME.data.NameFilter;
import com.obnotia.PRACTICE_NAME.data.PainDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.AlignerItem;
import com.obnotia.PRACTICE_NAME.items.ChoiceList;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.ContactItem;
import com.obnotia.PRACTICE_NAME.items.LocationItem;
import com.obnotia.PRACTICE_NAME.items.MenuItem;
import com.obnotia.PRACTICE_NAME.items.MenuItemCollection;
import com.obnotia.PRACTICE_NAME.items.MySerializableIntent;
import com.obnotia.PRACTICE_NAME.items.RewardHandler;
import com.obnotia.PRACTICE_NAME.items.SpecialItem;
import com.obnotia.PRACTICE_NAME.items.VersionItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity itself is the click listener for every menu item view and for the my-account
 * layout, so onClick has to tell these apart by view ID.
 */
public class HomeHorizontalMenuActivity extends MainActivity implements OnClickListener{
	
	private LinearLayout pushHolder;
	
	/**
	 * Both lists are reloaded by refresh with the same exclusion list; appMenuOrtho is the one
	 * that setupMenu builds views from and that getMenuItem and toMenuOrtho index into.
	 */
	private ArrayList<MenuItem> appMenu;
	private ArrayList<MenuItemCollection> appMenuOrtho;
	private boolean refreshNotifications = true;
	private int logoFlag = 0;
	/**
	 * Starts at -2 and is only carried through saved instance state here, so a recreated activity
	 * gets back the value it had.
	 */
	private int currentMenuID = -2;

	public static final String tag = "HomeHorizontalMenuActivity";
	/**
	 * Static, so it is shared by every instance for as long as the class stays loaded; the
	 * specials screen is sent doUpdate=true only while this is still false, and each path that
	 * opens specials sets it to true.
	 */
	public static boolean specialsUpdated;
	/**
	 * Set true once any screen started with MAIN_MENU_CODE returns; onCreate skips launching
	 * AccountProcessing while it is true, and it survives recreation through the saved instance
	 * state.
	 */
	public boolean didUpdate = false;
	/**
	 * Recomputed on each refresh from a stored setting; the pain center opens EmergencyTeeth when
	 * true and EmergencySelectType when false.
	 */
	public boolean includeTeeth = true;
	/**
	 * Static and set to the client's name on each refresh.
	 */
	public static String currentPath = "";
	private VersionItem lastLocalUpdate;
	private ClientItem clientInfo;
	private AccountItem account;
	private BroadcastReceiver pushReceiver;
	
	/**
	 * Used wherever a Context is needed for inflating views and reading resources and app
	 * directories.
	 */
	private Context ctx = this;
	
	/**
	 * Extra key whose value is a string resource ID that the opened screen is given as its title.
	 */
	public final static String ActionBarTitleKey = "actionbar_title_key";
	
	// Menu properties
	private final int CATEGORY_NONE 	= -1; 
	private final int CATEGORY_CONTACT 	= 1;
	private final int CATEGORY_CARE 	= 2;
	/**
	 * Maps each menu item view's ID (its menu ID) to the item's value string so onClick can
	 * dispatch; entries are only added, so an ID keeps its latest value across refreshes.
	 */
	private HashMap<Integer, String> menu_id_map = new HashMap<Integer, String>();
	
	// Stores the selected location on the account and re-runs the account update
	public AdapterView.OnItemClickListener selectLocationListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped row is read from the location list's adapter as a Pair, and its second
			// element (a String) becomes the field that follows the phone in the AccountItem
			// constructor.
			Pair location = (Pair) ((ListView) findViewById(R.id.location_list)).getAdapter().getItem(position);
			
			AccountDB adb = new AccountDB(getApplicationContext());
			adb.open();
			AccountItem acct = adb.getAccount();
			// Every other field is copied from the stored account, so updateAccount changes only
			// that one value.
			AccountItem updated = new AccountItem(acct.getID(), acct.getName(), acct.getEmail(), acct.getPhone(),
					((String) location.second).toString(), acct.getAgreement(), acct.getLocationSelected(),
					acct.getAgeType(), acct.getLocationID(), acct.getFirstName(), acct.getLastName(),
					acct.getDeviceToken(), acct.getExternalID(), acct.getPushQuickfill(),
					acct.getPushSpecials());
			adb.updateAccount(updated);
			adb.close();
			
			Log.d(tag, "Doing Update");
			// AccountProcessing is started with MAIN_MENU_CODE, so when it returns
			// onActivityResult marks the update done and rebuilds the menu with the new account
			// data.
			Intent intent = new Intent();
			intent.setClassName(getApplicationContext().getPackageName(), AccountProcessing.class.getName());
			startActivityForResult(intent, App.MAIN_MENU_CODE);
		}
	};
	
	public HomeHorizontalMenuActivity() {
		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	
	@Override
	protected void onPause(){
		// Pairs with the registration in onResume; it needs pushReceiver to have been set by a
		// preceding onResume, which the platform lifecycle guarantees.
		unregisterReceiver(pushReceiver);  // unregister Push Notification receiver
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		IntentFilter filter = new IntentFilter();
		 filter.addAction("PushNotificationItem");  // Refresh the menu whenever a push notification arrives
		 // A fresh receiver is created and registered on every resume and unregistered in onPause,
		 // so incoming push broadcasts trigger a refresh only while this screen is in the
		 // foreground.
		 pushReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) {
			refresh();		
			}
		};
		
		registerReceiver(pushReceiver, filter);
		// Refreshing on every resume picks up data changed by any screen opened from this menu.
		refresh();
			
		// Runs after the menu is built, so the reward screen opens on top of an up-to-date menu.
		showRewardSuccessIfNecessary();
		
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		
		// Save dynamic variables
		savedInstanceState.putInt("currentMenuID", currentMenuID);
		// didUpdate is saved so that onCreate, after recreation, does not start a second account
		// update.
		savedInstanceState.putBoolean("didUpdate", didUpdate);
		savedInstanceState.putBoolean("includeTeeth", includeTeeth);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);

		// Reload account and client data
		includeTeeth = savedInstanceState.getBoolean("includeTeeth");
		AccountDB adb = new AccountDB(this);
		adb.open();
		this.account = adb.getAccount();
		adb.close();
		ClientDB cdb = new ClientDB(this);
		cdb.open();
		this.clientInfo = cdb.getClient();
		cdb.close();
		
		// Restore dynamic variables
		currentMenuID = savedInstanceState.getInt("currentMenuID");
		didUpdate = savedInstanceState.getBoolean("didUpdate");
	}
	
	/**
	 * Reloads every value the menu depends on, then rebuilds the menu views; callers include
	 * onCreate, onResume, onActivityResult, the push receiver and the push delete listener.
	 */
	public void refresh()// get all the necessary data from databases for the menu
	{
		// Gets All Necessary Data from databases
		ClientDB cdb_left = new ClientDB(this);
		
		cdb_left.open();
		clientInfo = cdb_left.getClient();
		cdb_left.close();
		// currentPath is overwritten on each refresh, so it always follows the stored client's
		// name.
		currentPath = clientInfo.name;
		
		AccountDB adb_left = new AccountDB(this);
		
		adb_left.open();
		account = adb_left.getAccount();
		adb_left.close();
		
		InfoDB idb_left = new InfoDB(this);
		idb_left.open();
		
		// Only the text "1" turns the teeth screen on; any other stored value sends the pain
		// center to the type selection screen.
		includeTeeth = getContent(R.string.KEY_EMERGENCY_TEETH_INCLUDE, R.string.EMERGENCY_TEETH_INCLUDE).equals("1");
		// Integer.parseInt throws NumberFormatException when the stored text is not a whole
		// number, and that would abort the refresh.
		int sendValue = Integer.parseInt(getContent(R.string.KEY_EMERGENCY_SEND_VALUE, R.string.EMERGENCY_SEND_VALUE));
		
		int docCount = idb_left.countSpecials("doctor");
		int socCount = idb_left.countSpecials("social");
		int treCount = idb_left.countTreatmentDescriptions();
		Log.d(tag, "total services: " + treCount);
		
		// Each module without content adds its menu value here so MenuDB leaves those items out;
		// for example, with a send value of 0 and no doctor specials the list is ["pain_center",
		// "doctors"] and both items disappear from the menu.
		ArrayList<String> missing = new ArrayList<String>();
		
		if (sendValue == 0)
			missing.add("pain_center");
		if (docCount == 0)
			missing.add("doctors");
		if (socCount == 0)
			missing.add("social");
		if (treCount == 0)
			missing.add("services");
		
		// InfoDB stays open across the getContent calls and the three counts, and is closed only
		// after the last count.
		idb_left.close();
		
		MenuDB mdb = new MenuDB(this);
		mdb.open();
		appMenu = mdb.getMenuItemsWithOptions(missing);
		appMenuOrtho = mdb.getOrthoMenuItemsWithOptions(missing);
		mdb.close();
		
		// Load logo
		setupLogo();

		Resources r = getResources(); // Instantiate Resources object
		
		// Everything below, including the view rebuild, runs only when the client's home ext value
		// is not empty; with an empty value the menu views keep whatever they showed before.
		if(!clientInfo.getHomeExt().equals("")) // only works if home.ext is in the database
		{
	
			Log.d(tag, "getHomeExt not blank: " + clientInfo.getHomeExt());	
			// These dp and px conversions feed only the log lines below and do not affect the
			// layout.
			float valueInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, r.getDisplayMetrics());
			float valueInPixels2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, r.getDisplayMetrics());
			Log.d(tag, "DP to pixels: 370dp=" + valueInPixels + " 96=" + valueInPixels2);
			
			int valueInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 800, getResources().getDisplayMetrics());
			int valueInDp2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 100, getResources().getDisplayMetrics());

			Log.d(tag, "valueInPixels: " + valueInPixels);
			Log.d(tag, "valueInDP: " + valueInDp);
			Log.d(tag, "valueInDp2: " + valueInDp2);
			
			// The same title and fullscreen window settings are applied in onCreate; they are
			// repeated on each refresh that reaches this branch.
			getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, R.layout.main);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			WindowManager w = ((WindowManager) this.getApplicationContext().getSystemService(WINDOW_SERVICE));
			Display d = w.getDefaultDisplay();
			int screenWidth = d.getWidth();
			int screenHeight = d.getHeight();
			Log.d(tag, "Screen Width: " + screenWidth + " Screen Height: " + screenHeight);
	
			// The cutoff is exactly five days before now, in milliseconds; a refresh at noon on
			// one day removes push and quick fill entries older than noon five days earlier.
			Calendar cal = Calendar.getInstance();
	    	cal.setTime(new Date());
	    	cal.add(Calendar.DAY_OF_YEAR, -5);
	    	Date sDate = cal.getTime();
	    	long sendDate = sDate.getTime();
	
	    	// Setup date objects for logging
	    	SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date resultdate3 = new Date(sendDate);
			String FiveDate = date_format.format(resultdate3);
			
			Log.d(tag, "FiveDate: " + FiveDate );
			
			InfoDB idb2 = new InfoDB(this);
			
			idb2.open();
			// Old entries are deleted before the push list is read, so the size logged below
			// counts only entries within the five-day window.
			idb2.deleteOldPush(sendDate);
			idb2.deleteOldQuickfill(sendDate);
			ArrayList Notification = idb2.getPushMessages();  // get the push message item list
			idb2.close();
			
			Log.d(tag, "Notification Size: " + Notification.size());
			
			Log.d(tag, "appMenuOrtho size: " + appMenuOrtho.size());
			// Built from appMenuOrtho, which was loaded above with the missing modules already
			// excluded.
			setupMenu(appMenuOrtho);     // setup click listeners
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Both calls come before super.onCreate; the platform requires requestWindowFeature to run
        // before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.setLayoutResource(R.layout.main_redesign);
        
		super.onCreate(savedInstanceState);
		
		// Set to none to check for load of logo from file later
		doLogo = false;
		   	 
	   	// getSupportActionBar is assumed non-null here; the bar is hidden because this screen has
	   	// its own logo header.
	   	getSupportActionBar().hide();  // Hide the action bar at the top
		
	
	    // Defaults to false, and doUpdate below defaults to its negation, so a launch marked as
	    // setup skips the account update unless shouldUpdateData explicitly asks for it.
	    boolean isSetup = getIntent().getBooleanExtra("isSetup", false);
		   
		LinearLayout ll = (LinearLayout)this.findViewById(R.id.ll_my_account);
		// The my-account layout uses this activity as its listener; onClick recognises it by
		// R.id.ll_my_account once the view ID is not a menu ID.
		ll.setOnClickListener(this);
		   
		
		// Gets All Necessary Data from databases
		ClientDB cdb_left = new ClientDB(this);
		
		AccountDB adb_left = new AccountDB(this);
		
		adb_left.open();
		account = adb_left.getAccount();
		adb_left.close();
		
		cdb_left.open();
		clientInfo = cdb_left.getClient();
		cdb_left.close();
		
		InfoDB idb_left = new InfoDB(this);
		
		idb_left.open();
		// Both settings are reset to 0 on every creation of this screen.
		idb_left.setSetting("finished", 0);
		idb_left.setSetting("processing", 0);
		idb_left.close();
		
        getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, R.layout.main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
             
        WindowManager w = ((WindowManager) this.getApplicationContext().getSystemService(WINDOW_SERVICE));
        Display d = w.getDefaultDisplay();
		int screenWidth = d.getWidth();
		int screenHeight = d.getHeight();
		Log.d(tag, "Screen Width: " + screenWidth + " Screen Height: " + screenHeight);
        
        // Set up front, so whoever started this activity for a result receives FINISH_RESULT
        // unless a later setResult changes it.
        setResult(App.FINISH_RESULT);
        
        setupLogo();
		
		boolean doUpdate = getIntent().getBooleanExtra("shouldUpdateData", !isSetup);
	    
	    //check if we got here with a key
	    if (getIntent().hasExtra("toIntent")){
	    	String toIntent = getIntent().getStringExtra("toIntent");
	        String dataID = getIntent().getDataString();
	        int alignerCurrent = Integer.valueOf(dataID.split("-")[0]);   // Splits the aligner ID from the string. 
	        
	        AlignerDB ldb = new AlignerDB(this);
			ldb.open();
			AlignerItem current = ldb.selectAlignerWithID(alignerCurrent);
			ldb.close();
	        
			
	        if (current != null)
	        {
	        	Log.d(tag, "to intent: " + toIntent);
	        	// AlignerChange opens only while another aligner remains: current 5 of 10 gives 6
	        	// <= 10 and opens AlignerChange, while current 10 of 10 gives 11 > 10 and falls
	        	// through to AlignerFinish, as does any other toIntent value.
	        	if (toIntent.equals("AlignerChange") && current.currentAligner+1 <= current.totalAligners)
	        	{
	        		Intent i = new Intent();
	        		i.setClassName(AlignerChange.class.getPackage().getName(), AlignerChange.class.getName());
	        		i.putExtra("alignerCurrent", alignerCurrent);
	    			i.putExtra("accountID", account.getID());
	        		startActivityForResult(i, App.MAIN_MENU_CODE);
	        	}
	        	else
	        	{
		        	Intent i = new Intent();
		    		i.setClassName(AlignerFinish.class.getPackage().getName(), AlignerFinish.class.getName());
		    		i.putExtra("alignerCurrent", alignerCurrent);
		    		i.putExtra("accountID", account.getID());
		    		startActivityForResult(i, App.MAIN_MENU_CODE);
	        	}
	    		// The account update is skipped because an aligner screen is already opening on
	    		// top of the menu.
	    		doUpdate = false;
	        }
	    }
	    
	    // The saved flag is read here because onRestoreInstanceState runs only after onCreate, too
	    // late for the update decision below.
	    if (savedInstanceState != null)
	    {
	    	if (savedInstanceState.containsKey("didUpdate"))
				didUpdate = savedInstanceState.getBoolean("didUpdate");
	    }
		
		Log.d(tag, "didUpdate: " + didUpdate);
	    // The update starts only when this launch asks for it and no MAIN_MENU_CODE result has
	    // arrived yet; its result triggers onActivityResult, which sets didUpdate and refreshes.
	    if (doUpdate && !didUpdate){
		    Intent intent = new Intent(this, AccountProcessing.class);
		    intent.putExtra("accountID", account.getID());
		    // The client ID extra is added only when a client row was loaded; the account ID is
		    // always sent.
		    if (clientInfo != null)
		    {
		    	intent.putExtra("clientID", clientInfo.getClientID());
		    }
		    
		    startActivityForResult(intent, App.MAIN_MENU_CODE);
	    }
	    
		// The menu is built right away from local data, without waiting for the account update to
		// finish.
		refresh();
		
		// set up the recall reminder timer from the stored reminder file
		File dir = getDir("reminder", Activity.MODE_PRIVATE);
		File file = new File(dir.getAbsolutePath() + "/reminders.txt");
		
		// On first run the file is written with the code "4" and the current time, and the same
		// pair is passed to setReminderTimer, so the file and the scheduled timer start out in
		// agreement.
		if(!file.exists()){
			try {
				Calendar c = Calendar.getInstance();
				long now = System.currentTimeMillis();
				c.setTimeInMillis(now);
				
				file.createNewFile();
				FileWriter fstream = new FileWriter(file);
				BufferedWriter out = new BufferedWriter(fstream);
				out.write("4," + String.valueOf(c.getTimeInMillis()));
			    out.close();
			    
			    AccountEdit.setReminderTimer(getApplicationContext(), "4", String.valueOf(c.getTimeInMillis()));
				Log.d(tag, "Reminder Set");
				
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		else{
			//Read text from file
			File update = new File(dir.getAbsolutePath() + "/reminders.txt");

		    try {
		        BufferedReader br = new BufferedReader(new FileReader(update));
		        String line;

		        // Every line is applied in order: a first field of "0" cancels the reminder and
		        // any other value schedules it with both fields, so with several lines the last
		        // one decides the final state.
		        while ((line = br.readLine()) != null) {
		            String[] send = line.split(",");		
		            if(send[0].equals("0")){
		            	Log.d(tag, "onCancel Recall Reminder: " + line);
		            	AccountEdit.cancelReminderTimer(getApplicationContext());
		            }
		            else{
			    		Log.d(tag, "onSave Recall Reminder: " + line);
			    		AccountEdit.setReminderTimer(getApplicationContext(), send[0], send[1]);
						Log.d(tag, "Reminder Set");
		            }
		        }
		        br.close();
		    }
		    catch (IOException e) {
		        e.printStackTrace();
		    }

		}
	}
	

    /**
     * Clears the target layouts, then adds one view per item of every collection, in list order,
     * to the layout its category chooses.
     */
    private void setupMenu(ArrayList<MenuItemCollection> menu)
    {
    	LinearLayout mainLay = null;

    	// The package matching PACKAGE_MY_DDS uses one main layout; every other package uses the
    	// separate contact and care sections.
    	if(getApplicationContext().getPackageName().equalsIgnoreCase(getResources().getString(R.string.PACKAGE_MY_DDS))){
        	mainLay = (LinearLayout) findViewById(R.id.main_menu_layout);
        	mainLay.removeAllViews();
    	}
    	else{
    		((LinearLayout) findViewById(R.id.menu_contact)).removeAllViews();
    		((LinearLayout) findViewById(R.id.menu_care)).removeAllViews();
    	}
    	
    	for (int mC = 0; mC < menu.size(); mC++)
    	{
    		for (int n = 0; n < menu.get(mC).getItems().size(); n++)
    		{
    			int category = getMenuCategoryForItem((MenuItem) menu.get(mC).getItems().get(n));
    			// Uncategorized items go to the most recently used layout
    			switch(category) {
	    			case CATEGORY_CONTACT:
	    				mainLay = ((LinearLayout) findViewById(R.id.menu_contact));
	    				break;
	    				
	    			case CATEGORY_CARE:
	    				mainLay = ((LinearLayout) findViewById(R.id.menu_care));
	    				break;
    			}
    			
    			// In the two-section case mainLay starts as null, so uncategorised items that come
    			// before the first categorised one are not shown; for the order map, contact,
    			// hours, map is left out and hours joins the contact section.
    			if (mainLay != null) {
    				// getMenuItemLayout also records the item in menu_id_map, which is what makes
    				// the new view clickable.
    				View v = getMenuItemLayout((MenuItem) menu.get(mC).getItems().get(n));
    				mainLay.addView(v);
    			}
    		}
    	}
    }
    
    /**
     * Returns the section for an item from its value string; values in neither list, such as "map"
     * or "hours", give CATEGORY_NONE.
     */
    private int getMenuCategoryForItem(MenuItem item) {
    	
    	// Set Dedicated layouts for menu categories
    	ArrayList<String> cat_contact	= new ArrayList<String>();
    	ArrayList<String> cat_care  	= new ArrayList<String>();
    	
    	String[] cat_c = {			
    			"refer",
    			"contact",
    			"website",
    			"social",
    			"specials",
    	};
    	
    	String[] cat_h = {
    			"planner",
    			"services",
    			"aligner",
    			"photo",
    			"education",
    			"request_apt",
    			"pain_center",

    	};
    	
    	cat_contact.addAll(Arrays.asList(cat_c));
    	cat_care.addAll(Arrays.asList(cat_h));
    	
    	int category = CATEGORY_NONE;
    	
    	String itemString = item.getValue();
    	Log.d(tag, "Menu Item Value: " + itemString);
    	Log.d(tag, "Menu Item ID: " + item.getMenuID());
    	
    	// The contact list is checked first; the two lists share no value, so the order of the
    	// checks never changes the result.
    	if (cat_contact.contains(itemString)) {
    		category = CATEGORY_CONTACT;
    	}
    	else {
    		if (cat_care.contains(itemString)) {
    			category = CATEGORY_CARE;
    		}
    	}
    	
    	return category;
    }
    
    /**
     * When rewards are enabled it shows the points indicator with the current total and opens the
     * rewards screen on tap, but only for an account that has accepted the agreement.
     */
    private void setupRewards()
    {
    	RewardHandler rewardHandler = new RewardHandler(this);
    	
    	if (rewardHandler.isEnabled())
    	{
    		RelativeLayout indicator = (RelativeLayout) findViewById(R.id.rl_rewards_home);
    		indicator.setVisibility(View.VISIBLE);
    		
    		TextView points = (TextView) findViewById(R.id.tv_reward_points_home);
    		points.setText(rewardHandler.getPoints() + "");
    		
    		LinearLayout rewardsIndicator = (LinearLayout) findViewById(R.id.ll_rewards_home);
    		
    		rewardsIndicator.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.d("", "rewards indicator clicked");
					
					ClientDB cdb = new ClientDB(getApplicationContext());
					cdb.open();
					ClientItem client = cdb.getClient();
					cdb.close();
					
					AccountDB db = new AccountDB(getApplicationContext());
					
					db.open();
					AccountItem tmpAcc = db.getAccount();
					db.count();
					db.close();
					
					boolean agree = tmpAcc.getAgreement();
					
					if(!agree)
					{
						String warningContentPre = getContent(R.string.KEY_WARNING_NO_ACCOUNT, R.string.WARNING_NO_ACCOUNT);
						// The stored warning text carries a "{dentist_name}" placeholder that is
						// replaced with the client's display name.
						String warningContent = warningContentPre.replace("{dentist_name}", client.getDisplayName());
						
						showAlert(warningContent);
					}
					else
					{
						Intent rewardsIntent = new Intent();
						rewardsIntent.setClassName(getApplicationContext().getPackageName(), RewardsActivity.class.getName());
						startActivity(rewardsIntent);
					}
				}
    		});
    	}
    }
    
    /**
     * Opens the reward success screen with a fixed 100 points and the fade transition.
     */
    private void showSuccessScreen()
    {
        Intent intent = new Intent(ctx, RewardSuccessActivity.class);
        intent.putExtra("points_earned", 100);
        startActivity(intent);
        
        fadeIntoActivity();
    }
    
    /**
     * Updates only the points text; the indicator's visibility and click handling come from
     * setupRewards.
     */
    private void refreshRewardsIndicator()
    {
    	RewardHandler rewardHandler = new RewardHandler(this);
    	
    	if (rewardHandler.isEnabled())
    	{
    		TextView points = (TextView) findViewById(R.id.tv_reward_points_home);
    		points.setText(rewardHandler.getPoints() + "");
    	}
    }
    
    /**
     * Shows the signup award screen once: the flag is cleared before the points are checked, so
     * even with zero points the screen will not be offered again; the method returns true on every
     * path.
     */
    private boolean showRewardSuccessIfNecessary()
    {
    	RewardHandler rewardHandler = new RewardHandler(this);
    	
    	if (rewardHandler.getShowSignupAward())
    	{
    		rewardHandler.setShowSignupAward(false);
    		
    		int pointsEarned = rewardHandler.getPoints();
    		
    		if (pointsEarned > 0)
    		{
		    	// getIntentWithAccountInfo adds the main account ID and, when there are several
		    	// accounts, the selectMember flag.
		    	Intent rewardIntent = getIntentWithAccountInfo(RewardSuccessActivity.class);
		    	rewardIntent.putExtra("points_earned", pointsEarned);
		    	rewardIntent.putExtra("title", getResources().getString(R.string.welcome_points_title));
		    	rewardIntent.putExtra("subtitle", getResources().getString(R.string.welcome_points_subtitle));
		    	
		        startActivity(rewardIntent);
		        
		        // Called right after startActivity so the fade replaces the default transition.
		        fadeIntoActivity();
    		}
    	}
    	
    	return true;
    }
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		
		// Any result from a MAIN_MENU_CODE screen, whatever its result code, counts as a completed
		// update and rebuilds the menu.
		if(requestCode == App.MAIN_MENU_CODE)
		{	
			didUpdate = true;
			
			Log.d(tag, "didUpdate:" + didUpdate);
			refresh();
		}
		else if (requestCode == App.SELECT_LOCATION_CODE && resultCode > 0)  // Get getLocation. resultCode == locationID
		{
			ClientDB cdb = new ClientDB(this);
			cdb.open();
			LocationItem location = cdb.getLocation(resultCode); // gets the locationID in database
    		cdb.close();
			
			// Name, address, city, state and zip are each URL-encoded and joined with "+" into a
			// geo search query at zoom level 15, which a maps app opens through ACTION_VIEW.
			String map = "geo:0,0?q=" + Uri.encode(location.getName()) + "+" + Uri.encode(location.getAddress()) + "+" + Uri.encode(location.getCity()) + "+" + Uri.encode(location.getState()) + "+" + Uri.encode(location.getZip()) + "&z=15";
    		Uri uri = Uri.parse(map);
    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    		startActivity(intent);
		}
	
	}
	
	/**
	 * Fills the icon and label of a quick access tile found by view IDs: a downloaded image is
	 * used first, then a bundled drawable named after the item and client type, then one named
	 * after the item alone.
	 */
	public void quickAccessImages(int IDnumber, MenuItem item, int tvItem, int tvQuickname)
    {
		File folderM = getApplicationContext().getDir("menu", Activity.MODE_PRIVATE);
		String strTitle = item.getValue();

		// Link items are told apart by menu ID, so their image files are looked up as
		// "links_<menuID>".
		if (strTitle.equals("links"))
		{
			strTitle = strTitle + "_" + item.getMenuID();
			Log.d(tag, "ListFileName1: " + strTitle);
		}
		
	    Log.d(tag, "ListFileName2: " + strTitle);
		File[] imageArrayM = folderM.listFiles(new NameFilter(strTitle));    // Searches folder and makes an File array of images
		
		ImageView ivIconM = (ImageView)findViewById(tvItem);
		
		Log.d(tag, "FilesLength: " + imageArrayM.length);
		if (imageArrayM.length > 0)    // Check to see if the array is greater than 0
		{
			// The first matching file from the private "menu" directory is used; which file comes
			// first depends on listFiles.
			Drawable drblAbsolute = new BitmapDrawable(getApplicationContext().getResources(),imageArrayM[0].getAbsolutePath());   // Gets the drawable from the absolute path in the file
			
			Log.d(tag, "drblAbsolute: " + imageArrayM[0].getAbsolutePath());
			
			ivIconM.setImageDrawable(drblAbsolute);   // Sets the image from the downloaded file
		}
		else // this image uses the default image for a type ID if the image is not downloaded in the database
		{
			// Type 1 is used when no client is loaded.
			int typeID = 1;
			
			if (clientInfo != null) {
				typeID = clientInfo.getTypeID();
			}
			
			// getIdentifier returns 0 when no drawable has that name; this lookup and the one
			// below use strTitle, so a link item looks for names starting with "links_<menuID>".
			int defaultRid = getApplicationContext().getResources()
                    .getIdentifier(strTitle, "drawable", getApplicationContext().getPackageName());
			
			int typeRid = getApplicationContext().getResources()
                    .getIdentifier(strTitle+"_" + typeID, "drawable", getApplicationContext().getPackageName());

			// A type-specific drawable such as "contact_3" for client type 3 wins over the plain
			// "contact".
			if (typeRid > 0) {
				Log.d(tag, "typeRid:" + typeRid);
				ivIconM.setImageResource(typeRid);
			}
			else {
				Log.d(tag, "defaultRid:" + defaultRid);	
				ivIconM.setImageResource(defaultRid);

			}
		}
		
		TextView tvNameM = (TextView)findViewById(tvQuickname);
		// An empty quick title falls back to the item's full name.
		if(item.getQuickTitle().equals("")){
			tvNameM.setText(item.getName());
		}
		else{
			tvNameM.setText(item.getQuickTitle());
		}
	}
	
	
	/**
	 * getLogo comes from the parent class; this only puts its drawable into the logo view.
	 */
	public void setupLogo()
	{	
		ImageView logoV = (ImageView)findViewById(R.id.logo);   // set as image logo
		logoV.setImageDrawable(getLogo());
	}
	
	/**
	 * Opens a screen for a menu item by building a class name from a simple name string; for
	 * example, "planner" sets intentString to "Treatments" and the intent targets
	 * "<package>.Treatments".
	 */
	public void toMenu(MenuItem item){
		
		String currentPackage = getApplicationContext().getPackageName();
		

		ClientDB cdb = new ClientDB(getApplicationContext());
		cdb.open();
		ClientItem client = cdb.getClient();
		cdb.close();
		
		AccountDB db = new AccountDB(getApplicationContext());
		
		db.open();
		AccountItem tmpAcc = db.getAccount();
		int accountCount = db.count();
		db.close();
		
		boolean agree = tmpAcc.getAgreement();
		Log.d(tag, "agree: " + agree);
		
		// The three style strings are joined into one CSS block, used only for the hours page.
		String webStyle = this.getString(R.string.WEB_HEADING)
			+ getString(R.string.WEB_SUBHEADING)
			+ getString(R.string.WEB_CONTENT);

		String intentString = "";
		int alignerCurrent = 0;
		int alignerNext = 0;
		boolean allignerDoChange = false;
		Intent tmt;
		
  	   	String map;
  	   	Uri uri;
		
		if(item.getValue().equals("map"))
		{
  	   		ClientDB cdb_left = new ClientDB(getApplicationContext());
			
  	   		cdb_left.open();
  	   		ArrayList<LocationItem> locations = cdb_left.getLocations();
  	 		cdb_left.close();
  	 		
  	 		Log.d(tag, "locations: " + locations.size());
  			// With zero or one stored location the map opens directly; zero uses the client's own
  			// address and one uses that location's, while several open SelectLocation.
  			if(locations.size() <= 1)
  			{
  				String company = clientInfo.getCompanyName();
  	  			String address = clientInfo.getAddress();
  	  			String city = clientInfo.getCity();
  	  			String state = clientInfo.getState();
  	  			String zip = clientInfo.getZip();
  	  			
  	  			if (locations.size() == 1)
  	  			{
  	  				company = locations.get(0).getName();
  	  				address = locations.get(0).getAddress();
  	  				city = locations.get(0).getCity();
  	  				state = locations.get(0).getState();
  	  				zip = locations.get(0).getZip();
  	  			}
  				
	  			map = "geo:0,0?q=" + Uri.encode(company) + "+" + Uri.encode(address) + "+" + Uri.encode(city) + "+" + Uri.encode(state) + "+" + Uri.encode(zip) + "&z=15";
	    		uri = Uri.parse(map);
	    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    		startActivity(intent);
  			}
  			else
  			{
	  	    	Intent tmp = new Intent();
				tmp.setClassName(getApplicationContext().getPackageName(), SelectLocation.class.getName());
				tmp.putExtra("titleDisplay", getApplicationContext().getString(R.string.SELECT_DIRECTION_TITLE));
				startActivityForResult(tmp, App.SELECT_LOCATION_CODE);
  			}
		}
		else if(item.getValue().equals("website"))
		{
			// Both null and empty website values show the alert instead of opening a browser.
			if(clientInfo.getWebsite() != null && !clientInfo.getWebsite().equals("")){
	    		uri = Uri.parse(clientInfo.getWebsite());
	    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    		startActivity(intent);
			}
			else{
				showAlert("Could not open website.");
			}
		}
		else
		{
			tmt = new Intent();
		
			// The warning is prepared for every item in this branch, even for those that never
			// show it.
			String warningContentPre = getContent(R.string.KEY_WARNING_NO_ACCOUNT, R.string.WARNING_NO_ACCOUNT);
			String warningContent = warningContentPre.replace("{dentist_name}", client.getDisplayName());
			String[] choiceTitles;
			String[] choiceIntents;
			
			
			if(item.getValue().equals("pain_center"))
			{
				PainDB pdb = new PainDB(getApplicationContext());
				pdb.open();
				pdb.clearTeeth();
				pdb.close();
				
				Log.d(tag, "include teeth: " + includeTeeth);
				if(includeTeeth)
				{
					intentString = "EmergencyTeeth";
				}
				else
				{
					intentString = "EmergencySelectType";
				}
			}
			else if(item.getValue().equals("request_apt"))
			{		
		    	// Without an accepted agreement intentString stays empty, so after the alert no
		    	// screen is started.
		    	if(!agree)
		    	{
		    		showAlert(warningContent);
		    	}
		    	else
		    	{
		    		intentString = "ChoiceScreen";
		    	}
			}
			else if(item.getValue().equals("awards"))
			{
		   		if(!agree)
			    {
			    		showAlert(warningContent);
			    }
			    else
			    {
			    		intentString = "RewardsActivity";
			    }
			}  
			else if(item.getValue().equals("planner"))
			{
		    	// create intent for treatment planner
		   		intentString = "Treatments";
			}  
			else if(item.getValue().equals("my_account"))
			{			
				intentString = "AccountEdit";
			}
			else if(item.getValue().equals("contact"))
			{
		    		ContactDB cdb_left = new ContactDB(getApplicationContext());
					
			   		cdb_left.open();
			   		ArrayList<ContactItem> contacts = cdb_left.getContacts();
			 		cdb_left.close();
			 		
			 		Log.d(tag, "locations: " + contacts.size());
			  
			 		
					// Several contacts go to the contact list screen, started later with the
					// shared account extras; a single contact gets a page built here.
					if (contacts.size() > 1)
					{
			    		intentString = "Contact";
					}
					else if(contacts.size() <= 1)
					{
			    		ContactItem contact = contacts.get(0);
			    		
			    		File folderM = getApplicationContext().getDir("contacts", Activity.MODE_PRIVATE);
			    		// A contact's image file is found by the prefix "contact_mo_" plus its
			    		// contact ID in the private "contacts" directory.
			    		File[] imageArrayM = folderM.listFiles(new NameFilter("contact_mo_" + contact.getContactID()));
			    		Log.d(tag, "files: " + imageArrayM.length);
			    		String imageDiv = "";
			    		
			    		if(imageArrayM.length > 0){
			    			// The image is linked by file path, so the page shows it only when it
			    			// is rendered from local files.
			    			imageDiv = "<div class='imageHolder'><img src='file://" + imageArrayM[0].getPath() + "' /></div>";
			    		}
			    		
			    		String html = "<html>"
							+ "<head>"
							+ "<title>Smile Companion</title>"
			    			+ "<style>body{font-size:16px;font-family:Arial;color:#000000;padding:10px;line-height:22px;} h3{padding-bottom:5px;margin-bottom:0px;color:#1462b5;} .imageHolder{display:block;width:290px;text-align:center;} img{max-width:290px;max-height:200px;} div{font-weight:bold;font-size:14px;}</style>"
							+ "<body>"
			    			+ imageDiv
							+ "<h3>" + contact.getName() + "</h3>"
							+ "<div>" + contact.getTitle() + "</div>"
							+ "<div>" + contact.getEmail() + "</div>"
							+ "<div>" + contact.getPhone() + "</div>"
			    			+ "<p></p>"
			    			+ contact.getContent()
			    			+ "<br><br><br><br><br>"
							+ "</body></html>";
			    		
			    		tmt = new Intent();
						tmt.setClassName(getApplicationContext().getPackageName(), WebContent.class.getName());
						
						tmt.putExtra("leftTitle", getResources().getString(R.string.call));
						tmt.putExtra("leftAction", Intent.ACTION_DIAL);
						tmt.putExtra("leftContent", "tel:" + contact.getPhone());
						
						tmt.putExtra("rightTitle", getResources().getString(R.string.email));
						tmt.putExtra("rightAction", SendEmail.class.getName());
						tmt.putExtra("contentID", contact.getContactID());
						
						tmt.putExtra("htmlContent", html);
						// The single-contact page is started here and intentString stays empty, so
						// the shared launch code below does not start a second screen.
						startActivityForResult(tmt, App.MAIN_MENU_CODE);
					}
		  
			}
			else if(item.getValue().equals("refer"))
			{	
		    	if(!agree)
		    	{
		    		showAlert(warningContent);
		    	}
		    	else
		    	{
		    		intentString = "ChoiceScreen";
		    	}
			}
			else if(item.getValue().equals("aligner"))
			{
				AlignerDB ldb = new AlignerDB(this);
				ldb.open();
				ArrayList<AlignerItem> aligners = ldb.selectAllAligners();
				ldb.close();

				if(aligners.size() > 0){
					boolean hasFinished = false;
					for(int m = 0; m < aligners.size(); m++){
						// An empty string from alignerIsValid marks a usable aligner; only those
						// whose change time (stored in seconds, hence the factor 1000) has passed
						// are counted.
						if(AlignerSettings.alignerIsValid(aligners.get(m)).equals("")){
							Calendar c = Calendar.getInstance();
							c.setTimeInMillis(aligners.get(m).nextChange * 1000L);
							if(Calendar.getInstance().compareTo(c) > 0){
								// The first due aligner becomes alignerCurrent and the second
								// alignerNext; with due aligners 3 and 7 the values are 3 and 7,
								// and any further due ones are ignored.
								if(alignerCurrent == 0)
									alignerCurrent = aligners.get(m).alignerID;
								else if(alignerNext == 0)
									alignerNext = aligners.get(m).alignerID;
								// Any due aligner already at its last step marks the set as
								// finished, which picks AlignerFinish over AlignerChange.
								if(aligners.get(m).currentAligner + 1 > aligners.get(m).totalAligners)
									hasFinished = true;
							}
						}
					}

					// No due aligner opens the aligner list; no stored aligner at all opens the
					// start screen.
					if(alignerCurrent == 0){
						intentString = "AlignerList";
					}
					else if(!hasFinished){
						intentString = "AlignerChange";
						allignerDoChange = true;
					}
					else{
						intentString = "AlignerFinish";
					}
				}
				else
					intentString = "AlignerStart";		
			}
			else if(item.getValue().equals("facebook"))
			{
	    		intentString = "FacebookStart";
			}
			else if(item.getValue().equals("specials"))
			{
		    	intentString = "SpecialList";
			}
			else if(item.getValue().equals("hours"))
			{
	    		intentString = "WebContent";
			}
			else if(item.getValue().equals("services"))
			{
		   		intentString = "Services";
			} 
			else if(item.getValue().equals("feedback"))
			{		
		    	// A feedback item with no content of its own opens FeedbackBegin; one with content
		    	// opens LinkContent.
		    	if(item.getContent().equals(""))
				{
		    		intentString = "FeedbackBegin";
				}
				else
				{
					intentString = "LinkContent";
				}
			}
			else if(item.getValue().equals("doctors"))
			{		
				intentString = "SpecialList";
			}
			else if(item.getValue().equals("education"))
			{
				intentString = "SpecialList";
			}
			else if(item.getValue().equals("social"))
			{
				intentString = "SpecialList";
			}
			else if(item.getValue().equals("links"))
			{
				// A links item without content opens the list of links; one with content shows
				// that content first.
				if(item.getContent().equals(""))
				{
					intentString = "SpecialList";
				}
				else
				{
					intentString = "LinkContent";
				}
			}
			else if(item.getValue().equals("payment"))
			{
				intentString = "BillPayStart";
			}
			else if(item.getValue().equals("photo"))
			{		
		    	intentString = "TakePhoto";
			} 
			else if(item.getValue().equals("family"))
			{		
				if(!agree)
			    {
			    		showAlert(warningContent);
			    }
			    else
			    {
					intentString = "AccountSelect";
			    }	
			}
			
			// Every path that named a screen shares this launch: the class is
			// "<package>.<intentString>" and the account ID is always attached.
			if(!intentString.equals(""))
			{
				String cname = currentPackage + "." +  intentString;
				tmt.setClassName(currentPackage, cname);
				tmt.putExtra("accountID", tmpAcc.getID());
			
				// With more than one account the opened screen is told to let the user pick a
				// family member.
				if(accountCount > 1)
					tmt.putExtra("selectMember", true);
				
				if (item.getValue().equals("hours"))
				{
					String htmlContent =  "<html>"
						+ "<head>"
						+ "<style>" + webStyle + "</style>"
						+ "</head>"
						+ "<body>";
					
					String hoursCont = client.getHours();
					// A blank hours value is replaced by a fixed availability message.
					if(hoursCont.equals(""))
						hoursCont = "Please contact us for availability.";
					tmt.putExtra("htmlContent", htmlContent + hoursCont + "<br><br><br><br></body></html>");
					tmt.putExtra("leftAction", Intent.ACTION_DIAL);
					
					// The call button's title and number are set only for a non-empty support
					// phone; otherwise leftContent is empty.
					if(client.getSupportPhone() == null)
					{
						tmt.putExtra("leftContent", "");
					}
					else if(client.getSupportPhone().equals(""))
					{
						tmt.putExtra("leftContent", "");
					}
					else
					{
						tmt.putExtra("leftTitle", getResources().getString(R.string.call_our_office));
						tmt.putExtra("leftContent", "tel:" + client.getSupportPhone());
					}
				}
				else if (item.getValue().equals("refer"))
				{       
			          //get the titles for the choice screen
			            Resources res = getResources();
			            choiceTitles = new String[]{res.getString(R.string.select_from_contacts),
			                    res.getString(R.string.enter_contact_manually)};
			            // The choice screen here receives simple class names as strings;
			            // moduleReferSelected sends a ChoiceList of classes under the same key.
			            choiceIntents = new String[]{"ReferralFind", "ReferralEdit"};
			            //send the choice screen particulars
			            tmt.putExtra("trackPage", "Refer");       
			            tmt.putExtra(ActionBarTitleKey, R.string.title_refer);
			            
			            tmt.putExtra("choiceTitles", choiceTitles);
			            tmt.putExtra("choiceIntents", choiceIntents);
			            tmt.putExtra("choiceHeader", res.getString(R.string.how_would_you_like_to_choose_contact_to_refer));
				}	
				else if (item.getValue().equals("request_apt"))
				{       
			          //get the titles for the choice screen
			            Resources res = getResources();
			            
			            choiceTitles = new String[]{res.getString(R.string.request_next_available),
			                    res.getString(R.string.request_to_fit_schedule)};
			            choiceIntents = new String[]{"RequestAptTreatment", "RequestAptSchedule"};
			            
			            //send the choice screen particulars
			            tmt.putExtra("trackPage", "RequestApt");
			            tmt.putExtra(ActionBarTitleKey, R.string.title_request_appointment);
			           
			            tmt.putExtra("choiceTitles", choiceTitles);
			            tmt.putExtra("choiceIntents", choiceIntents);
			            tmt.putExtra("choiceHeader", res.getString(R.string.how_would_you_like_to_request_appointment));
			            //select the correct account
			            tmt.putExtra("shouldSelectAccount", true);
				}
				else if (item.getValue().equals("photo"))
				{
					tmt.putExtra("isEmergency", false);
					tmt.putExtra("takePictureTitle", getContent(R.string.KEY_PHOTO_CONSULT_CONTENT, R.string.PHOTO_CONSULT_CONTENT));
			    	tmt.putExtra("nextIntent", "EmergencyComments");
				}
				else if (item.getValue().equals("doctors"))
				{		
					InfoDB doctorDB = new InfoDB(this);
					doctorDB.open();
					ArrayList<SpecialItem> doctors = doctorDB.getSpecials("doctor", true);
					doctorDB.close();

					tmt.putExtra(ActionBarTitleKey, R.string.title_doctors);
					Log.d(tag, "doctors: " + doctors.size());
					// Several doctors open the doctor list ordered by priority; exactly one
					// switches the target to WebContent with that doctor's details; none leaves
					// SpecialList with only the title.
					if (doctors.size() > 1)
					{
						tmt.putExtra("tableName", "doctor");
						tmt.putExtra("fileName", "doctor_mo_");
						tmt.putExtra("folderName", "doctors");
						tmt.putExtra("orderByPriority", true);
					}
					else if (doctors.size() == 1)
					{
						cname = currentPackage + "." + "WebContent";
						tmt.setClassName(currentPackage, cname);
						String html = SpecialList.getItemDetails(this, doctors.get(0), "doctors", "doctor_mo_");
						tmt.putExtra("htmlContent", html);
					}
				}
				else if (!item.getValue().equals("my_account") ? false : true)
				{
					tmt.putExtra("shouldUpdateData", true);
				}
				else if (item.getValue().equals("education"))
				{
					tmt.putExtra("tableName", "education");
					tmt.putExtra("fileName", "education_mo_");
					tmt.putExtra("folderName", "education");
					tmt.putExtra("orderByPriority", false);
				}
				else if (item.getValue().equals("specials"))
				{			
					tmt.putExtra(ActionBarTitleKey, R.string.title_specials);
					tmt.putExtra("tableName", "special");
					tmt.putExtra("fileName", "special_mo_");
					tmt.putExtra("folderName", "specials");
					tmt.putExtra("clientID", clientInfo.getClientID());
					// Only the first specials opening while the class is loaded asks SpecialList
					// to update; the flag is then set so later openings skip it.
					tmt.putExtra("doUpdate", !specialsUpdated);
					String[] versionList = {"special"};   // Can contain multiple strings to correspond with updates
					tmt.putExtra("version", versionList);
					tmt.putExtra("orderByPriority", true);
					
					specialsUpdated = true;
				}
				else if (item.getValue().equals("payment"))
				{
					String content_pre = getResources().getString(R.string.BILL_PAY_START_TITLE);
					String content2 = getResources().getString(R.string.BILL_PAY_START_CONTENT);
					
					int dpTypeID, bpTypeID;
					
					// The client database is opened again after its earlier close to reload the
					// client for its payment type values.
					cdb.open();
					client = cdb.getClient();
					dpTypeID = client.quickPay;
					bpTypeID = client.payPlan;
					cdb.close();

					tmt.putExtra("quickPayKey", dpTypeID);
					tmt.putExtra("payPlanKey", bpTypeID);
					
				   	tmt.putExtra("leftTitle", "Continue");
					tmt.putExtra("htmlContent", "<h2>" + content_pre + "</h2>" + content2);
					
					tmt.putExtra("menuID", item.getMenuID());
				}
				else if (item.getValue().equals("links"))
				{		
					InfoDB linkDB = new InfoDB(this);
					linkDB.open();
					ArrayList<SpecialItem> content = linkDB.getLinks(item.getMenuID());
					linkDB.close();
					
					if (intentString.equals("SpecialList")) { 
						
						// A single link replaces the intent with a browser intent for that link's
						// URL, so the extras set above are not carried over.
						if(content.size() == 1){
							// A single link opens directly in the browser
		    	    		Uri uri1 = Uri.parse(content.get(0).getContent());
							tmt = new Intent(Intent.ACTION_VIEW, uri1);
						}
						else
						{
							tmt.putExtra("tableName", "links");
							tmt.putExtra("fileName", "link_mo_");
							tmt.putExtra("folderName", "links");
							tmt.putExtra("orderByPriority", true);
							
							tmt.putExtra("contentIsUrl", true);
							
							tmt.putExtra("menuID", item.getMenuID());
						}
					}
					else
					{
						// Next is shown when more than one link is stored under this menu ID,
						// Continue otherwise.
						if(content.size() > 1)   // set the leftTitle next for multiple pages or continue for a single page
						{
							tmt.putExtra("leftTitle", "Next");
						}
						else
						{
							tmt.putExtra("leftTitle", "Continue");
						}
						
						tmt.putExtra("htmlContent", "<h2>" + item.getName() + "</h2>" + item.getContent());
						
						tmt.putExtra("menuID", item.getMenuID());
					}
				}  
				else if (item.getValue().equals("feedback"))
				{
					InfoDB linkDB = new InfoDB(this);
					linkDB.open();
					ArrayList<SpecialItem> content = linkDB.getLinks(item.getMenuID());
					linkDB.close();
					
					if (intentString.equals("SpecialList")) { 
						
						if(content.size() == 1){
		    	    		Uri uri1 = Uri.parse(content.get(0).getContent());
							tmt = new Intent(Intent.ACTION_VIEW, uri1);
							startActivity(tmt);
						}
						else
						{
							tmt.putExtra("tableName", "feedback");
							tmt.putExtra("fileName", "feedback_mo_");
							tmt.putExtra("folderName", "feedback");
							tmt.putExtra("orderByPriority", true);
							
							tmt.putExtra("contentIsUrl", true);
							
							tmt.putExtra("menuID", item.getMenuID());
						}
					}
					else
					{
						if(content.size() > 1)   // set the leftTitle next for multiple pages or continue for a single page
						{
							tmt.putExtra("leftTitle", "Next");
						}
						else
						{
							tmt.putExtra("leftTitle", "Continue");
						}
						
						tmt.putExtra("htmlContent", "<h2>" + item.getName() + "</h2>" + item.getContent());
						
						tmt.putExtra("menuID", item.getMenuID());
					}
				}
				else if (item.getValue().equals("aligner"))
				{			
					// The aligner IDs found above and whether a change is due are passed on; all
					// three stay 0 or false for the list and start screens.
					tmt.putExtra("alignerCurrent", alignerCurrent);
					tmt.putExtra("alignerNext", alignerNext);
					tmt.putExtra("allignerDoChange", allignerDoChange);
				} 
				else if (item.getValue().equals("social"))
				{			
					tmt.putExtra(ActionBarTitleKey, R.string.title_review);
					tmt.putExtra("tableName", "social");
					tmt.putExtra("fileName", "social_mo_");
					tmt.putExtra("folderName", "social");
					tmt.putExtra("orderByPriority", true);
					tmt.putExtra("contentIsUrl", true);
				} 
			
				if(tmt != null)
					startActivity(tmt);
			}
		}
	}
	
	/**
	 * Inflates one menu item view, sets its ID to the menu ID and registers it in menu_id_map so
	 * onClick can find the item's value; a menu ID equal to R.id.ll_my_account would be handled as
	 * that menu item, since the map is checked first.
	 */
	public View getMenuItemLayout(final MenuItem item){
		
		View v = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_menu_single_item, null);
		
		TextView title = (TextView) v.findViewById(R.id.tv_title);
		ImageView icon = (ImageView) v.findViewById(R.id.iv_icon);
		
		// An empty display name is replaced by "My Dentist" wherever an item's name has the
		// "{dentist_name}" placeholder.
		String dentistTitle = clientInfo.getDisplayName().equals("") ? "My Dentist" : clientInfo.getDisplayName();
		
		v.setId(item.getMenuID());
		v.setOnClickListener(this);

		menu_id_map.put(item.getMenuID(), item.getValue());
		
		title.setText(item.getName().replace("{dentist_name}", dentistTitle));
		setMenuItemIcon(icon, item);
		
		return v;
	}
	
	/**
	 * Picks the icon for a menu item: the first downloaded file in the private "menu" directory
	 * whose name matches, else a drawable named "<value>_<typeID>", else one named "<value>"; for
	 * "contact" with type 3 that is "contact_3", then "contact".
	 */
	private void setMenuItemIcon(ImageView iconView, final MenuItem item) {

		File folderM = ctx.getDir("menu", Activity.MODE_PRIVATE);
		String strTitle = item.getValue();

		Log.d(tag, "FileName: " + strTitle);
		// Only the file search uses "links_<menuID>"; the drawable lookups below use the plain
		// value, so every links item shares the same bundled icon.
		if (strTitle.equals("links"))
		{
			strTitle = strTitle + "_" + item.getMenuID();
			Log.d(tag, "ListFileName1: " + strTitle);
		}
		else
		{
			Log.d(tag, "Filename not equal to links");
		}
	    	   
		File[] imageArrayM = folderM.listFiles(new NameFilter(strTitle));    // Searches folder and makes an File array of images
		
		if (imageArrayM.length > 0) {
			Drawable drblAbsolute = new BitmapDrawable(ctx.getResources(), imageArrayM[0].getAbsolutePath());
			iconView.setImageDrawable(drblAbsolute);
		}
		else {
			// Type 2 is used when no client is loaded, unlike quickAccessImages, which uses 1.
			int typeID = 2;
			
			if (clientInfo != null) {
				Log.d(tag , "Type ID: " + clientInfo.getTypeID());
				typeID = clientInfo.getTypeID();
			}
			
			int defaultRid = ctx.getResources()
                    .getIdentifier(item.getValue(), "drawable", ctx.getPackageName());
			
			int typeRid = ctx.getResources()
                    .getIdentifier(item.getValue()+"_" + typeID, "drawable", ctx.getPackageName());
			
			if (typeRid > 0) {
				iconView.setImageResource(typeRid);
			}
			else {
				iconView.setImageResource(defaultRid);
			}
		}
	}
	
	/**
	 * The indices refer to appMenuOrtho as loaded by the latest refresh, so they must come from
	 * the same refresh.
	 */
	public void toMenuOrtho(int mC, int n)
	{
		MenuItem customItem = (MenuItem) appMenuOrtho.get(mC).getItems().get(n);
		toMenu(customItem); 
	}
	
	/**
	 * Reads the stored account fresh on every call instead of using the account field.
	 */
	private AccountItem getMainAccount()
	{
		AccountDB db = new AccountDB(getApplicationContext());
		    	
		db.open();
		AccountItem account = db.getAccount();
		db.close();
		
		return account;
	}
	
	/**
	 * Counts the stored accounts; getIntentWithAccountInfo uses more than one to set selectMember.
	 */
	private int getNumberOfAccounts()
	{
		AccountDB db = new AccountDB(getApplicationContext());
 		db.open();
 		
		db.getAccount();
		int acctCount = db.count();
		db.close();
		
		return acctCount;
	}

	@Override
	public void onClick(View v) {
		Log.d(tag, "click");
		
		// Menu item views are matched first through menu_id_map; only views not found there are
		// checked against the my-account layout.
		if (menu_id_map.containsKey(v.getId())) {
			menuItemClicked(v.getId(), menu_id_map.get(v.getId()));
		}
		else {
			if (v.getId() == R.id.ll_my_account) {
				moduleMyAccountSelected();
			}
		}
	}
	
	/**
	 * Dispatches on the item's value; values without a branch, or "map" handled by a different
	 * method than toMenu, simply do nothing beyond the log line when they have no branch.
	 */
	private void menuItemClicked(int menuID, String item) {
		Log.d(tag, "CLICK: " + item);

		if (item.equals("refer")) {
			moduleReferSelected();
		}
		else if (item.equals("map")) {
			moduleMapSelected();
		}
		else if (item.equals("website")) {
			moduleWebsiteSelected();
		}
		else if (item.equals("contact")) {
			moduleContactSelected();
		}
		else if (item.equals("pain_center")) {
			modulePainCenterSelected();
		}
		else if (item.equals("request_apt")) {
			moduleRequestAppointmentSelected();
		}
		else if (item.equals("my_account")) {
			moduleMyAccountSelected();
		}
		else if (item.equals("awards")) {
			moduleRewardsSelected();
		}
		else if (item.equals("aligner")) {
			moduleAlignerSelected();
		}
		else if (item.equals("planner")) {
			moduleTreatmentPlannerSelected();
		}
		else if (item.equals("social")) {
			moduleSocialSelected();
		}
		else if (item.equals("doctors")) {
			moduleDoctorsSelected();
		}
		else if (item.equals("feedback")) {
			moduleFeedbackSelected(menuID);
		}
		else if (item.equals("photo")) {
			modulePhotoSelected();
		}
		else if (item.equals("family")) {
			// Family members can be chosen only after the agreement is accepted; otherwise
			// hasAccountSetup shows the warning.
			if(hasAccountSetup())
			{
				startActivity(getIntentWithAccountInfo(AccountSelect.class));
			}
		}
		else if (item.equals("education")) {
			moduleEducationSelected();
		}
		else if (item.equals("specials")) {
			moduleSpecialsSelected();
		}
		else if (item.equals("hours")) {
			moduleHoursSelected();
		}
		else if (item.equals("facebook")) {
			moduleFacebookSelected();
		} 
		else if (item.equals("services")) {
			moduleServicesSelected();
		} 
		else if (item.equals("links")) {
			modulesLinksSelected(menuID);
		}
		else if (item.equals("payment")) {
			moduleBillPaySelected(menuID);
		}
	}
	
	
	private ClientItem getClient()
	{
		ClientDB cdb = new ClientDB(getApplicationContext());
		cdb.open();
		ClientItem client = cdb.getClient();
		cdb.close();
		
		return client;
	}
	
	/**
	 * Linear search over every collection of appMenuOrtho; returns the first item with that menu
	 * ID, or null when none has it.
	 */
	private MenuItem getMenuItem(int menuID)
	{
		for (int mC = 0; mC < appMenuOrtho.size(); mC++)
    	{
    		for (int n = 0; n < appMenuOrtho.get(mC).getItems().size(); n++)
    		{
    			MenuItem menuItem = (MenuItem) appMenuOrtho.get(mC).getItems().get(n);
    			
    			if (menuItem.getMenuID() == menuID)
    			{
    				return menuItem;
    			}
    		}
    	}
		
		return null;
	}
	
	/**
	 * Passes the client's quick pay and pay plan values plus the menu ID to the bill pay start
	 * screen, with a Continue button and a header built from two string resources.
	 */
	private void moduleBillPaySelected(int menuID)
	{
		Intent intent = getIntentWithAccountInfo(BillPayStart.class);
		
		String header = getResources().getString(R.string.BILL_PAY_START_TITLE);
		String subheader = getResources().getString(R.string.BILL_PAY_START_CONTENT);
		
		ClientItem client = getClient();
		
		int dpTypeID = client.quickPay;
		int bpTypeID = client.payPlan;

		intent.putExtra("quickPayKey", dpTypeID);
		intent.putExtra("payPlanKey", bpTypeID);
		
	   	intent.putExtra("leftTitle", "Continue");
		intent.putExtra("htmlContent", "<h2>" + header + "</h2>" + subheader);
		
		intent.putExtra("menuID", menuID);
		
		startActivity(intent);
	}
	
	/**
	 * Opens the links for a menu item: with no item content it shows the links list, or the single
	 * link in a browser; with content it shows that content first in LinkContent.
	 */
	private void modulesLinksSelected(int menuID)
	{
		MenuItem menuItem = getMenuItem(menuID);
		
		InfoDB linkDB = new InfoDB(this);
		linkDB.open();
		ArrayList<SpecialItem> content = linkDB.getLinks(menuItem.getMenuID());
		linkDB.close();
		
		Intent intent;
		
		if(menuItem != null && menuItem.getContent().equals(""))
		{
			intent = getIntentWithAccountInfo(SpecialList.class);
			
			// Exactly one stored link skips the list and opens the link's URL directly, without
			// the account extras.
			if(content.size() == 1)
			{
				// A single link opens directly in the browser
    	    	Uri uri1 = Uri.parse(content.get(0).getContent());
				intent = new Intent(Intent.ACTION_VIEW, uri1);
			}
			else
			{
				intent.putExtra("tableName", "links");
				intent.putExtra("fileName", "link_mo_");
				intent.putExtra("folderName", "links");
				intent.putExtra("orderByPriority", true);
				
				intent.putExtra("contentIsUrl", true);
				
				intent.putExtra("menuID", menuItem.getMenuID());
			}
		}
		else
		{
			intent = getIntentWithAccountInfo(LinkContent.class);
			
			// For example, three stored links give Next and one or none gives Continue.
			if(content.size() > 1)   // set the leftTitle next for multiple pages or continue for a single page
			{
				intent.putExtra("leftTitle", "Next");
			}
			else
			{
				intent.putExtra("leftTitle", "Continue");
			}
			
			intent.putExtra("htmlContent", "<h2>" + menuItem.getName() + "</h2>" + menuItem.getContent());
			
			intent.putExtra("menuID", menuItem.getMenuID());
		}
		
		startActivity(intent);
	}
	
	private void moduleServicesSelected()
	{
		Intent intent = getIntentWithAccountInfo(Services.class);
		startActivity(intent);
	}
	
	private void moduleFacebookSelected()
	{
		Intent intent = getIntentWithAccountInfo(FacebookStart.class);
		startActivity(intent);
	}
	
	/**
	 * Shows the client's opening hours as a styled HTML page with a button that dials the support
	 * phone.
	 */
	private void moduleHoursSelected()
	{
		Intent intent = getIntentWithAccountInfo(WebContent.class);
		
		String webStyle = this.getString(R.string.WEB_HEADING)
				+ getString(R.string.WEB_SUBHEADING)
				+ getString(R.string.WEB_CONTENT);
		
		String htmlContent =  "<html>"
				+ "<head>"
				+ "<style>" + webStyle + "</style>"
				+ "</head>"
				+ "<body>";
		
		ClientItem client = getClient();	

				
		String hoursCont = client.getHours();
		if(hoursCont.equals(""))
			hoursCont = "Please contact us for availability.";
		String content = htmlContent + hoursCont + "<br><br><br><br></body></html>";
		
		intent.putExtra("htmlContent", content);
		// The dial action is always attached; the button's title and number are set only for a
		// non-empty support phone.
		intent.putExtra("leftAction", Intent.ACTION_DIAL);
		
		if(client.getSupportPhone() == null)
		{
			intent.putExtra("leftContent", "");
		}
		else if(client.getSupportPhone().equals(""))
		{
			intent.putExtra("leftContent", "");
		}
		else
		{
			intent.putExtra("leftTitle", getResources().getString(R.string.call_our_office));
			intent.putExtra("leftContent", "tel:" + client.getSupportPhone());
		}
		
		startActivity(intent);
	}
	
	/**
	 * Opens the specials list for the current client, asking for an update only on the first
	 * opening while the class is loaded.
	 */
	private void moduleSpecialsSelected()
	{
	    Intent intent = getIntentWithAccountInfo(SpecialList.class);
		intent.putExtra(ActionBarTitleKey, R.string.title_specials);
		intent.putExtra("tableName", "special");
		intent.putExtra("fileName", "special_mo_");
		intent.putExtra("folderName", "specials");
		intent.putExtra("clientID", clientInfo.getClientID());
		intent.putExtra("doUpdate", !specialsUpdated);
		String[] versionList = {"special"};   // Can contain multiple strings to correspond with updates
		intent.putExtra("version", versionList);
		intent.putExtra("orderByPriority", true);
		
		specialsUpdated = true;
		
		startActivity(intent);
	}
	
	/**
	 * Education entries are listed in stored order, not by priority.
	 */
	private void moduleEducationSelected()
	{
		Intent intent = getIntentWithAccountInfo(SpecialList.class);
		intent.putExtra("tableName", "education");
		intent.putExtra("fileName", "education_mo_");
		intent.putExtra("folderName", "education");
		intent.putExtra("orderByPriority", false);
		
		startActivity(intent);
	}
	
	private void modulePhotoSelected()
	{
		Intent intent = getIntentWithAccountInfo(TakePhoto.class);
		intent.putExtra("isEmergency", false);
		intent.putExtra("takePictureTitle", getContent(R.string.KEY_PHOTO_CONSULT_CONTENT, R.string.PHOTO_CONSULT_CONTENT));
    	intent.putExtra("nextIntent", "EmergencyComments");
    	   
    	startActivity(intent);
	}
	
	/**
	 * Opens FeedbackBegin when the feedback item has no content of its own and LinkContent when it
	 * does, passing the links count, the title and content, and the menu ID.
	 */
	private void moduleFeedbackSelected(int menuID)
	{
		MenuItem mennuItem = getMenuItem(menuID);
		
		Intent intent;
		
		if (mennuItem.getContent().equals(""))
		{
			intent = getIntentWithAccountInfo(FeedbackBegin.class);
		}
		else
		{
			intent = getIntentWithAccountInfo(LinkContent.class);
		}
		InfoDB linkDB = new InfoDB(this);
		linkDB.open();
		ArrayList<SpecialItem> content = linkDB.getLinks(mennuItem.getMenuID());
		linkDB.close();
		
		if (intent != null && intent.getClass().getName().equals("SpecialList")) { 
			
			if(content.size() == 1){
    	    	Uri uri1 = Uri.parse(content.get(0).getContent());
				intent = new Intent(Intent.ACTION_VIEW, uri1);
				startActivity(intent);
			}
			else
			{
				intent.putExtra("tableName", "feedback");
				intent.putExtra("fileName", "feedback_mo_");
				intent.putExtra("folderName", "feedback");
				intent.putExtra("orderByPriority", true);
				
				intent.putExtra("contentIsUrl", true);
				
				intent.putExtra("menuID", mennuItem.getMenuID());
			}
		}
		else
		{
			// Next is shown when more than one link is stored under this menu ID, Continue
			// otherwise.
			if(content.size() > 1)   // set the leftTitle next for multiple pages or continue for a single page
			{
				intent.putExtra("leftTitle", "Next");
			}
			else
			{
				intent.putExtra("leftTitle", "Continue");
			}
			
			intent.putExtra("htmlContent", "<h2>" + mennuItem.getName() + "</h2>" + mennuItem.getContent());
			
			intent.putExtra("menuID", mennuItem.getMenuID());
		}
		
		startActivity(intent);
	}
	
	/**
	 * Several doctors open the list ordered by priority, exactly one opens that doctor's details
	 * page, and none opens nothing.
	 */
	private void moduleDoctorsSelected()
	{
		Intent intent;
		
		InfoDB doctorDB = new InfoDB(this);
		doctorDB.open();
		ArrayList<SpecialItem> doctors = doctorDB.getSpecials("doctor", true);
		doctorDB.close();
		
		Log.d(tag, "doctors: " + doctors.size());
		if (doctors.size() > 1)
		{
			intent = getIntentWithAccountInfo(SpecialList.class);
			
			intent.putExtra("tableName", "doctor");
			intent.putExtra("fileName", "doctor_mo_");
			intent.putExtra("folderName", "doctors");
			intent.putExtra("orderByPriority", true);
		}
		else if (doctors.size() == 1)
		{
			intent = getIntentWithAccountInfo(WebContent.class);
			
			String html = SpecialList.getItemDetails(this, doctors.get(0), "doctors", "doctor_mo_");
			intent.putExtra("htmlContent", html);
			
			// The page is tracked as a path built from MobileDentist.currentPath and the doctor's
			// title.
			trackPage("/" + MobileDentist.currentPath + "/" + doctors.get(0).getTitle());
		}
		else
		{
			intent = null;
		}
		
		if (intent != null) 
		{ 
			intent.putExtra(ActionBarTitleKey, R.string.title_doctors); 
			
			startActivity(intent);
		}
	}
	
	private void moduleSocialSelected()
	{
		Intent intent = getIntentWithAccountInfo(SpecialList.class);
		intent.putExtra(ActionBarTitleKey, R.string.title_review);
		intent.putExtra("tableName", "social");
		intent.putExtra("fileName", "social_mo_");
		intent.putExtra("folderName", "social");
		intent.putExtra("orderByPriority", true);
		intent.putExtra("contentIsUrl", true);
		
		startActivity(intent);
	}
	
	private void moduleTreatmentPlannerSelected()
	{
		Intent intent = getIntentWithAccountInfo(Treatments.class);
		startActivity(intent);
	}
	
	/**
	 * Picks the aligner screen from the stored aligners: start when there are none, list when none
	 * is due, change when one is due, and finish when a due one is at its last step.
	 */
	private void moduleAlignerSelected()
	{
		Intent intent;
		
		int alignerCurrent = 0;
		int alignerNext = 0;
		boolean allignerDoChange = false;
		
		AlignerDB ldb = new AlignerDB(this);
		ldb.open();
		ArrayList<AlignerItem> aligners = ldb.selectAllAligners();
		
		if(aligners.size() > 0){
			boolean hasFinished = false;
			for(int m = 0; m < aligners.size(); m++){
				if(AlignerSettings.alignerIsValid(aligners.get(m)).equals("")){
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(aligners.get(m).nextChange * 1000L);
					if(Calendar.getInstance().compareTo(c) > 0){
						if(alignerCurrent == 0)
							alignerCurrent = aligners.get(m).alignerID;
						else if(alignerNext == 0)
							alignerNext = aligners.get(m).alignerID;
						// A finished aligner also takes over alignerCurrent: with due aligners 3
						// (ongoing) and 7 (at step 10 of 10), current becomes 3, then next becomes
						// 7, then current becomes 7, and AlignerFinish opens with both values 7.
						if(aligners.get(m).currentAligner + 1 > aligners.get(m).totalAligners){
							hasFinished = true;
							alignerCurrent = aligners.get(m).alignerID;
						}
					}
				}
			}

			if(alignerCurrent == 0){
				intent = getIntentWithAccountInfo(AlignerList.class);
			}
			else if(!hasFinished){
				intent = getIntentWithAccountInfo(AlignerChange.class);
				allignerDoChange = true;
			}
			else{
				intent = getIntentWithAccountInfo(AlignerFinish.class);
			}
		}		
		else
		{
			intent = getIntentWithAccountInfo(AlignerStart.class);
		}
		
		// The aligner database stays open over the whole scan and is closed before the screen
		// starts.
		ldb.close();
		
		// The three values are attached for every target screen, including the start and list
		// screens where they stay 0 and false.
		intent.putExtra("alignerCurrent", alignerCurrent);
		intent.putExtra("alignerNext", alignerNext);
		intent.putExtra("allignerDoChange", allignerDoChange);
		
		startActivity(intent);
	}
	
	private void moduleRewardsSelected()
	{
		if(hasAccountSetup())
		{
			Intent intent;
			
			intent = getIntentWithAccountInfo(com.obnotia.PRACTICE_NAME.RewardsActivity.class);
			
			startActivity(intent);
		}
	}
	
	/**
	 * Builds an explicit intent for a screen in this app with the main account ID, plus
	 * selectMember when more than one account is stored; each call opens the account database
	 * twice.
	 */
	private Intent getIntentWithAccountInfo(Class className)
	{
		Intent intent = new Intent(this, className);
		
		intent.putExtra("accountID", getMainAccount().getID());
		
		if(getNumberOfAccounts() > 1)
			intent.putExtra("selectMember", true);
		
		return intent;
	}
	
	private void moduleMyAccountSelected()
	{
		Intent intent = getIntentWithAccountInfo(AccountEdit.class);
		// shouldUpdateData asks AccountEdit to refresh its account data when it opens.
		intent.putExtra("shouldUpdateData", true);
		startActivity(intent);
	}
	
	private void moduleRequestAppointmentSelected()
	{
		if(hasAccountSetup()){
			Intent intent = getIntentWithAccountInfo(ChoiceScreen.class);
			
	        //get the titles for the choice screen
	        Resources res = getResources();
	        String[] choiceTitles = new String[]{res.getString(R.string.request_next_available),
	                res.getString(R.string.request_to_fit_schedule)};
	        // Here choiceIntents is a ChoiceList of classes, whereas toMenu sends a String array
	        // of simple class names under the same key.
	        ChoiceList choiceIntents = new ChoiceList().add(RequestAptTreatment.class).add(RequestAptSchedule.class);
	        
	        //send the choice screen particulars
	        intent.putExtra("trackPage", "RequestApt");
	        intent.putExtra(ActionBarTitleKey, R.string.title_request_appointment);
	       
	        intent.putExtra("choiceTitles", choiceTitles);
	        intent.putExtra("choiceIntents", choiceIntents);
	        intent.putExtra("choiceHeader", res.getString(R.string.how_would_you_like_to_request_appointment));
	        //select the correct account
	        intent.putExtra("shouldSelectAccount", true);

	        startActivity(intent);
		}
	}
	
	/**
	 * The stored website is parsed as it stands, so the text must already be a full URI for a
	 * browser to open it.
	 */
	private void moduleWebsiteSelected()
	{
		if(clientInfo.getWebsite() != null && !clientInfo.getWebsite().equals("")){
    		Uri uri = Uri.parse(clientInfo.getWebsite());
    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    		startActivity(intent);
		}
		else{
			showAlert("Could not open website.");
		}	
	}
	
	/**
	 * With zero or one location the map opens at once, using the client's address or that single
	 * location's; with several, SelectLocation returns the chosen ID to onActivityResult.
	 */
	private void moduleMapSelected(){
		ClientDB cdb_left = new ClientDB(getApplicationContext());
		
  	   	cdb_left.open();
  	   	ArrayList<LocationItem> locations = cdb_left.getLocations();
  	 	cdb_left.close();
  		
  	 	Log.d(tag, "locations: " + locations.size());

  		if(locations.size() <= 1)
  		{
  			String company = clientInfo.getCompanyName();
  			String address = clientInfo.getAddress();
  			String city = clientInfo.getCity();
  			String state = clientInfo.getState();
  			String zip = clientInfo.getZip();
  				
  			if (locations.size() == 1)
  			{
  				company = locations.get(0).getName();
  				address = locations.get(0).getAddress();
  				city = locations.get(0).getCity();
  				state = locations.get(0).getState();
  				zip = locations.get(0).getZip();
  			}
  	 				
  			String map = "geo:0,0?q=" + Uri.encode(company) + "+" + Uri.encode(address) + "+" + Uri.encode(city) + "+" + Uri.encode(state) + "+" + Uri.encode(zip) + "&z=15";
  	    	Uri uri = Uri.parse(map);
  	    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
  	    	startActivity(intent);
  		}
  		else
  		{
  	    	Intent tmp = new Intent();
			tmp.setClassName(getApplicationContext().getPackageName(), SelectLocation.class.getName());
			tmp.putExtra("titleDisplay", getApplicationContext().getString(R.string.SELECT_DIRECTION_TITLE));
			startActivityForResult(tmp, App.SELECT_LOCATION_CODE);
  		}
	}
	
	/**
	 * PainDB.clearTeeth runs before either emergency screen opens; includeTeeth, from the last
	 * refresh, picks which one.
	 */
	private void modulePainCenterSelected(){
		PainDB pdb = new PainDB(getApplicationContext());
		pdb.open();
		pdb.clearTeeth();
		pdb.close();
			
		Log.d(tag, "include teeth: " + includeTeeth);
		
		Intent intent;

		if(includeTeeth)
		{
			intent = getIntentWithAccountInfo(EmergencyTeeth.class);
		}
		else
		{
			intent = getIntentWithAccountInfo(EmergencySelectType.class);
		}
		
		startActivity(intent);
	}
	
	/**
	 * Opens a choice screen for referring a contact, only after the agreement check passes.
	 */
	private void moduleReferSelected(){
		if(hasAccountSetup())
		{
			Intent intent = getIntentWithAccountInfo(ChoiceScreen.class);
			
			//get the titles for the choice screen
	        Resources res = getResources();
	        String[] choiceTitles = new String[]{res.getString(R.string.select_from_contacts),
	                res.getString(R.string.enter_contact_manually)};
	        ChoiceList choiceIntents = new ChoiceList().add(ReferralFind.class).add(ReferralEdit.class);
	        
	        //send the choice screen particulars
	        intent.putExtra("trackPage", "Refer");
	        intent.putExtra(ActionBarTitleKey, R.string.title_refer);
	       
	        intent.putExtra("choiceTitles", choiceTitles);
	        intent.putExtra("choiceIntents", choiceIntents);
	        intent.putExtra("choiceHeader", res.getString(R.string.how_would_you_like_to_choose_contact_to_refer));
	        
	        startActivity(intent);
		}
	}
	
	/**
	 * Several contacts open the contact list, a single contact opens its own page. The page
	 * opens with request code 101, so closing it also triggers a menu refresh.
	 */
	private void moduleContactSelected(){
		ContactDB cdb_left = new ContactDB(getApplicationContext());
		
   		cdb_left.open();
   		ArrayList<ContactItem> contacts = cdb_left.getContacts();
 		cdb_left.close();
 		
 		Log.d(tag, "locations: " + contacts.size());
		
 		// The list screen is targeted by class name and given the same extras
 		// getIntentWithAccountInfo would add; zero contacts open nothing.
 		if(contacts.size() > 1){
 			Intent listIntent = new Intent();
 			listIntent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".Contact");
 			listIntent.putExtra("accountID", getMainAccount().getID());
 			if(getNumberOfAccounts() > 1)
 				listIntent.putExtra("selectMember", true);
 			startActivity(listIntent);
 		}
 		else if(contacts.size() == 1){
     		ContactItem contact = contacts.get(0);
     		
     		File folderM = getDir("contacts", Activity.MODE_PRIVATE);
     		File[] imageArrayM = folderM.listFiles(new NameFilter("contact_mo_" + contact.getContactID()));
     		Log.d(tag, "files: " + imageArrayM.length);
     		String imageDiv = "";
     		
     		if(imageArrayM.length > 0){
     			imageDiv = "<div class='imageHolder'><img src='file://" + imageArrayM[0].getPath() + "' /></div>";
     		}
     		
     		String html = "<html>"
				+ "<head>"
				+ "<title>Smile Companion</title>"
     			+ "<style>body{font-size:16px;font-family:Arial;color:#000000;padding:10px;line-height:22px;} h3{padding-bottom:5px;margin-bottom:0px;color:#1462b5;} .imageHolder{display:block;width:290px;text-align:center;} img{max-width:290px;max-height:200px;} div{font-weight:bold;font-size:14px;}</style>"
				+ "<body>"
     			+ imageDiv
				+ "<h3>" + contact.getName() + "</h3>"
				+ "<div>" + contact.getTitle() + "</div>"
				+ "<div>" + contact.getEmail() + "</div>"
				+ "<div>" + contact.getPhone() + "</div>"
     			+ "<p></p>"
     			+ contact.getContent()
     			+ "<br><br><br><br><br>"
				+ "</body></html>";
     		
     		Intent intent = getIntentWithAccountInfo(WebContent.class);
			intent.putExtra("leftTitle", getResources().getString(R.string.call));
			intent.putExtra("leftAction", Intent.ACTION_DIAL);
			intent.putExtra("leftContent", "tel:" + contact.getPhone());
			
			intent.putExtra("rightTitle", getResources().getString(R.string.email));
			// Here the email action is a MySerializableIntent wrapping SendEmail, whereas toMenu
			// passes SendEmail's class name as a string.
			intent.putExtra("rightAction", new MySerializableIntent(SendEmail.class));
			intent.putExtra("contentID", contact.getContactID());
			
			intent.putExtra("htmlContent", html);
			startActivityForResult(intent, App.MAIN_MENU_CODE);		
 		}
	}
	
	/**
	 * Returns whether the stored account has accepted the agreement; when it has not, shows the
	 * warning with the client's display name filled in and returns false.
	 */
	private boolean hasAccountSetup()
	{
		ClientDB clientDB = new ClientDB(getApplicationContext());
		
		clientDB.open();
		ClientItem client = clientDB.getClient();
		clientDB.close();

		AccountDB db = new AccountDB(getApplicationContext());
		
		db.open();
		AccountItem acct = db.getAccount();
		db.close();
	
		if(!acct.getAgreement())
		{
			String warningContentPre = getContent(R.string.KEY_WARNING_NO_ACCOUNT, R.string.WARNING_NO_ACCOUNT);
			String warningContent = warningContentPre.replace("{dentist_name}", client.getDisplayName());
			
			showAlert(warningContent);
			
			return false;
		}
		else
		{
			return true;
		}
	}
	
	// allow activity to fade into screen
	private void fadeIntoActivity()
	{
			// overridePendingTransition applies to the transition started just before it, so
			// callers run this right after startActivity.
			int animFadeIn = R.anim.fade_in; // Fade into activity
			int animFadeOut = R.anim.fade_out; // Fade out of activity
			
			overridePendingTransition(animFadeIn, animFadeOut);
	}
	
	
 	/**
 	 * Deletes one push entry by ID when its button is tapped and then refreshes the menu; type 1
 	 * deletes a push special and any other type deletes a quick fill entry.
 	 */
 	public class PushDeleteListener implements OnClickListener {
			int pushID, pushType;
 		  
 		   public PushDeleteListener(int pushID, int pushType){
 			   this.pushID = pushID;
 			   this.pushType = pushType;
 		   }
 		  
 		   @Override
 		   public void onClick(View view) {
 				Log.d(tag, "Push Delete Button Clicked");
 				InfoDB idb = new InfoDB(getApplicationContext());
 				idb.open();
 				if(pushType == 1)
 				{
 					Log.d(tag, "Deleted Push Special ID: " + pushID);
 					idb.deletePushSpecial(pushID);  // delete a special with a push notification.
 				}
 				else
 				{
 					Log.d(tag, "Deleted Quick FIll ID: " + pushID);
 					idb.deleteQuickFill(pushID);  // delete the quickfill entry
 				}
 				idb.close(); 
 				refresh();
 		   }
 		 }
 	
 	/**
 	 * Opens the specials list for a push notification, passing the notification flag and this
 	 * listener's menu ID along with the usual specials extras.
 	 */
 	public class PushSpecialListener implements OnClickListener {
 		int menuID;
 		
 	  
 		   public PushSpecialListener(int menuID){
 			this.menuID = menuID;
 		   }
 		  
 		   @Override
 		   public void onClick(View view) {
 				Log.d(tag, "Push Special Button Clicked");
 				
 				InfoDB idb = new InfoDB(getApplicationContext());
 				idb.open();
 				idb.close(); 
 				
 					Intent inte = new Intent();
 					
 					String dName = getApplicationContext().getPackageName();
 					inte.setClassName(dName, dName + ".SpecialList");
 					
 					inte.putExtra("tableName", "special");
 					inte.putExtra("fileName", "special_mo_");
 					inte.putExtra("folderName", "specials");
 					inte.putExtra("clientID", clientInfo.getClientID());
 					// Shares the static specialsUpdated flag with the other specials paths, so
 					// only the first specials opening while the class is loaded asks for an
 					// update.
 					inte.putExtra("doUpdate", !specialsUpdated);
 					String[] versionList = {"special"};   // Can contain multiple strings to correspond with updates
 					inte.putExtra("version", versionList);
 					inte.putExtra("orderByPriority", true);
 					inte.putExtra("FROM_SPECIAL_PUSH_NOTIFICATION", true);
 					inte.putExtra("FROM_SPECIAL_PUSH_NOTIFICATION_ID", menuID);
 					
 					specialsUpdated = true;
 					
 					startActivity(inte);
 		   }
 		 }

}
