/*
 * Shows a list of choice titles passed in the launching intent, optionally under a header. Tapping
 * a row starts the activity class at the same index of the serialized ChoiceList extra and passes
 * along the current account ID. The account comes from the "accountID" extra on create and from
 * saved state on restore. When both select flags are set, a member-select screen launched with
 * request code 29 can replace the account. Child results carrying the finish or main-menu codes
 * are passed back up, and this screen closes so the stack unwinds.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.ChoiceList;

import java.util.ArrayList;

public class ChoiceScreen extends MainActivity {

    public static final String tag = "ChoiceScreen";

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the ID is saved, and onRestoreInstanceState reloads the account from it through
        // refreshAccount.
        savedInstanceState.putInt("accountID", myAccount.getID());
        savedInstanceState.putInt("stateChanged",1);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int accountID = savedInstanceState.getInt("accountID");
        refreshAccount(accountID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 29 matches the member-select launch in onCreate, whose result code carries
        // the chosen account ID rather than a status.
        if (requestCode == 29) {
            // Any result of 0 or more is taken as an account ID, so a result of 5 loads account 5;
            // a negative result closes this screen.
            if (resultCode > -1) {
                AccountDB adb = new AccountDB(getApplicationContext());
                adb.open();
                myAccount = adb.getAccount(resultCode);
                adb.close();
            } else {
                finish();
            }
        }else if (resultCode == App.FINISH_RESULT) {
           setResult(App.FINISH_RESULT);
           finish();
        }else if (requestCode == App.MAIN_MENU_CODE){
            if(resultCode == App.MAIN_MENU_RESULT){
                setResult(App.MAIN_MENU_RESULT);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutResource(R.layout.choice_screen);
        super.onCreate(savedInstanceState);

        String title = "";
        // If reading the title fails, the error is printed and the screen carries on with its
        // default title.
        try{
            title = getIntent().getStringExtra("actionbar_title_key");
            getIntent().getExtras();
            setActionBarTitle(title);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Without the extra, account 0 is loaded.
        int accountID = getIntent().getIntExtra("accountID", 0);
        refreshAccount(accountID);

        ListView choiceList = (ListView) findViewById(R.id.choiceList);

        choiceList.setOnItemClickListener(choiceMenuListener);

        String[] choices = getIntent().getStringArrayExtra("choiceTitles");
        String header = getIntent().getStringExtra("choiceHeader");

        if (header != null) {
            // add header to listView
            View h = getLayoutView(R.layout.choice_header);
            // Passing false makes the header row not selectable, so clicks only reach the choice
            // rows.
            choiceList.addHeaderView(h, null, false);
            TextView headerTitle = (TextView) findViewById(R.id.choiceHeaderTitle);
            headerTitle.setText(header);
        }

        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.choice_item, R.id.choiceTitle, choices);
        choiceList.setAdapter(aa);

        // The member-select screen opens only when both extras are true; either alone does
        // nothing.
        boolean shouldSelect = getIntent().getBooleanExtra("shouldSelectAccount", false);
        boolean forceSelect  = getIntent().getBooleanExtra("selectMember", false);
        if (shouldSelect && forceSelect) {
            Intent memberSelect = new Intent(getApplicationContext(), MemberSelect.class);
            memberSelect.putExtra("accountID", myAccount.getID());
            startActivityForResult(memberSelect, 29);
        }

    }

    public final AdapterView.OnItemClickListener choiceMenuListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChoiceList mList = (ChoiceList)getIntent().getSerializableExtra("choiceIntents");

            // Record current behaviour for Analytics
            if(getIntent().getStringExtra("trackPage").equals("RequestApt")){
                if(id == 0){
                    trackPage(MobileDentist.currentPath + getIntent().getStringExtra("trackPage") + "/NextAvailable");
                } else {
                    trackPage(MobileDentist.currentPath + getIntent().getStringExtra("trackPage") + "/Schedule");
                }
            }

            ArrayList<Class> cls = mList.getList();
            // The id comes from the ArrayAdapter, so it indexes the choices even when a header is
            // shown. With a header, tapping the first choice gives position 1 but id 0, and the
            // class at index 0 is started.
            Class testClass = cls.get((int) id);
            Log.e(tag,testClass.getName());
            Intent changeScreen = new Intent(getApplicationContext(), mList.getList().get((int) id));
            changeScreen.putExtra("accountID", myAccount.getID());
            // Using MAIN_MENU_CODE lets onActivityResult forward a main-menu result from the
            // started screen.
            startActivityForResult(changeScreen, App.MAIN_MENU_CODE);
        }
    };

}
