/*
 * Shows the outcome of a bill payment, read from paymentsuccess.txt in the app's private "info"
 * directory, and then deletes that file. The file's first line decides whether the page is tracked
 * as End or Fail. Its second line becomes the heading and its third the body in a WebView, and if
 * reading fails a default failure message is shown instead. The toolbar buttons are set up from
 * title and content extras. The screen's result is FINISH_RESULT unless back or a relayed
 * main-menu result replaces it.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obnotia.PRACTICE_NAME.intents.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class BillPayComplete extends MainActivity{
	
	public static final String tag = BillPayComplete.class.getSimpleName();
    
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putInt("accountID", myAccount.getID());
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        refreshAccount(savedState.getInt("accountID"));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	Log.d(tag,"request code: "+requestCode);
        if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT){
        	setResult(App.MAIN_MENU_RESULT);
        	Log.d(tag,"BillPayComplete being killed.");
        	finish();
    	}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.bill_pay_complete_screen);
		super.onCreate(savedInstanceState);
		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
		// Set early so that leaving by any path other than back reports FINISH_RESULT. Callers
		// such as BillPayMenu finish when they get that code.
		setResult(App.FINISH_RESULT);
		refreshAccount(getIntent().getIntExtra("accountID",0));
		//set toolbar content/names
		Button btnLeft = (Button)findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(leftListener);
		String leftTitle = getIntent().getStringExtra("leftTitle");
		String leftContent = getIntent().getStringExtra("leftContent");
		btnLeft.setText("Back to Main Menu");
		// Content containing "tel" is treated as a phone action, so the button's visibility then
		// depends on whether the device has a phone radio. PHONE_TYPE_NONE means it has none.
		if(leftContent!=null&&leftContent.indexOf("tel")>-1){	
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			boolean isPhone = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
			if(!isPhone||leftContent.equals("")){
				btnLeft.setVisibility(View.VISIBLE);
			}
		}else if(leftTitle==null){
			btnLeft.setVisibility(View.VISIBLE);
		}
		String rightTitle = getIntent().getStringExtra("rightTitle");
		String rightContent = getIntent().getStringExtra("rightContent");
		Button btnRight = (Button)findViewById(R.id.btnRight);
		btnRight.setOnClickListener(rightListener);
		btnRight.setText(rightTitle);
		Log.d(tag,"right title: "+rightTitle+", right content: "+rightContent);
		Log.d(tag,"fall through: "+(rightContent!=null&&rightContent.indexOf("tel")>-1));
		// The right button is hidden in two cases: its content mentions "tel" but the device has
		// no telephony, or no right title was passed.
		if(rightContent!=null&&rightContent.indexOf("tel")>-1){
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			boolean isPhone = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
			if(!isPhone||rightContent.equals("")){
				btnRight.setVisibility(View.GONE);
			}
		}else if(rightTitle==null){
			btnRight.setVisibility(View.GONE);
		}
		WebView payWebView = (WebView)findViewById(R.id.billPayComplete);
		ArrayList<String> content = new ArrayList<String>();
		// This failure text is kept whenever the file cannot be read or has too few lines.
		String html = "<center><h2>"+"Payment Results"+"</h2></center>There was a problem processing your payment. Please try a different card or contact your doctor's office directly to make a payment.";
        try{
        	File internalFolder = this.getDir("info", Context.MODE_PRIVATE);
            File infoFile = new File(internalFolder.getAbsolutePath()+"/paymentsuccess.txt");
            String line = null;
        	if(infoFile.exists()){
        		BufferedReader br = new BufferedReader(new FileReader(infoFile));
        		try{
            		while((line=br.readLine())!=null){
            			content.add(line);
            		}
        		}finally{
        			br.close();
        		}
            }
    		//set html
        	html = "<center><h2>"+content.get(1)+"</center></h2>"+content.get(2);
    		Log.d(tag,"BILLPAYCOMPLETE CONTENT: "+html);
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
        	e.printStackTrace();
        }
        // Only a first line of exactly "true" counts as success. An empty or absent file is
        // tracked as Fail.
        if(!content.isEmpty()&&content.get(0).equals("true")){
			trackPage(MobileDentist.currentPath+"/BillPay/End");
		}else{
			trackPage(MobileDentist.currentPath+"/BillPay/Fail");
		}
        // The file is deleted whatever it held, so each result is shown once. A later visit
        // without a new file shows the default failure text.
        File internalFolder = this.getDir("info", Context.MODE_PRIVATE);
        File infoFile = new File(internalFolder.getAbsolutePath()+"/paymentsuccess.txt");
        if(infoFile.delete()){
			Log.d(tag,infoFile.getName()+" is deleted!");
		}
		Log.d(tag,"content: "+html);
		// A null MIME type makes the WebView treat the string as text/html.
		payWebView.loadDataWithBaseURL("", html, null, "UTF-8", null);
		LinearLayout menu = (LinearLayout)findViewById(R.id.btnMenu);
		// The button menu layout is made visible only when neither toolbar title was passed.
		if(leftTitle==null&&rightTitle==null){
			menu.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back reports MAIN_MENU_RESULT instead of the FINISH_RESULT set in onCreate.
		setResult(App.MAIN_MENU_RESULT);
		finish();
	}
	
	public final View.OnClickListener continueListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
		}
		
	};
	
	public final View.OnClickListener leftListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// REORDER_TO_FRONT brings an existing MobileDentist instance forward instead of
			// creating another. This screen is not finished by the tap.
			Intent i = new Intent(getApplicationContext(), MobileDentist.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
		
	};
	
	public final View.OnClickListener rightListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
		}
			
	};
}
