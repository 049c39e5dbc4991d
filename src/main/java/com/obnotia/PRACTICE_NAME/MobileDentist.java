/*
 * Main home screen of the app. It reads the client, account, info and menu tables through the
 * local DB classes and builds the screen from them: a header image, up to three quick-access
 * buttons, a list of recent push notifications, and a grid of menu tiles. Clickable tiles and
 * buttons get their item's menu ID as their view ID and are recorded in menu_id_map, so a single
 * onClick can dispatch by the item's value string to a module launcher. refresh rebuilds all of
 * this and runs on create, on every resume, on a "PushNotificationItem" broadcast and after a
 * MAIN_MENU_CODE result. onCreate can also start the AccountProcessing update, re-arm reminder
 * timers from a private file and set up the rewards indicator.
 */
package com.obnotia.PRACTICE_NAME;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import com.obnotia.PRACTICE_NAME.items.MessageItem;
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
import java.util.Locale;

/**
 * Implements View.OnClickListener so that menu tiles, single-item layouts and quick-access buttons
 * can pass this activity as their listener; they are told apart only by the view ID each one was
 * given.
 */
public class MobileDentist extends MainActivity implements View.OnClickListener {

    /**
     * Log tag for every Log call here; menuItemClicked refers to it as MobileDentist.tag.
     */
    public final static String tag = "MobileDentist";
    /**
     * Set to the client's name on each refresh; moduleDoctorsSelected uses it as the first path
     * segment in trackPage.
     */
    public static String currentPath = "";
    /**
     * Flat menu list with the excluded values left out; only the quick-access loop in refresh
     * reads it, and each refresh replaces it.
     */
    private ArrayList<MenuItem> appMenu = new ArrayList<MenuItem>();
    /**
     * Menu grouped into collections, one grid row per collection; setupMenu draws it and
     * getMenuItem(int) searches it by menu ID.
     */
    private ArrayList<MenuItemCollection> appMenuOrtho = new ArrayList<MenuItemCollection>();
    private VersionItem lastLocalUpdate;
    private ClientItem clientInfo;
    private AccountItem account;

    private LinearLayout pushHolder;
    private boolean refreshNotifications = true;
    private BroadcastReceiver pushReceiver;
    private int logoFlag = 0;

    private int currentMenuID = -2;

    /**
     * Becomes true when any MAIN_MENU_CODE result returns; onCreate checks it so a recreated
     * activity does not start AccountProcessing a second time.
     */
    public boolean didUpdate = false;
    /**
     * Static, so it stays set as long as the class is loaded: only the first specials screen
     * opened gets doUpdate true, and every later one gets false.
     */
    public static boolean specialsUpdated;
    /**
     * Picks the pain-center entry screen: EmergencyTeeth when true, EmergencySelectType when
     * false. refresh sets it from stored content and instance state keeps it.
     */
    public boolean includeTeeth = true;

    private Context ctx = this;
    /**
     * Return codes of getMenuCategoryForItem; the last two are the category numbers it gives for
     * contact-type and care-type values.
     */
    private final int CATEGORY_NONE = -1;
    private final int CATEGORY_CONTACT = 1;
    private final int CATEGORY_CARE = 2;
    /**
     * Extra key under which each launcher passes the screen title; moduleMapSelected writes the
     * same key as a literal string.
     */
    public final static String ActionBarTitleKey = "actionbar_title_key";

    /**
     * Cached because refresh gives each button its item's menu ID with setId. After the first
     * refresh, findViewById with the layout ID would no longer find the button, so later refreshes
     * reuse the cached view.
     */
    private ImageButton qaButton1, qaButton2,qaButton3;

    /**
     * Maps a menu ID to its item. Each clickable view's ID is replaced by that same menu ID, so
     * onClick can look up the item directly from view.getId().
     */
    private HashMap<Integer, MenuItem> menu_id_map = new HashMap<Integer, MenuItem>();

    /**
     * Item-click handler for a ListView with ID location_list whose adapter items are Pairs. The
     * chosen pair's second value is cast to String and stored as the account's location, then the
     * update screen runs.
     */
    public AdapterView.OnItemClickListener selectLocationListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView locationList = (ListView) findViewById(R.id.location_list);
            Pair location = (Pair) locationList.getAdapter().getItem(position);

            //Store the selected location on the account
            AccountDB adb = new AccountDB(getApplicationContext());
            adb.open();
            AccountItem current = adb.getAccount();
            // Builds a copy of the stored account with every field kept except the fifth
            // constructor argument, which becomes the selected pair's second value. The DB update
            // then writes this copy back.
            AccountItem updated = new AccountItem(current.getID(), current.getName(), current.getEmail(), current.getPhone(),
                    ((String) location.second).toString(), current.getAgreement(), current.getLocationSelected(),
                    current.getAgeType(), current.getLocationID(), current.getFirstName(), current.getLastName(),
                    current.getDeviceToken(), current.getExternalID(), current.getPushQuickfill(),
                    current.getPushSpecials());
            adb.updateAccount(updated);
            adb.close();

