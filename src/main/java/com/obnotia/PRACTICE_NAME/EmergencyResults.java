/*
 * Final screen of the emergency flow. On an emergency it shows the sent message and a call prompt.
 * Otherwise it shows the photo-consult finish text and leaves the call text empty. The call button
 * opens the dialer with the client's emergency phone. The finish button returns MAIN_MENU_RESULT,
 * and each earlier screen in the chain finishes on that result, so the whole flow closes.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.ClientItem;

public class EmergencyResults extends MainActivity
{
  public static final String tag = "EmergencyResults";
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putInt("accountID", this.myAccount.getID());
    outState.putInt("stateChanged", 1);
  }
  
  @Override
  public void onRestoreInstanceState(Bundle savedState)
  {
    super.onRestoreInstanceState(savedState);
    refreshAccount(savedState.getInt("accountID"));
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if ((requestCode == App.MAIN_MENU_CODE) && (resultCode == App.MAIN_MENU_RESULT))
    {
      setResult(App.MAIN_MENU_RESULT);
      finish();
    }
  }
    
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    setLayoutResource(R.layout.emergency_results_screen); 
    super.onCreate(savedInstanceState);

    String title = getIntent().getStringExtra("actionbar_title_key");
    setActionBarTitle(title);
      
    // Default result: backing out makes EmergencyProcessing finish with FINISH_RESULT as well.
    setResult(App.FINISH_RESULT);
    refreshAccount(getIntent().getIntExtra("accountID", 0));
    ((Button)findViewById(R.id.btnCall)).setOnClickListener(this.continueListener);
    ((Button)findViewById(R.id.btnFinish)).setOnClickListener(this.continueListener);
    // The empty defaults make the non-emergency path clear callText.
    String responseText = "";
    String callText = "";
    // A missing isEmergency extra counts as an emergency.
    if (getIntent().getBooleanExtra("isEmergency", true))
    {
      trackPage(MobileDentist.currentPath + "/PainCenter/Success");
      responseText = getContent(R.string.KEY_EMERGENCY_SENT_CONTENT, R.string.EMERGENCY_SENT_CONTENT);
      callText = getContent(R.string.KEY_EMERGENCY_SENT_CALL_CONTENT, R.string.EMERGENCY_SENT_CALL_CONTENT);
    }
    else
    {
      trackPage(MobileDentist.currentPath + "/PainCenter/Photo");
      responseText = getContent(R.string.KEY_PHOTO_CONSULT_FINISH_CONTENT, R.string.PHOTO_CONSULT_FINISH_CONTENT);
    }
      
    ((TextView)findViewById(R.id.responseText)).setText(responseText);
    ((TextView)findViewById(R.id.callText)).setText(callText);
  }
  
  public final View.OnClickListener continueListener = new View.OnClickListener()
  {
    public void onClick(View sender)
    {
      // The buttons are told apart by their layout tags "call" and "finish"; a button with no tag
      // makes getTag() return null.
      if (sender.getTag().equals("call"))
      {
        ClientDB localClientDB = new ClientDB(EmergencyResults.this.getApplicationContext());
        localClientDB.open();
        ClientItem localClientItem = localClientDB.getClient();
        localClientDB.close();

        Uri localUri = Uri.parse("tel:" + localClientItem.getEmergencyPhone());
        // This only opens the dialer with the number filled in; it does not place the call.
        Intent localIntent = new Intent("android.intent.action.DIAL", localUri);
        EmergencyResults.this.startActivity(localIntent);
      }
      else if (sender.getTag().equals("finish"))
      {
        EmergencyResults.this.setResult(App.MAIN_MENU_RESULT);
        EmergencyResults.this.finish();
      }
    }
  };
}
