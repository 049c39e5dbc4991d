/*
 * Lists every form from FormDB and opens the one tapped, passing along the account ID and the
 * formPass extra it was started with. A completed form, other than the one whose package name is
 * "userInfo", opens in FormReview. Any other form opens in WebForm for editing. The list is
 * rebuilt in onCreate and on every resume, so completion changes made in those screens show on
 * return. A MAIN_MENU_RESULT or FINISH_RESULT coming back is passed on to the caller and ends this
 * screen.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnotia.PRACTICE_NAME.adapters.FormsItemAdapter;
import com.obnotia.PRACTICE_NAME.data.FormDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.FormsItem;

import java.util.ArrayList;

public class FormsMenu extends MainActivity {
    public static final String tag = FormsMenu.class.getSimpleName();

    private ArrayList<FormsItem> items;

    private ListView lv;
    private Context ctx = this;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("accountID", this.myAccount.getID());
        savedInstanceState.putInt("stateChanged", 1);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);

        // Restores myAccount from the saved ID, so the account-dependent state matches the one
        // saved in onSaveInstanceState.
        this.refreshAccount(savedInstanceState.getInt("accountID"));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes FINISH_RESULT upward so each screen in the chain closes in turn.
        if(resultCode == App.FINISH_RESULT){
            setResult(App.FINISH_RESULT);
            finish();
        }
        else{
            switch(requestCode){
                case App.MAIN_MENU_CODE:
                    if(resultCode == App.MAIN_MENU_RESULT){
                        // Passes MAIN_MENU_RESULT on to the caller, so FormsInit, which started
                        // this screen with MAIN_MENU_CODE, also finishes.
                        setResult(App.MAIN_MENU_RESULT);
                        finish();
                    }
                    break;
            }

        }
    }

    @Override
    public void onResume(){
        super.onResume();
        this.refreshData();
    }

    public AdapterView.OnItemClickListener selectListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id){
            // The item is taken from the list's adapter at the tapped position, which is the list
            // refreshData built most recently.
            FormsItem item = (FormsItem)((ListView)findViewById(R.id.item_list)).getAdapter().getItem(position);
            // Drops ".zip" and anything after it; for example, "consent.zip" becomes the package
            // name "consent".
            String pname = item.source.split("\\.zip")[0];
            // Built only for the log line; neither intent uses this path.
            String filename = "file://" + getDir("forms", Context.MODE_PRIVATE).getAbsolutePath() +
                    "/pages/" + pname + "/index.html";
            Log.d(tag, "Form Item Path: " + filename);
            // Sets the result code to the tapped form's ID, which is what this activity reports if
            // it finishes without a later setResult.
            setResult(item.formID);
            // The "userInfo" package is matched case-insensitively and always reopens for editing,
            // even when completed.
            if(item.completed > 0 && !pname.equalsIgnoreCase("userInfo")){
                Intent intent = new Intent(ctx, FormReview.class);
                intent.putExtra("accountID", getIntent().getIntExtra("accountID", 0));
                intent.putExtra("formPackageName", pname);
                intent.putExtra("formIndex",0);
                intent.putExtra("formPageName","index.html");
                intent.putExtra("FORM", item);
                // The password is the formPass extra this screen was started with, passed on
                // unchanged.
                intent.putExtra("formPass", getIntent().getStringExtra("formPass"));
                FormsMenu.this.startActivity(intent);
            }
            else {
                Intent intent = new Intent(ctx, WebForm.class);
                Log.d(tag, "Form Selection Item PName: " + pname);
                intent.putExtra("accountID", getIntent().getIntExtra("accountID", 0));
                intent.putExtra("formPackageName",pname);
                intent.putExtra("formIndex",0);
                intent.putExtra("formPageName","index.html");
                intent.putExtra("formPass", getIntent().getStringExtra("formPass"));
                intent.putExtra("FORM_NAME",item.name);
                FormsMenu.this.startActivity(intent);
            }


        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setLayoutResource(R.layout.item_list_screen);
        super.onCreate(savedInstanceState);
        this.setActionBarTitle(R.string.title_patient_forms);

        Intent it = this.getIntent();
        this.refreshAccount(it.getIntExtra("accountID", 0));

        refreshData();

    }


    /**
     * Reads all forms from a freshly opened FormDB, logs them, and closes the database before
     * binding. It then replaces the list adapter and item click listener.
     */
    public void refreshData(){
        this.lv = (ListView)findViewById(R.id.item_list);

        //get forms from db
        FormDB db = new FormDB(this);
        db.open();
        items = db.getForms();
        printFormsInfo(items);
        db.close();

        this.lv.setAdapter(new FormsItemAdapter(this, items));
        this.lv.setOnItemClickListener(this.selectListener);
    }

    private void printFormsInfo(ArrayList<FormsItem> forms){
        for(int i = 0; i < forms.size(); i++){
            FormsItem form = forms.get(i);
            Log.i(tag, i + " Form Name: " + form.name);
            Log.i(tag, i + " Form Source: " + form.source);
            Log.i(tag, i + " Form Package: " + form.formPackage);
            Log.i(tag, i + " Form ID: " + form.formID);
            Log.i(tag, i + " Form Completed: " + form.completed);
            Log.i(tag, i + " Form Sent: " + form.sent);
        }
    }
}