            getApplicationContext().getPackageName();
            Log.d(tag, "Doing Update");
            Intent intent = new Intent(getApplicationContext(), AccountProcessing.class);
            // Started for MAIN_MENU_CODE, so when AccountProcessing returns, onActivityResult sets
            // didUpdate and rebuilds the screen with the new location.
            startActivityForResult(intent, App.MAIN_MENU_CODE);
        }
    };


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Unregisters the receiver made in the matching onResume. Each resume builds a new
        // receiver, so every pause must release the one from the resume before it.
        unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        // Any broadcast with this action string triggers a full refresh while the activity is
        // between resume and pause.
        intentFilter.addAction("PushNotificationItem");

        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        this.registerReceiver(pushReceiver, intentFilter);
        // Rebuilds the screen on every resume, so data changed on other screens appears when the
        // user comes back.
        refresh();

        refreshRewardsIndicator();
        // Runs after the rewards indicator is refreshed, so the welcome screen opens over a home
        // screen whose point count is current.
        showRewardSuccessIfNecessary();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back both in onRestoreInstanceState and, for didUpdate, directly in
        // onCreate.
        outState.putInt("currentMenuID", currentMenuID);
        outState.putBoolean("didUpdate", didUpdate);
        outState.putBoolean("includeTeeth", includeTeeth);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls onRestoreInstanceState after onCreate has run. The values restored here
        // therefore override what onCreate and its first refresh set, and the account and client
        // are read again from the DB.
        includeTeeth = savedInstanceState.getBoolean("includeTeeth");

        //Get Account
        AccountDB adb = new AccountDB(this);
        adb.open();
        account = adb.getAccount();
        adb.close();
        //Get Client
        ClientDB db = new ClientDB(this);
        db.open();
        clientInfo = db.getClient();
        db.close();
        currentMenuID = savedInstanceState.getInt("currentMenuID");
        didUpdate = savedInstanceState.getBoolean("didUpdate");
    }

    public void refresh() {
        // Declared outside the try so the catch block can close the InfoDB handle if an exception
        // is thrown while it is open.
        InfoDB idb = null;
        try {
            ClientDB db = new ClientDB(this);
            db.open();
            clientInfo = db.getClient();
            db.close();

            // Reads clientInfo.name right after the DB read. If getClient returns null this
            // throws, and the catch block below ends the whole refresh.
            currentPath = clientInfo.name;

            //Get Account
            AccountDB adb = new AccountDB(this);
            adb.open();
            account = adb.getAccount();
            adb.close();

            idb = new InfoDB(this);
            idb.open();


            // True only when the stored value is exactly the string "1"; any other value turns the
            // tooth-picker step off.
            includeTeeth = getContent(R.string.KEY_EMERGENCY_TEETH_INCLUDE, R.string.EMERGENCY_TEETH_INCLUDE).equals("1");
            // parseInt throws on text that is not a number; the outer catch then ends the refresh
            // before any menu is built.
            int sendType = Integer.parseInt(getContent(R.string.KEY_EMERGENCY_SEND_VALUE, R.string.EMERGENCY_SEND_VALUE));

            int numSpecials = idb.countSpecials("doctor");
            int numSocial = idb.countSpecials("social");
            int countTreatmentDescriptions = idb.countTreatmentDescriptions();
            Log.d(tag, "total services: " + countTreatmentDescriptions);

            //Menu values to leave out because their module has no content
            ArrayList<String> statements = new ArrayList<String>();
            // Each value added here is handed to MenuDB as a menu value to leave out. For example,
            // with no "doctor" specials stored, the "doctors" tile does not appear; a send type of
            // 0 removes "pain_center".
            if (sendType == 0) statements.add("pain_center");
            if (numSpecials == 0) statements.add("doctors");
            if (numSocial == 0) statements.add("social");
            if (countTreatmentDescriptions == 0) statements.add("services");
            idb.close();
            // Nulled after closing so the catch block does not close the same handle a second
            // time.
            idb = null;

            MenuDB mdb = new MenuDB(this);
            mdb.open();
            appMenu = mdb.getMenuItemsWithOptions(statements);
            appMenuOrtho = mdb.getOrthoMenuItemsWithOptions(statements);
            mdb.close();

            setupLogo();

            Resources r = getResources();
            DisplayMetrics metrics = r.getDisplayMetrics();

            // A non-empty home image extension switches to the tall header layout with a
            // background image. An empty one collapses the header padding and hides the gradient
            // and fast menu.
            if (!clientInfo.getHomeExt().equals("")) {
                Log.d(tag, "getHomeExt not blank: " + clientInfo.getHomeExt());
                RelativeLayout imageHolder = (RelativeLayout) findViewById(R.id.headerImages);
                LinearLayout menu_holder = (LinearLayout) findViewById(R.id.menu_holder);

                pushHolder = (LinearLayout) findViewById(R.id.push_notification_section);
                // The values from here to the next blank line are only logged. With
                // COMPLEX_UNIT_PX, applyDimension returns its input unchanged, so the two "DP"
                // values are always 800 and 100.
                float scaleDP1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, r.getDisplayMetrics());
                float scaleDP96 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, r.getDisplayMetrics());
                Log.d(tag, "DP to pixels: 370dp=" + scaleDP1 + " 96=" + scaleDP96);
                int valueInDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 800, getResources().getDisplayMetrics());
                int valueInDP2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 100, getResources().getDisplayMetrics());
                Log.d(tag, "valueInPixels: " + scaleDP1);
                Log.d(tag, "valueInDP: " + valueInDP);
                Log.d(tag, "valueInDp2: " + valueInDP2);

                getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, R.layout.main);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // Raw display width and height in pixels; only the height is used, for the menu
                // padding below.
                int width = display.getWidth();  // deprecated
                int height = display.getHeight();  // deprecated
                Log.d(tag, "Screen Width: " + width + " Screen Height: " + height);

                int fastbarSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, r.getDisplayMetrics());
                int headerPush = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, r.getDisplayMetrics());
                int logoSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, r.getDisplayMetrics());
                int bottomSpace = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, r.getDisplayMetrics());
                // Top padding that pushes the menu below the header. With density 2.0 the terms
                // are 84 + 180 + 192 + 60 = 516 px, so a height of 1920 gives a padding of 1404.
                // Each term is truncated to int on its own.
                int scaleHeight = height - (fastbarSize + logoSize + headerPush + bottomSpace);
                menu_holder.setPadding(0, scaleHeight, 0, 0);

                final ImageView imageview = (ImageView) findViewById(R.id.main_background_image);
                Drawable drblPath = getHomeImage();
                // getHomeImage is defined outside the code shown here; this method only places its
                // Drawable in the background ImageView.
                imageview.setImageDrawable(drblPath);


            } else {
                Log.d(tag, "getHomeExt blank");
                RelativeLayout imageHolder = (RelativeLayout) findViewById(R.id.headerImages);
                LinearLayout menu_holder = (LinearLayout) findViewById(R.id.menu_holder);
                ImageView whiteGradient = (ImageView) findViewById(R.id.whiteGradient);
                LinearLayout fastMenuContainer = (LinearLayout) findViewById(R.id.fastMenuContainer);
                // No home image: zero the header and menu padding so the menu starts at the top.
                imageHolder.setPadding(0, 0, 0, 0);
                menu_holder.setPadding(0,0,0,0);
                whiteGradient.setVisibility(View.GONE);
                fastMenuContainer.setVisibility(View.GONE);
            }

            // Counts the quick-access slots already filled. In appMenu order, the first item with
            // quickAccess 1 goes to button 1, the second to button 2 and the third to button 3;
            // any later ones get no button.
            int qaCounter = 0;
            for (int i = 0; i < appMenu.size(); i++) {

                if ((appMenu.get(i).getQuickAccess() == 1) && (qaCounter == 0)) {
                    //FIRST BUTTON COMPONENT
                    LinearLayout fastMenuContainer = (LinearLayout) findViewById(R.id.fastMenuContainer);
                    fastMenuContainer.setVisibility(View.VISIBLE);
                    // Uses the cached button if there is one. The layout ID no longer resolves
                    // once setId has run in an earlier refresh.
                    ImageButton fastMenu1 = qaButton1 != null ? qaButton1 : (ImageButton) findViewById(R.id.fastMenu1);
                    qaButton1 = fastMenu1;
                    if (fastMenu1 != null)    {
                            // The menu ID becomes the view ID, and the map entry below lets
                            // onClick turn that ID back into the menu item.
                            fastMenu1.setId(appMenu.get(i).getMenuID());
                            fastMenu1.setOnClickListener(this);
                        menu_id_map.put(appMenu.get(i).getMenuID(), appMenu.get(i));
                        Log.d(tag, "QA MenuItem: " + appMenu.get(i).getName());
                        quickAccessImages(i, appMenu.get(i), R.id.menuQuickAccessImage, R.id.menuQuickAccessTitle1);
                        // The counter only moves on when button 1 was found. If it is missing, the
                        // next quick-access item is tried for the first slot again.
                        qaCounter++;
                    }
                } else {
                    if ((appMenu.get(i).getQuickAccess() == 1) && (qaCounter == 1)) {
                        //SECOND BUTTON COMPONENT
                        ImageButton fastMenu2 = qaButton2 != null ? qaButton2 : (ImageButton) findViewById(R.id.fastMenu2);
                        qaButton2 = fastMenu2;
                        fastMenu2.setId(appMenu.get(i).getMenuID());
                        fastMenu2.setOnClickListener(this);
                        menu_id_map.put(appMenu.get(i).getMenuID(), appMenu.get(i));
                        Log.d(tag, "QA MenuItem: " + appMenu.get(i).getName());
                        quickAccessImages(i, appMenu.get(i), R.id.menuQuickAccessImage2, R.id.menuQuickAccessTitle2);
                        qaCounter++;
                    } else {
                        if ((appMenu.get(i).getQuickAccess() == 1) && (qaCounter == 2)) {
                            //THIRD BUTTON COMPONENT
                            ImageButton fastMenu3 = qaButton3 != null ? qaButton3 : (ImageButton) findViewById(R.id.fastMenu3);
                            qaButton3 = fastMenu3;
                            fastMenu3.setId(appMenu.get(i).getMenuID());
                            fastMenu3.setOnClickListener(this);
                            menu_id_map.put(appMenu.get(i).getMenuID(), appMenu.get(i));
                            Log.d(tag, "QA MenuItem: " + appMenu.get(i).getName());
                            quickAccessImages(i, appMenu.get(i), R.id.menuQuickAccessImage3, R.id.menuQuickAccessTitle3);
                            qaCounter++;
                        }

                    }
                }

            }

            //Create 5th day notification delete condition
            Calendar beforeFive = Calendar.getInstance();
            beforeFive.setTime(new Date());
            // Cutoff is the current time minus five days, in epoch milliseconds; the date format
            // below is only used for the log line.
            beforeFive.add(Calendar.DAY_OF_YEAR, -5);
            Date deleteDate = beforeFive.getTime();
            long daysBackTime = deleteDate.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.d(tag, "FiveDate: " + sdf.format(new Date(daysBackTime)));

            InfoDB deleteNotifications = new InfoDB(this);
            deleteNotifications.open();
            // Deletes stored pushes and quick-fill entries older than the cutoff before reading,
            // so the list shows only the remaining messages.
            deleteNotifications.deleteOldPush(daysBackTime);
            deleteNotifications.deleteOldQuickfill(daysBackTime);
            ArrayList<MessageItem> messages = deleteNotifications.getPushMessages();
            deleteNotifications.close();

            pushHolder = (LinearLayout) findViewById(R.id.push_notification_section);
            // Cleared first so that repeated refreshes do not stack copies of the same
            // notifications.
            pushHolder.removeAllViews();

            Log.d(tag, "Notification Size: " + messages.size());
            //Create Dynamic Push View Holders and Populate
            for (int j = 0; j < messages.size(); j++) {
                // Inflated with attachToRoot false so the holder supplies the layout parameters,
                // then added explicitly below.
                View pushlayout = getLayoutInflater().inflate(R.layout.push_notification, pushHolder, false);
                pushHolder.addView(pushlayout);

                TextView pushNotificationText = (TextView) pushlayout.findViewById(R.id.tv_notification_text);
                TextView pushNotificationDate = (TextView) pushlayout.findViewById(R.id.tv_notification_date);
                ImageButton pushDelete = (ImageButton) pushlayout.findViewById(R.id.ib_close);
                RelativeLayout pushLayout = (RelativeLayout) pushlayout.findViewById(R.id.rl_push_notification);

                pushNotificationText.setText(messages.get(j).message);
                long dateTime = messages.get(j).postTime;
                // Format is month/day/year, two spaces, then a 12-hour time with an AM/PM marker,
                // with the US locale.
                SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy  hh:mma", Locale.US);
                String dateTimeString = sdf2.format(new Date(dateTime));
                pushNotificationDate.setText(dateTimeString);
                // The close button deletes from the table that matches the push type: type 1 goes
                // to push specials, any other type to quick-fill.
                pushDelete.setOnClickListener(new PushDeleteListener(messages.get(j).messageID, messages.get(j).pushType));
                // Only type 1 pushes open a screen when tapped. Other types get no click listener,
                // only a different background color.
                if (messages.get(j).pushType == 1) {
                    pushLayout.setOnClickListener(new PushSpecialListener(messages.get(j).messageID));
                } else {
                    pushLayout.setBackgroundColor(getResources().getColor(R.color.notification_holder_bg_not_clickable));
                }
            }

            Log.d(tag, "appMenuOrtho size: " + appMenuOrtho.size());
            setupMenu(appMenuOrtho);

            // Runs after the quick-access loop, which may have made the fast menu visible. Hiding
            // it here wins for forced or package-matched builds.
            if (getResources().getBoolean(R.bool.force_my_dds) ||
                    this.getApplicationContext().getPackageName().equalsIgnoreCase(getResources().getString(R.string.PACKAGE_MY_DDS))) {
                LinearLayout fastMenuContainer = (LinearLayout) findViewById(R.id.fastMenuContainer);
                fastMenuContainer.setVisibility(View.GONE);
            }

        } catch (Exception e) {

            // Any failure in the steps above lands here. The screen keeps whatever was built
            // before the failing step.
            if (idb != null) idb.close();
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before the content view is set. It is called before
        // super.onCreate, which applies the layout given to setLayoutResource.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setLayoutResource(R.layout.main);
        super.onCreate(savedInstanceState);

        trackHome();
        doLogo = false;

        getSupportActionBar().hide();

        // When "isSetup" is true, shouldUpdate below defaults to false, unless "shouldUpdateData"
        // is given explicitly.
        boolean shouldSetup = getIntent().getBooleanExtra("isSetup", false);

        //Get Account
        AccountDB adb = new AccountDB(this);
        adb.open();
        account = adb.getAccount();
        adb.close();

        //Get Client
        ClientDB db = new ClientDB(this);
        db.open();
        clientInfo = db.getClient();
        db.close();

        InfoDB info = new InfoDB(this);
        info.open();
        // Resets the "finished" and "processing" settings to 0 each time the home screen is
        // created.
        info.setSetting("finished", 0);
        info.setSetting("processing", 0);
        info.close();

        String testEncrypt = "TESTencrypt";
        byte[] encryptByte = testEncrypt.getBytes();
        Log.d(tag, "Before Encryption: " + testEncrypt);
        String testKey = "this is a key";
        byte[] keyByte = testKey.getBytes();

        String testName = this.getApplicationContext().getPackageName();

        final ImageView imgLogo = (ImageView) findViewById(R.id.logo);
        RelativeLayout imageHolder = (RelativeLayout) findViewById(R.id.headerImages);
        LinearLayout menu_holder = (LinearLayout) findViewById(R.id.menu_holder);
        pushHolder = (LinearLayout) findViewById(R.id.push_notification_section);


        Resources r = getResources();
        // From here to the setImageDrawable call this repeats refresh's tall-header layout, but
        // without checking getHomeExt. The refresh call further down collapses it again when the
        // extension is blank.
        float scaleDP1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, r.getDisplayMetrics());
        float scaleDP96 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, r.getDisplayMetrics());
        Log.d(tag, "DP to pixels: 370dp=" + scaleDP1 + " 96=" + scaleDP96);
        int valueInDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 800, getResources().getDisplayMetrics());
        int valueInDP2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 100, getResources().getDisplayMetrics());
        Log.d(tag, "valueInPixels: " + scaleDP1);
        Log.d(tag, "valueInDP: " + valueInDP);
        Log.d(tag, "valueInDp2: " + valueInDP2);

        getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, R.layout.main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated
        Log.d(tag, "Screen Width: " + width + " Screen Height: " + height);


        int fastbarSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, r.getDisplayMetrics());
        int headerPush = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, r.getDisplayMetrics());
        int logoSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, r.getDisplayMetrics());
        int bottomSpace = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, r.getDisplayMetrics());
        int scaleHeight = height - (fastbarSize + logoSize + headerPush + bottomSpace);
        menu_holder.setPadding(0, scaleHeight, 0, 0);


        final ImageView imageview = (ImageView) findViewById(R.id.main_background_image);
        Drawable drblPath = getHomeImage();
        imageview.setImageDrawable(drblPath);

        // Result sent back to whatever activity started this one, once this one finishes.
        this.setResult(App.FINISH_RESULT);

        setupLogo();

        // shouldUpdate is true by default, false when started with isSetup, and can be set
        // directly by the "shouldUpdateData" extra.
        boolean shouldUpdate = getIntent().getBooleanExtra("shouldUpdateData", !shouldSetup);
        if (getIntent().hasExtra("toIntent")) {
            String toIntent = getIntent().getStringExtra("toIntent");
            // The aligner ID is the text of the intent data before the first "-"; for example,
            // data "12-3" gives ID 12.
            int alignerID = Integer.valueOf(getIntent().getDataString().split("-")[0]);
            AlignerDB adbDbDB = new AlignerDB(this);
            adbDbDB.open();
            AlignerItem aligner = adbDbDB.selectAlignerWithID(alignerID);
            adbDbDB.close();

            if (aligner != null) {
                // Opening an aligner screen replaces the data update for this launch.
                shouldUpdate = false;

                Log.d(tag, "to intent: " + toIntent);

                // Goes to AlignerChange only if requested and another aligner is left. With
                // current 5 of total 6 the check 6 <= 6 passes; with 6 of 6 it fails, and
                // AlignerFinish opens. Any other toIntent value also opens AlignerFinish.
                if (toIntent.equals("AlignerChange") && aligner.currentAligner + 1 <= aligner.totalAligners) {
                    Intent intent = new Intent(this.getApplicationContext(), AlignerChange.class);
                    intent.putExtra("alignerCurrent", alignerID);
                    intent.putExtra("accountID", account.getID());

                    this.startActivityForResult(intent, App.MAIN_MENU_CODE);

                } else {
                    Intent intent = new Intent(this.getApplicationContext(), AlignerFinish.class);
                    intent.putExtra("alignerCurrent", alignerID);
                    intent.putExtra("accountID", account.getID());
                    this.startActivityForResult(intent, App.MAIN_MENU_CODE);
                }
            }
        }

        // restore whether an update already ran before the activity was recreated
        if (savedInstanceState != null) {
            // Read here directly because onRestoreInstanceState runs only after onCreate, too late
            // for the update check below.
            if (savedInstanceState.containsKey("didUpdate")) {
                didUpdate = savedInstanceState.getBoolean("didUpdate");
            }
        }
        Log.d(tag, "didUpdate: " + didUpdate);

        // Starts the update only when wanted and not already done. Its MAIN_MENU_CODE result sets
        // didUpdate and refreshes.
        if (shouldUpdate && !didUpdate) {
            //Starts Update Process
            Intent intent = new Intent(this.getApplicationContext(), AccountProcessing.class);
            // account comes from the DB read above. A null account would throw here.
            intent.putExtra("accountID", account.getID());

            if (clientInfo != null) {
                intent.putExtra("clientID", clientInfo.getClientID());
            }

            startActivityForResult(intent, App.MAIN_MENU_CODE);
        }

        // Builds the screen with what is stored now; the update's result triggers a second refresh
        // once it returns.
        refresh();

        LinearLayout main_menu_layout = (LinearLayout) findViewById(R.id.main_menu_layout);

        Log.d(tag, "appMenuOrtho size: " + appMenuOrtho.size());

        //REMINDER SYSTEM
        File reminderDir = this.getDir("reminder", Context.MODE_PRIVATE);
        // Reminder state is kept as comma-separated lines in reminders.txt inside the app's
        // private "reminder" directory.
        File checkFile = new File(reminderDir.getAbsolutePath() + "/reminders.txt");
        if (!checkFile.exists()) {
            try {
                //---Create Calendar for resetting
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());

                //---Create New Reminder File Writer
                checkFile.createNewFile();
                FileWriter filewriter = new FileWriter(checkFile);
                BufferedWriter out = new BufferedWriter(filewriter);
                // On first launch the file gets a single line: the value "4" and the current time
                // in milliseconds. The same pair is then passed to the alarm setup.
                out.write("4" + "," + String.valueOf(cal.getTimeInMillis()));
                out.close();

                //---Save to Alarm Manager
                AccountEdit.setReminderTimer(this.getApplicationContext(), "4", String.valueOf(cal.getTimeInMillis()));
                Log.d(tag, "Reminder Set");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File reminderFile = new File(reminderDir.getAbsolutePath() + "/reminders.txt");
            try {

                BufferedReader currentReminder = new BufferedReader(new FileReader(reminderFile));
                String line;
                // Each stored line is applied again on every create. A first field of "0" cancels
                // the reminder timer; any other line sets it using its first two fields.
                while ((line = currentReminder.readLine()) != null) {
                    String[] entry = line.split(",");
                    if (entry[0].equals("0")) {
                        Log.d(tag, "onCancel Recall Reminder: " + line);
                        AccountEdit.cancelReminderTimer(this.getApplicationContext());
                    } else {
                        Log.d(tag, "onSave Recall Reminder: " + line);
                        AccountEdit.setReminderTimer(this.getApplicationContext(), entry[0], entry[1]);
                        Log.d(tag, "Reminder Set");
                    }
                }
                currentReminder.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Runs last, after refresh, so the rewards view is set up on the fully built screen.
        setupRewards();
    }

    private void setupMenu(ArrayList<MenuItemCollection> menuItems) {
        String testName = this.getApplicationContext().getPackageName();
        Boolean hasPackage = testName.equalsIgnoreCase(getResources().getString(R.string.PACKAGE_MY_DDS));
        LinearLayout main_menu_layout = (LinearLayout) findViewById(R.id.main_menu_layout);

        // Cleared first so that each refresh replaces the rows instead of adding to them.
        main_menu_layout.removeAllViews();

        for (int i = 0; i < menuItems.size(); i++) {
            // One inflated row per collection, in list order; each row shows up to two items.
            View itemView = getMenuItem(i, menuItems);
            main_menu_layout.addView(itemView);
        }
    }

    private AccountItem getUserAccount() {
        // Reads the account fresh from the DB instead of using the cached account field.
        AccountDB db = new AccountDB(getApplicationContext());
        db.open();
        AccountItem account = db.getAccount();
        db.close();
        return account;
    }

    private int getMenuCategoryForItem(MenuItem item) {
        ArrayList<String> categoryContact = new ArrayList<String>();
        ArrayList<String> categoryCare = new ArrayList<String>();
        String[] contactKeys = new String[]{"refer", "contact", "website", "social", "specials"};
        // A value in neither array, such as "hours", gets CATEGORY_NONE. "website" gives
        // CATEGORY_CONTACT and "photo" gives CATEGORY_CARE.
        String[] careKeys = new String[]{"planner", "services", "aligner", "photo", "education", "request_apt", "pain_center"};

        categoryContact.addAll(Arrays.asList(contactKeys));
        categoryCare.addAll(Arrays.asList(careKeys));

        String thisValue = item.getValue();
        Log.d(tag, "Menu Item Value: " + thisValue);
        Log.d(tag, "Menu Item ID: " + item.getMenuID());

        if (categoryContact.contains(thisValue)) {
            return CATEGORY_CONTACT;
        } else if (categoryCare.contains(thisValue)) {
            return CATEGORY_CARE;
        }
        return CATEGORY_NONE;
    }

    private void setupRewards() {
        final RewardHandler rewardHandler = new RewardHandler(this);
        // When rewards are off, this returns before the rewards view is made visible or given a
        // click handler.
        if (rewardHandler.isEnabled() == false) return;
        rewardHandler.setAccount(getUserAccount().getEmail());
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_rewards_home);
        layout.setVisibility(View.VISIBLE);
        TextView rewardPoints = (TextView) findViewById(R.id.tv_reward_points_home);
        // Points are shown as plain text, for example "250"; refreshRewardsIndicator updates the
        // same view on each resume.
        rewardPoints.setText(rewardHandler.getPoints() + "");

        LinearLayout rewardLayout = (LinearLayout) findViewById(R.id.ll_rewards_home);
        rewardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("", "rewards indicator clicked");
                // The client and account are read again at click time, so changes made after setup
                // are reflected.
                ClientDB clientDb = new ClientDB(getApplicationContext());
                clientDb.open();
                ClientItem client = clientDb.getClient();
                clientDb.close();

                AccountDB aDb = new AccountDB(getApplicationContext());
                aDb.open();
                AccountItem account = aDb.getAccount();
                int accountCount = aDb.count();
                aDb.close();
                // Without an accepted agreement, an alert with the dentist's display name filled
                // in is shown instead of the rewards screen.
                if (account.getAgreement() == false) {
                    String warning = getContent(R.string.KEY_WARNING_NO_ACCOUNT, R.string.WARNING_NO_ACCOUNT);
                    warning = warning.replace("{dentist_name}", client.getDisplayName());
                    showAlert(warning);
                } else {
                    // More than one stored account adds selectMember, the same rule
                    // getIntentWithAccountInfo applies.
                    if (accountCount > 1) {
                        Intent intent = new Intent(ctx, RewardsActivity.class);
                        intent.putExtra("selectMember", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ctx, RewardsActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void animateToNext() {
        Integer api = Build.VERSION.SDK_INT;

        // Runs only on API levels above 21, starting RewardsActivity with a scene transition; on
        // lower levels it does nothing.
        if (api > 21) {
            Intent intent = new Intent(ctx, RewardsActivity.class);

            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        }
    }

    private void showSuccessScreen() {
        Intent intent = new Intent(ctx, RewardSuccessActivity.class);
        // Always shows a fixed 100 points, not a value read from the reward handler.
        int points = 100;
        intent.putExtra("points_earned", points);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void refreshRewardsIndicator() {
        RewardHandler rewardHandler = new RewardHandler(this);
        // Updates only the points text; the view's visibility and click handler stay as
        // setupRewards left them.
        if (rewardHandler.isEnabled() == false) return;
        rewardHandler.setAccount(getUserAccount().getEmail());
        TextView rewardPoints = (TextView) findViewById(R.id.tv_reward_points_home);
        rewardPoints.setText(rewardHandler.getPoints() + "");
    }

    private boolean showRewardSuccessIfNecessary() {
        RewardHandler rewardHandler = new RewardHandler(this);
        rewardHandler.setAccount(getUserAccount().getEmail());
        if (rewardHandler.getShowSignupAward()) {
            // The flag is cleared before points are checked, so the signup award screen can appear
            // at most once, and not at all when points are 0.
            rewardHandler.setShowSignupAward(false);
            int points = rewardHandler.getPoints();
            if (points > 0) {
                Intent intent = new Intent(this, RewardSuccessActivity.class);
                intent.putExtra("points_earned", points);
                intent.putExtra("title", getResources().getString(R.string.welcome_points_title));
                intent.putExtra("subtitle", getResources().getString(R.string.welcome_points_subtitle));
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
        // Returns true on every path, whether or not the success screen was shown.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for MAIN_MENU_CODE, whatever its result code, marks the update as done and
        // rebuilds the screen.
        if (requestCode == App.MAIN_MENU_CODE) {
            didUpdate = true;
            Log.d(tag, "didUpdate:" + didUpdate);
            refresh();
        } else if (requestCode == App.SELECT_LOCATION_CODE) {
            // SelectLocation returns the chosen location's ID as the result code. Only positive
            // IDs are looked up; 0 or less does nothing.
            if (resultCode > 0) {
                ClientDB cdb = new ClientDB(this);
                cdb.open();
                LocationItem location = cdb.getLocation(resultCode);
                cdb.close();
                //name,address,city,state
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(location.getName()) + "+" + Uri.encode(location.getAddress()) + "+" + Uri.encode(location.getCity()) + "+" + Uri.encode(location.getState()) + "+" + Uri.encode(location.getZip()) + "&z=15");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(mapIntent);
            }
        }

    }

    /**
     * Click handler for a notification's close button. It holds the message ID and push type so it
     * knows which table row to delete.
     */
    public class PushDeleteListener implements View.OnClickListener {
        int pushID;
        int pushType;

        public PushDeleteListener(int PushID, int pushType) {
            pushID = PushID;
            this.pushType = pushType;
        }

        @Override
        public void onClick(View view) {
            Log.d(tag, "Push Delete Button Clicked");

            InfoDB pushDelete = new InfoDB(getApplicationContext());
            pushDelete.open();

            if (pushType == 1) {


                Log.d(tag, "Deleted Push Special ID: " + pushID);
                pushDelete.deletePushSpecial(pushID);
            } else {
                Log.d(tag, "Deleted Quick FIll ID: " + pushID);
                pushDelete.deleteQuickFill(pushID);
            }

            pushDelete.close();
            // Refreshing after the delete rebuilds the list without the removed message.
            refresh();
        }
    }

    /**
     * Click handler for type 1 notifications. Its field holds the message ID, which is passed on
     * as the special push ID.
     */
    public class PushSpecialListener implements View.OnClickListener {

        int menuID;

        public PushSpecialListener(int menuIDparam) {
            menuID = menuIDparam;

        }

        @Override
        public void onClick(View view) {
            Log.d(tag, "Push Special Button Clicked");

            InfoDB pushSpecial = new InfoDB(getApplicationContext());
            pushSpecial.open();
            pushSpecial.close();

            // Built with new Intent rather than getIntentWithAccountInfo, so no accountID or
            // selectMember extras are added. The other extras match moduleSpecialsSelected plus
            // the two push-notification markers.
            Intent intent = new Intent(ctx, SpecialList.class);
            intent.putExtra("tableName", "special");
            intent.putExtra("fileName", "special_mo_");
            intent.putExtra("folderName", "specials");
            intent.putExtra("clientID", clientInfo.getClientID());
            intent.putExtra("doUpdate", !specialsUpdated);
            intent.putExtra("version", new String[]{"special"});
            intent.putExtra("orderByPriority", true);
            intent.putExtra("FROM_SPECIAL_PUSH_NOTIFICATION", true);
            intent.putExtra("FROM_SPECIAL_PUSH_NOTIFICATION_ID", menuID);
            intent.putExtra(ActionBarTitleKey, getString(R.string.title_specials));
            // Set before startActivity, so later specials screens get doUpdate false.
            specialsUpdated = true;
            startActivity(intent);

        }
    }

    public void quickAccessImages(int i, MenuItem menuView, int iconHolder, int titleHolder) {

        File menuDir = this.getApplicationContext().getDir("menu", Context.MODE_PRIVATE);
        // Items with the value "links" can appear several times, so their file name gets the menu
        // ID added; for example "links_12".
        String FileNameQA = menuView.getValue();
        if (FileNameQA.equals("links")) {
            FileNameQA = FileNameQA + "_" + menuView.getMenuID();
            Log.d(tag, "ListFileName1: " + FileNameQA);
        }

        Log.d(tag, "ListFileName2: " + FileNameQA);
        // Looks for a downloaded icon in the private "menu" directory whose name is matched by
        // NameFilter; the first match is used.
        File fileQA[] = menuDir.listFiles(new NameFilter(FileNameQA));
        final ImageView imageview = (ImageView) findViewById(iconHolder);
        Log.d(tag, "FilesLength: " + fileQA.length);
        if (fileQA.length > 0) {

            Drawable drblQA = new BitmapDrawable(this.getApplicationContext().getResources(), fileQA[0].getAbsolutePath());
            Log.d(tag, "drblAbsolute: " + fileQA[0].getAbsolutePath());
            imageview.setImageDrawable(drblQA);
        } else {
            int typeID = 0;
            if (clientInfo != null) {
                typeID = clientInfo.getTypeID();
            }

            // When no file matches, a drawable resource with the same name as the value is used.
            // getIdentifier returns 0 when no such resource exists.
            int typeRidQA = this.getApplicationContext().getResources().getIdentifier(FileNameQA, "drawable", this.getApplicationContext().getPackageName());

            if (typeRidQA > 0) {

                Log.d(tag, "typeRid:" + typeRidQA);
                imageview.setImageResource(typeRidQA);

            } else {

                Log.d(tag, "defaultRid:" + typeRidQA);
                imageview.setImageResource(typeRidQA);

            }
        }


        TextView titleQA = (TextView) findViewById(titleHolder);
        // An empty quick title falls back to the item's full name.
        if (menuView.getQuickTitle().equals("")) {
            titleQA.setText(menuView.getName());
        } else {
            titleQA.setText(menuView.getQuickTitle());
        }

    }

    //----SETUP LOGO AND MENU---
    public void setupLogo() {
        final ImageView imageview = (ImageView) findViewById(R.id.logo);
        // getLogo is defined outside the code shown here; this method only puts its Drawable on
        // the logo view.
        Drawable drbl = getLogo();
        imageview.setImageDrawable(drbl);

    }

    public View getMenuItemLayout(MenuItem item) {
        LayoutInflater layoutInflator = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflator.inflate(R.layout.main_menu_single_item, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);

        // Fallback name for the {dentist_name} placeholder when the client's display name is
        // empty.
        String dentistNameRaw = "My Dentist";
        if (!clientInfo.getDisplayName().equals("")) {
            dentistNameRaw = clientInfo.getDisplayName();
        }

        // Same ID scheme as the grid: the view ID becomes the menu ID and the item is recorded in
        // menu_id_map for onClick.
        view.setId(item.getMenuID());
        view.setOnClickListener(this);
        menu_id_map.put(item.getMenuID(),item);

        titleView.setText(item.getName().replace("{dentist_name}", dentistNameRaw));

        setMenuItemIcon(iconView,item);
        return view;
    }

    private void setMenuItemIcon(ImageView iconView, MenuItem item) {
        File menuDir = ctx.getDir("menu", Context.MODE_PRIVATE);
        String FileName =item.getValue();
        Log.d(tag, "FileName: " + FileName);
        if (FileName.equals("links")) {
            // "links" items get their menu ID added to the file name, for example "links_12", so
            // each link tile can have its own icon.
            FileName = FileName + "_" + item.getMenuID();
            Log.d(tag, "ListFileName1: " + FileName);
        } else {
            Log.d(tag, "Filename not equal to links");
        }
        File file[] = menuDir.listFiles(new NameFilter(FileName));

        if (file.length > 0) {
            Drawable drbl = new BitmapDrawable(ctx.getResources(), file[0].getAbsolutePath());
            iconView.setImageDrawable(drbl);
        } else {
            // Type ID used in the fallback resource name; it stays 2 only when clientInfo is null.
            int typeID = 2;
            if (clientInfo != null) {
                Log.d(tag, "Type ID: " + clientInfo.getTypeID());
                typeID = clientInfo.getTypeID();
            }

            int defaultRid = ctx.getResources().getIdentifier(item.getValue(), "drawable", ctx.getPackageName());
            // The fallback tries "<value>_<typeID>" first, for example "contact_3", and then the
            // plain value. Both use the item's value without the links suffix.
            int typeRid = ctx.getResources().getIdentifier(item.getValue() + "_" + typeID, "drawable", ctx.getPackageName());

            if (typeRid > 0) {
                iconView.setImageResource(typeRid);
            } else {
                iconView.setImageResource(defaultRid);
            }
        }
    }

    public View getMenuItem(int pos, ArrayList<MenuItemCollection> menuItems) {
        // The local ctx is the application context and shadows the field of the same name; it is
        // used for inflating and resource lookups in this method.
        final Context ctx = getApplicationContext();
        MenuItemCollection item = menuItems.get(pos);
        LayoutInflater layoutInflator = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflator.inflate(R.layout.main_ortho_item, null);

        // Forced or package-matched builds get transparent title bars and a bundled bold font from
        // assets.
        if (getResources().getBoolean(R.bool.force_my_dds) ||
                this.getApplicationContext().getPackageName().equalsIgnoreCase(getResources().getString(R.string.PACKAGE_MY_DDS))) {
            LinearLayout titleLayoutLeft = (LinearLayout) view.findViewById(R.id.ll_left_title);
            LinearLayout titleLayoutRight = (LinearLayout) view.findViewById(R.id.ll_right_title);
            titleLayoutLeft.setBackgroundColor(getResources().getColor(R.color.transparent));
            titleLayoutRight.setBackgroundColor(getResources().getColor(R.color.transparent));

            TextView menuTitle1 = (TextView) view.findViewById(R.id.menuTitle1);
            TextView menuTitle2 = (TextView) view.findViewById(R.id.menuTitle2);

            Typeface myDDSFont = Typeface.createFromAsset(getAssets(), "fonts/CALIF_bold.TTF");
            menuTitle1.setTypeface(myDDSFont);
            menuTitle2.setTypeface(myDDSFont);
        }

        LinearLayout mainlayout1 = (LinearLayout) view.findViewById(R.id.menuLeft);
        LinearLayout mainlayout2 = (LinearLayout) view.findViewById(R.id.menuRight);

        // The left half is bound to the first item and the right half to the second. Each gets
        // that item's menu ID as its view ID and a map entry so onClick can resolve it.
        if (item.getItems().size() >= 1 && item.getItems().get(0) != null) {
            mainlayout1.setId(((MenuItem) item.getItems().get(0)).getMenuID());
            mainlayout1.setOnClickListener(this);
            menu_id_map.put(((MenuItem) item.getItems().get(0)).getMenuID(), item.getItems().get(0));
        }
        if (item.getItems().size() >= 2 && item.getItems().get(1) != null) {
            mainlayout2.setId(((MenuItem) item.getItems().get(1)).getMenuID());
            mainlayout2.setOnClickListener(this);
            menu_id_map.put(((MenuItem) item.getItems().get(1)).getMenuID(), item.getItems().get(1));
        }

        // Both halves are tagged with the row position in appMenuOrtho.
        mainlayout1.setTag(pos);
        mainlayout2.setTag(pos);

        ArrayList<TextView> titles = new ArrayList<TextView>();
        ArrayList<ImageView> icons = new ArrayList<ImageView>();

        titles.add((TextView) view.findViewById(R.id.menuTitle1));
        titles.add((TextView) view.findViewById(R.id.menuTitle2));
        icons.add((ImageView) view.findViewById(R.id.icon1));
        icons.add((ImageView) view.findViewById(R.id.icon2));

        File menuDir = ctx.getDir("menu", Context.MODE_PRIVATE);

        // Fills the title and icon of each half in item order; the titles and icons lists hold one
        // entry per half, left then right.
        for (int i = 0; i < item.getItems().size(); i++) {


            String dentistNameRaw = "My Dentist";
            if (!clientInfo.getDisplayName().equals("")) {
                dentistNameRaw = clientInfo.getDisplayName();
            }
            // Replaces the {dentist_name} placeholder with the display name, or with "My Dentist"
            // when it is empty.
            titles.get(i).setText(((MenuItem) item.getItems().get(i)).getName().replace("{dentist_name}", dentistNameRaw));

            String FileName = ((MenuItem) item.getItems().get(i)).getValue();
            Log.d(tag, "FileName: " + FileName);
            if (FileName.equals("links")) {
                FileName = FileName + "_" + ((MenuItem) item.getItems().get(i)).getMenuID();
                Log.d(tag, "ListFileName1: " + FileName);
            } else {
                Log.d(tag, "Filename not equal to links");
            }
            File file[] = menuDir.listFiles(new NameFilter(FileName));

            if (file.length > 0) {
                Drawable drbl = new BitmapDrawable(ctx.getResources(), file[0].getAbsolutePath());
                icons.get(i).setImageDrawable(drbl);
            } else {

                int typeID = 2;
                if (clientInfo != null) {
                    Log.d(tag, "Type ID: " + clientInfo.getTypeID());
                    typeID = clientInfo.getTypeID();
                }

                int defaultRid = ctx.getResources().getIdentifier((item.getItems().get(i)).getValue(), "drawable", ctx.getPackageName());
                // Icon fallback matches setMenuItemIcon: a type-specific drawable such as
                // "photo_3" first, then the drawable named by the plain value.
                int typeRid = ctx.getResources().getIdentifier((item.getItems().get(i)).getValue() + "_" + typeID, "drawable", ctx.getPackageName());

                if (typeRid > 0) {
                    icons.get(i).setImageResource(typeRid);
                } else {
                    icons.get(i).setImageResource(defaultRid);
                }
            }
        }

        Log.d(tag, "Main Menu Item Not Centered: " + item.getItems().size());
        // A row with one item hides its right half, so the left tile stands alone.
        if (item.getItems().size() <= 1) {
            Log.d(tag, "Main Menu Item Centered");
            final LinearLayout right_layout = (LinearLayout) view.findViewById(R.id.menuRight);
            right_layout.setVisibility(View.GONE);

        }

        return view;
    }

    //--END SETUP----

    /**
     * Handles clicks on menu items
     */
    @Override
    public void onClick(View view) {
        Log.d(tag, "click");
        // Only views whose ID is a key in menu_id_map are routed to menuItemClicked. Other IDs
        // reach the my-account check, and any other view does nothing.
        if (menu_id_map.containsKey(view.getId()))
            menuItemClicked(view.getId(), menu_id_map.get(view.getId()));
        else if (view.getId() == R.id.ll_my_account) {
            moduleMyAccountSelected(menu_id_map.get(view.getId()).getName());
        }
    }

    /**
     * Handles menu navigation
     *
     * @param menuID
     * @param item
     */
    private void menuItemClicked(int menuID, MenuItem item) {

        String value = item.getValue();
        String title = item.getName();

        Log.d(MobileDentist.tag, "CLICK: " + value);

        // Reads the client fresh from the DB to fill the {dentist_name} placeholder; unlike the
        // tiles, there is no "My Dentist" fallback here.
        title = title.replace("{dentist_name}", getClient().getDisplayName());

        // Dispatches on the item's value string. A value not listed here, such as one the menu
        // table adds later, does nothing when clicked.
        if (value.equals("refer"))
            moduleReferSelected(title);
        else if (value.equals("forms"))
            modulePatientFormsSelected(title);
        else if (value.equals("map"))
            moduleMapSelected(title);
        else if (value.equals("website"))
            moduleWebsiteSelected(title);
        else if (value.equals("contact"))
            moduleContactSelected(title);
        else if (value.equals("pain_center"))
            modulePainCenterSelected(title);
        else if (value.equals("request_apt"))
            moduleRequestAppointmentSelected(title);
        else if (value.equals("my_account"))
            moduleMyAccountSelected(title);
        else if (value.equals("awards")) {
            moduleRewardsSelected(title);
        } else if (value.equals("aligner")) {
            moduleAlignerSelected(title);
        } else if (value.equals("planner")) {
            moduleTreatmentPlannerSelected(title);
        } else if (value.equals("social")) {
            moduleSocialSelected(title);
        } else if (value.equals("doctors"))
            moduleDoctorsSelected(title);
        else if (value.equals("feedback"))
            moduleFeedbackSelected(menuID, title);
        else if (value.equals("photo"))
            modulePhotoSelected(title);
        else if (value.equals("family"))
            moduleFamilySelected(title);
        else if (value.equals("education"))
            moduleEducationSelected(title);
        else if (value.equals("specials"))
            moduleSpecialsSelected(title);
        else if (value.equals("hours"))
            moduleHoursSelected(title);
        else if (value.equals("facebook"))
            moduleFacebookSelected(title);
        else if (value.equals("services")) {
            moduleServicesSelected(title);
        } else if (value.equals("links")) {
            moduleLinksSelected(menuID, title);
        } else if (value.equals("payment")) {
            moduleBillPaySelected(menuID, title);
        } else if (value.equals("catalog")) {
            moduleCatalogSelected(menuID, title);
        }

    }

    //------MODULE SELECTIONS------------------------------------------
    private ClientItem getClient() {
        // Reads the client from the DB on every call, so callers get current data rather than the
        // clientInfo field loaded at the last refresh.
        ClientDB cdb = new ClientDB(getApplicationContext());
        cdb.open();
        ClientItem clientItem = cdb.getClient();
        cdb.close();
        return clientItem;
    }

    private MenuItem getMenuItem(int menuID) {

        // Linear search through the grid collections only. An item that exists only in appMenu,
        // such as a quick-access-only item, returns null.
        for (int i = 0; i < appMenuOrtho.size(); i++) {
            for (int j = 0; j < appMenuOrtho.get(i).getItems().size(); j++) {
                MenuItem item = appMenuOrtho.get(i).getItems().get(j);
                if (item.getMenuID() == menuID) {
                    return item;
                }
            }
        }
        return null;

    }

    private void moduleBillPaySelected(int menuID, String title) {
        Intent intent = getIntentWithAccountInfo(BillPayStart.class);
        String stepTitle = getResources().getString(R.string.BILL_PAY_START_TITLE);
        String stepContent = getResources().getString(R.string.BILL_PAY_START_CONTENT);

        ClientItem client = getClient();
        // The client's quickPay and payPlan values are passed on as int extras under fixed keys.
        int qp = client.quickPay;
        int pp = client.payPlan;

        intent.putExtra("quickPayKey", qp);
        intent.putExtra("payPlanKey", pp);

        intent.putExtra("leftTitle", "Continue");
        // The start page is an HTML string: the title resource in an h2, followed by the content
        // resource.
        intent.putExtra("htmlContent", "<h2>" + stepTitle + "</h2>" + stepContent);
        intent.putExtra("menuID", menuID);
        intent.putExtra(ActionBarTitleKey, title);
        startActivity(intent);
    }

    private void moduleLinksSelected(int menuID, String title) {
        // Tries the grid first, then the map that also holds quick-access items.
        MenuItem item = getMenuItem(menuID) != null ? getMenuItem(menuID) : menu_id_map.get(menuID);
        Intent intent = null;
        InfoDB db = new InfoDB(this);
        db.open();
        ArrayList<SpecialItem> links = db.getLinks(item.getMenuID());
        db.close();

        Boolean shouldShow = true;

        // An item with empty content shows its links. A single link opens directly in a viewer;
        // more than one opens the list screen. An item with content shows that content first.
        if (item != null && item.getContent().equals("")) {
            // display as list. auto redirect if only 1 link
            intent = getIntentWithAccountInfo(SpecialList.class);

            if (links.size() == 1) {
                Uri uri = Uri.parse(links.get(0).getContent());

                // A single link whose title contains this keyword, in any case, opens
                // PaymentActivity instead of a URL viewer. That new Intent carries only the title
                // extra.
                if (links.get(0).getTitle().toLowerCase().contains("braintree")) {
                    intent = new Intent(this, PaymentActivity.class);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    // The viewer has already been started, so the shared startActivity at the end
                    // is skipped.
                    shouldShow = false;
                }
            } else {
                intent.putExtra("tableName", "links");
                intent.putExtra("fileName", "link_mo_");
                intent.putExtra("folderName", "links");
                intent.putExtra("orderByPriority", true);
                intent.putExtra("contentIsUrl", true);
                intent.putExtra("menuID", item.getMenuID());
            }
        } else {
            intent = getIntentWithAccountInfo(LinkContent.class);
            // The button text depends on whether more links follow the content page: "Next" for
            // more than one, "Continue" otherwise.
            if (links.size() > 1) {
                intent.putExtra("leftTitle", "Next");
            } else {
                intent.putExtra("leftTitle", "Continue");
            }
            intent.putExtra("htmlContent", "<h2>" + item.getName() + "</h2>" + item.getContent());
            intent.putExtra("menuID", item.getMenuID());

        }
        intent.putExtra(ActionBarTitleKey, title);

        if (shouldShow) {
            startActivity(intent);
        }
    }

    private void moduleServicesSelected(String title) {
        // Like most launchers here, this uses getIntentWithAccountInfo, so Services gets accountID
        // and, with several accounts, selectMember.
        Intent intent = getIntentWithAccountInfo(Services.class);
        intent.putExtra(ActionBarTitleKey, title);
        startActivity(intent);
    }

    private void moduleFacebookSelected(String title) {
        Intent intent = getIntentWithAccountInfo(FacebookStart.class);
        intent.putExtra(ActionBarTitleKey, title);
        startActivity(intent);
    }

    private void modulePatientFormsSelected(String title) {
        Intent intent = getIntentWithAccountInfo(FormsInit.class);
        intent.putExtra(ActionBarTitleKey, title);
        startActivity(intent);
    }

    private void moduleFamilySelected(String title) {
        // Opens the account selector only when hasAccountSetup passes; otherwise that method has
        // already shown an alert.
        if (hasAccountSetup()) {
            Intent intent = getIntentWithAccountInfo(AccountSelect.class);
            intent.putExtra(ActionBarTitleKey, title);
            startActivity(intent);
        }
    }

    private void moduleCatalogSelected(int menuID, String title) {

        // Started with a plain Intent, so the catalog gets no account or title extras.
        Intent it = new Intent(MobileDentist.this, SponsorCatalogActivity.class);
        startActivity(it);

    }

    private void moduleHoursSelected(String title) {
        Intent intent = getIntentWithAccountInfo(WebContent.class);

        // The style block is three string resources joined in order: heading, subheading, content.
        String css = this.getResources().getString(R.string.WEB_HEADING) + this.getResources().getString(R.string.WEB_SUBHEADING) + this.getResources().getString(R.string.WEB_CONTENT);
        String html = "<html><head><style>" + css + "</style></head><body>";
        ClientItem clientItem = getClient();
        // Empty hours are replaced by a fixed sentence. The trailing breaks add space below the
        // text.
        String finalHTML = html + (clientItem.getHours().equals("") ? "Please contact us for availability." : clientItem.getHours()) + "<br><br><br><br></body></html>";
        intent.putExtra("htmlContent", finalHTML);
        intent.putExtra("leftAction", Intent.ACTION_DIAL);

        // The left button gets a title and a tel: URI only when a non-empty support phone exists;
        // otherwise its content is empty.
        if (clientItem.getSupportPhone() == null)
            intent.putExtra("leftContent", "");
        else {
            if (clientItem.getSupportPhone().equals("")) {
                intent.putExtra("leftContent", "");
            } else {
                intent.putExtra("leftTitle", getResources().getString(R.string.call_our_office));
                intent.putExtra("leftContent", "tel:" + clientItem.getSupportPhone());
            }
        }
        intent.putExtra(ActionBarTitleKey, title);
        startActivity(intent);
    }

    /**
     * Specials Selected
     */
    private void moduleSpecialsSelected(String title) {
        Intent intent = getIntentWithAccountInfo(SpecialList.class);
        intent.putExtra("tableName", "special");
        intent.putExtra("fileName", "special_mo_");
        intent.putExtra("folderName", "specials");
        intent.putExtra("clientID", clientInfo.getClientID());
        // True only on the first specials screen opened while the class is loaded; the flag is set
        // just below.
        intent.putExtra("doUpdate", !specialsUpdated);
        intent.putExtra("version", new String[]{"special"});
        intent.putExtra("orderByPriority", true);
        intent.putExtra(ActionBarTitleKey, title);
        specialsUpdated = true;
        startActivity(intent);
    }

    /**
     * Education Selected
     */
    private void moduleEducationSelected(String title) {
        Intent intent = getIntentWithAccountInfo(SpecialList.class);
        intent.putExtra("tableName", "education");
        intent.putExtra("fileName", "education_mo_");
        intent.putExtra("folderName", "education");
        // Education is the one list screen here opened with orderByPriority false.
        intent.putExtra("orderByPriority", false);
        intent.putExtra(ActionBarTitleKey, title);
        startActivity(intent);
    }


    private void modulePhotoSelected(String title) {
        Intent intent = getIntentWithAccountInfo(TakePhoto.class);
        intent.putExtra("isEmergency", false);
        intent.putExtra("takePictureTitle", getContent(R.string.KEY_PHOTO_CONSULT_CONTENT, R.string.PHOTO_CONSULT_CONTENT));
        // The next screen is named as a string; TakePhoto is expected to resolve it after the
        // photo step.
        intent.putExtra("nextIntent", "EmergencyComments");
        intent.putExtra(ActionBarTitleKey, title);

        startActivity(intent);
    }

    private void moduleFeedbackSelected(int menuID, String title) {
        Intent intent = null;
        MenuItem item = getMenuItem(menuID);
        // The evaluator opens either when the title is exactly "invisalign-evaluator" or when the
        // app's package name equals the hard-coded one, ignoring case.
        if (title.equals("invisalign-evaluator") || (this.getApplicationContext().getPackageName().equalsIgnoreCase("com.obnotia.summerhill") == true)) {
            intent = getIntentWithAccountInfo(InvisalignEvaluator.class);
        } else {
            // Feedback items without content go to FeedbackBegin; items with content go to
            // LinkContent, which shows it as HTML.
            if (item.getContent().equals("")) {
                intent = getIntentWithAccountInfo(FeedbackBegin.class);
            } else {
                intent = getIntentWithAccountInfo(LinkContent.class);
            }
        }

        InfoDB db = new InfoDB(this);
        db.open();
        // Reads item.getMenuID, so an ID not found in appMenuOrtho makes item null and throws
        // here.
        ArrayList<SpecialItem> links = db.getLinks(item.getMenuID());
        db.close();

        if (intent != null) {
            if (intent.getClass().getName().equals("SpecialList")) {
                if (links.size() == 1) {
                    Uri uri = Uri.parse(links.get(0).getContent());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                } else {
                    intent.putExtra("tableName", "feedback");
                    intent.putExtra("fileName", "feedback_mo_");
                    intent.putExtra("folderName", "feedback");
                    intent.putExtra("orderByPriority", true);
                    intent.putExtra("contentIsUrl", true);
                    intent.putExtra("menuID", item.getMenuID());
                }
            } else {
                // "Next" when more than one link follows, "Continue" otherwise. The same extras
                // are added whichever screen was chosen above.
                if (links.size() > 1) {
                    intent.putExtra("leftTitle", "Next");
                } else {
                    intent.putExtra("leftTitle", "Continue");
                }
                intent.putExtra("htmlContent", "<h2>" + item.getName() + "</h2>" + item.getContent());
                intent.putExtra("menuID", item.getMenuID());
            }
        }

        intent.putExtra(ActionBarTitleKey, title);
        startActivity(intent);
    }

    private void moduleDoctorsSelected(String title) {
        Intent intent = null;
        InfoDB db = new InfoDB(this);
        db.open();
        // Reads the "doctor" specials; the boolean argument's meaning lives in InfoDB.
        ArrayList<SpecialItem> doctors = db.getSpecials("doctor", true);
        db.close();

        Log.d(tag, "doctors: " + doctors.size());

        // Several doctors open the list screen. Exactly one opens that doctor's details as an HTML
        // page. None opens nothing.
        if (doctors.size() > 1) {
            intent = getIntentWithAccountInfo(SpecialList.class);
            intent.putExtra("tableName", "doctor");
            intent.putExtra("fileName", "doctor_mo_");
            intent.putExtra("folderName", "doctors");
            intent.putExtra("orderByPriority", true);

        } else if (doctors.size() == 1) {
            intent = getIntentWithAccountInfo(WebContent.class);
            intent.putExtra("htmlContent", SpecialList.getItemDetails(this, doctors.get(0), "doctors", "doctor_mo_"));
            //track it
            trackPage("/" + currentPath + "/" + doctors.get(0).getTitle());

        }
        if (intent != null) {
            intent.putExtra(ActionBarTitleKey, title);
            startActivity(intent);
        }

    }

    /**
     * Social Selected
     */
    private void moduleSocialSelected(String title) {
        Intent intent = getIntentWithAccountInfo(SpecialList.class);
        intent.putExtra("tableName", "social");
        intent.putExtra("fileName", "social_mo_");
        intent.putExtra("folderName", "social");
        intent.putExtra("orderByPriority", true);
        // contentIsUrl tells SpecialList that each social entry's content is a URL.
        intent.putExtra("contentIsUrl", true);
        intent.putExtra(ActionBarTitleKey, title);
        startActivity(intent);
    }

    private void moduleTreatmentPlannerSelected(String title) {
        // Opens the treatment planner with account extras and the title only.
        Intent intent = getIntentWithAccountInfo(Treatments.class);
        intent.putExtra(ActionBarTitleKey, title);
        startActivity(intent);
    }

    /**
     * Aligner Selected
     */
    private void moduleAlignerSelected(String title) {
        Boolean doChange = false;
        int alignerCurrent = 0;
        int alignerNext = 0;

        AlignerDB adb = new AlignerDB(this);
        adb.open();
        // The AlignerDB stays open through the loop and is closed once the intent is chosen.
        ArrayList<AlignerItem> aligners = adb.selectAllAligners();

        Intent intent = null;

        if (aligners.size() > 0) {
            boolean changeAppears = false;
            for (int i = 0; i < aligners.size(); i++) {
                String validation = AlignerSettings.alignerIsValid(aligners.get(i));
                // An empty validation string means the aligner is valid; invalid aligners are
                // skipped.
                if (validation.equals("")) {
                    Calendar nextChangeDateFromItem = Calendar.getInstance();
                    // nextChange is stored in seconds and multiplied by 1000L to get milliseconds.
                    nextChangeDateFromItem.setTimeInMillis(aligners.get(i).nextChange * 1000L);   //multiply by 1000 to convert to millisecond
                    Calendar today = Calendar.getInstance();
                    int result = today.compareTo(nextChangeDateFromItem);
                    // A positive compareTo means now is past the next change time, so the aligner
                    // is due.
                    if (result > 0) {
                        // The first due aligner fills alignerCurrent and the second fills
                        // alignerNext. A due aligner on its last step then overwrites
                        // alignerCurrent. Example: ID 3 due at 2 of 10 and ID 7 due at 10 of 10
                        // give current 3, then next 7, then current 7, so AlignerFinish opens.
                        if (alignerCurrent == 0) {
                            alignerCurrent = aligners.get(i).alignerID;
                        } else if (alignerNext == 0) {
                            alignerNext = aligners.get(i).alignerID;
                        }
                        if (aligners.get(i).currentAligner + 1 > aligners.get(i).totalAligners) {
                            changeAppears = true;
                            alignerCurrent = aligners.get(i).alignerID;
                        }
                    }
                }
            }

            // No due aligner opens the list. Any due aligner on its last step opens AlignerFinish.
            // Otherwise AlignerChange opens with doChange true.
            if (alignerCurrent == 0) {
                // no aligner is due for a change, show the list
                intent = getIntentWithAccountInfo(AlignerList.class);
            } else if (changeAppears) {
                intent = getIntentWithAccountInfo(AlignerFinish.class);
            } else {
                intent = getIntentWithAccountInfo(AlignerChange.class);
                doChange = true;
            }
        } else {
            // No aligners stored at all opens the start screen; alignerCurrent and alignerNext
            // stay 0.
            intent = getIntentWithAccountInfo(AlignerStart.class);
        }
        adb.close();

        if (intent != null) {
            intent.putExtra("alignerCurrent", alignerCurrent);
            intent.putExtra("alignerNext", alignerNext);
            // Key is spelled "allignerDoChange"; the receiving screen must read this exact
            // spelling.
            intent.putExtra("allignerDoChange", doChange);
            intent.putExtra(ActionBarTitleKey, title);
            startActivity(intent);
        }
    }

    /**
     * Rewards Selected
     */
    private void moduleRewardsSelected(String title) {
        if (hasAccountSetup()) {
            // Gated like the family and appointment modules: hasAccountSetup shows the alert and
            // returns false when the account is not ready.
            Intent intent = getIntentWithAccountInfo(RewardsActivity.class);
            intent.putExtra(ActionBarTitleKey, title);
            startActivity(intent);
        }
    }

    //---New Account handling for multiples
    private AccountItem getMainAccount() {
        AccountDB db = new AccountDB(this.getApplicationContext());
        db.open();
        // Whatever getAccount returns is treated as the main account whose ID goes into every
        // module intent.
        AccountItem parentAccount = db.getAccount();
        db.close();
        return parentAccount;
    }

    private int getNumberOfAccounts() {
        AccountDB db = new AccountDB(this.getApplicationContext());
        db.open();
        int count = 0;
        AccountItem account = db.getAccount();
        // The total row count from AccountDB; only the count is returned.
        count = db.count();
        db.close();
        return count;
    }

    private Intent getIntentWithAccountInfo(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // Every intent built here carries the main account's ID. selectMember is added only when
        // more than one account is stored, for example 2 accounts.
        intent.putExtra("accountID", getMainAccount().getID());
        if (getNumberOfAccounts() > 1)
            intent.putExtra("selectMember", true);
        return intent;
    }

    /**
     * My Account Selected
     */
    private void moduleMyAccountSelected(String title) {


        Intent intent = getIntentWithAccountInfo(AccountEdit.class);
        // Asks AccountEdit to refresh its data when it opens.
        intent.putExtra("shouldUpdateData", true);
        intent.putExtra(ActionBarTitleKey, title);
        startActivity(intent);
    }

    /**
     * Request Appointment Selected
     */
    private void moduleRequestAppointmentSelected(String title) {
        if (hasAccountSetup()) {
            Intent intent = getIntentWithAccountInfo(ChoiceScreen.class);
            String[] choices = new String[]{getResources().getString(R.string.request_next_available), getResources().getString(R.string.request_to_fit_schedule)};
            ChoiceList choiceIntents = new ChoiceList();
            // The two choices pair by index with the two classes: the first title opens
            // RequestAptTreatment and the second opens RequestAptSchedule.
            choiceIntents.add(RequestAptTreatment.class).add(RequestAptSchedule.class);
            intent.putExtra("trackPage", "RequestApt");
            intent.putExtra(ActionBarTitleKey, R.string.title_request_appointment);
            intent.putExtra("choiceTitles", choices);
            intent.putExtra("choiceIntents", choiceIntents);
            intent.putExtra("choiceHeader", getResources().getString(R.string.how_would_you_like_to_request_appointment));
            intent.putExtra("shouldSelectAccount", true);
            // Same key as the earlier put of the title resource ID; this later put replaces it
            // with the title string.
            intent.putExtra(ActionBarTitleKey, title);
            startActivity(intent);
        }

    }

    /**
     * Website Selected
     */
    private void moduleWebsiteSelected(String title) {
        // A null or empty website shows the same alert text; otherwise the URL opens in an
        // ACTION_VIEW intent.
        if (clientInfo.getWebsite() != null) {
            if (!clientInfo.getWebsite().equals("")) {
                Uri uri = Uri.parse(clientInfo.getWebsite());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.putExtra(ActionBarTitleKey, title);
                startActivity(i);
            } else {
                showAlert("Could not open website.");
            }
        } else {
            showAlert("Could not open website.");
        }

    }

    /**
     * Map Selected
     */
    private void moduleMapSelected(String title) {
        ClientDB cdb1 = new ClientDB(this.getApplicationContext());
        cdb1.open();
        ArrayList<LocationItem> locations = cdb1.getLocations();
        cdb1.close();

        Log.d(tag, "locations: " + locations.size());

        //Start Google maps direct to location if there is just one.
        //otherwise, start the SelectLocation activity for result

        if (locations.size() <= 1) {
            // With no stored locations, the client's own address is used; with exactly one, that
            // location's fields replace it below.
            String locationName = clientInfo.getCompanyName();
            String locationAddress = clientInfo.getAddress();
            String locationCity = clientInfo.getCity();
            String locationState = clientInfo.getState();
            String locationZip = clientInfo.getZip();

            if (locations.size() == 1) {
                locationName = locations.get(0).getName();
                locationAddress = locations.get(0).getAddress();
                locationCity = locations.get(0).getCity();
                locationState = locations.get(0).getState();
                locationZip = locations.get(0).getZip();
            }
            // Same geo query format as onActivityResult: encoded fields joined by "+", at zoom 15.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(locationName) + "+" + Uri.encode(locationAddress) + "+" + Uri.encode(locationCity) + "+" + Uri.encode(locationState) + "+" + Uri.encode(locationZip) + "&z=15");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.putExtra(ActionBarTitleKey, title);
            startActivity(mapIntent);
        } else {
            // Several locations let the user pick one. The chosen ID comes back as the result code
            // for SELECT_LOCATION_CODE.
            Intent i = new Intent(this.getApplicationContext(), SelectLocation.class);
            i.putExtra("titleDisplay", this.getApplicationContext().getString(R.string.SELECT_DIRECTION_TITLE));
            i.putExtra("actionbar_title_key",title);
            startActivityForResult(i, App.SELECT_LOCATION_CODE);

        }
    }

    private void modulePainCenterSelected(String title) {
        PainDB pdb = new PainDB(this.getApplicationContext());
        pdb.open();
        // Cleared before each pain-center visit so the new session starts with no teeth selected.
        pdb.clearTeeth();
        pdb.close();

        Log.d(tag, "include teeth: " + includeTeeth);

        Intent intent = null;
        // includeTeeth comes from the last refresh or from restored instance state.
        if (includeTeeth) {
            intent = getIntentWithAccountInfo(EmergencyTeeth.class);
        } else {
            intent = getIntentWithAccountInfo(EmergencySelectType.class);
        }
        intent.putExtra(ActionBarTitleKey, title);
        startActivity(intent);
    }

    /**
     * Refer Selected
     */
    private void moduleReferSelected(String title) {
        if (hasAccountSetup()) {
            Intent intent = getIntentWithAccountInfo(ChoiceScreen.class);
            String[] choices = new String[]{getResources().getString(R.string.select_from_contacts), getResources().getString(R.string.enter_contact_manually)};
            ChoiceList choiceIntents = new ChoiceList();
            // The first title pairs with ReferralFind and the second with ReferralEdit.
            choiceIntents.add(ReferralFind.class).add(ReferralEdit.class);
            intent.putExtra("trackPage", "Refer");
            intent.putExtra(ActionBarTitleKey,title);
            intent.putExtra("choiceTitles", choices);
            intent.putExtra("choiceIntents", choiceIntents);
            intent.putExtra("choiceHeader", getResources().getString(R.string.how_would_you_like_to_choose_contact_to_refer));
            startActivity(intent);
        }

    }

    private void moduleContactSelected(String title) {
        ContactDB cdb = new ContactDB(this.getApplicationContext());
        cdb.open();
        ArrayList<ContactItem> contacts = cdb.getContacts();
        cdb.close();

        Log.d(tag, "locations: " + contacts.size());

        // A single contact gets a generated detail page; none or several open the Contact screen.
        if (contacts.size() == 1) {

            ContactItem contact = contacts.get(0);
            File photoDir = this.getDir("contacts", Context.MODE_PRIVATE);
            // The contact's photo is looked up in the private "contacts" directory by the name
            // "contact_mo_<contact ID>".
            File file[] = photoDir.listFiles(new NameFilter("contact_mo_" + contact.getContactID()));

            Log.d(tag, "files: " + file.length);

            String imageString = "";
            if (file.length > 0) {
                // The photo block is added only when a file matched; otherwise the page has no
                // image.
                imageString = "<div class='imageHolder'><img src='file://" + file[0].getPath() + "' /></div>";
            }
            String html = "<html><head><title>Office Portal</title>";
            String css = "<style>body{font-size:16px;font-family:Arial;color:#000000;padding:10px;line-height:22px;} h3{padding-bottom:5px;margin-bottom:0px;color:#1462b5;} .imageHolder{display:block;width:290px;text-align:center;} img{max-width:290px;max-height:200px;} div{font-weight:bold;font-size:14px;}</style>";
            css += "<body>" + imageString + "<h3>" + contact.getName() + "</h3><div>" + contact.getTitle() + "</div><div>" + contact.getEmail() + "</div><div>" + contact.getPhone() + "</div><p></p>" + contact.getContent() + "<br><br><br><br><br>";

            String finalHTML = html + css + "</body></html>";
            Intent intent = getIntentWithAccountInfo(WebContent.class);
            intent.putExtra("leftTitle", getResources().getString(R.string.call));
            intent.putExtra("leftAction", Intent.ACTION_DIAL);
            // The left button dials the contact's phone; the right button opens SendEmail through
            // a serializable intent wrapper.
            intent.putExtra("leftContent", "tel:" + contact.getPhone());
            intent.putExtra("rightTitle", getResources().getString(R.string.email));
            intent.putExtra("rightAction", new MySerializableIntent(SendEmail.class));
            intent.putExtra("contentID", contact.getContactID());
            intent.putExtra("htmlContent", finalHTML);
            intent.putExtra(ActionBarTitleKey, title);
            // Started for MAIN_MENU_CODE, so returning from this page marks the update as done and
            // refreshes the home screen.
            startActivityForResult(intent, App.MAIN_MENU_CODE);
        } else {
            Intent intent = new Intent(this, Contact.class);
            startActivity(intent);
        }
    }


    private boolean hasAccountSetup() {
        try {
            ClientDB db = new ClientDB(this.getApplicationContext());
            db.open();
            ClientItem clientInfo = db.getClient();
            db.close();

            AccountDB adb = new AccountDB(this.getApplicationContext());
            adb.open();
            AccountItem account = adb.getAccount();
            adb.close();

            // Setup counts as incomplete when the agreement is not accepted or the email has fewer
            // than 2 characters. For example, an empty email shows the warning with the dentist
            // name filled in and returns false.
            if (account.getAgreement() == false || account.getEmail().length() < 2) {
                String alertMsg = getContent(R.string.KEY_WARNING_NO_ACCOUNT, R.string.WARNING_NO_ACCOUNT);
                alertMsg = alertMsg.replace("{dentist_name}", clientInfo.getDisplayName());
                showAlert(alertMsg);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            // A failure while reading the DB returns false without showing any alert.
            e.printStackTrace();
        }
        return false;

    }

    private void fadeIntoActivity() {
        // Uses the same fade animations as the reward success screens for the next transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
