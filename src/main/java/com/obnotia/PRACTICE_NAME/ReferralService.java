/*
 * Sends a referral to a friend and can copy it to the practice location. go reads the InfoDB
 * "processing" setting and works only when it is 0 or less; it sets the value to 1 first, so later
 * calls do nothing until the value is reset. It loads the sender's account, takes the stored
 * "recommend" email with its markup stripped, and posts a SendEmail packet through JSONClient.
 * When a phone number is given it sends the same text by SMS. go also stores toName, toEmail and
 * toPhone in fields, which the office email reads later on a background thread. When the server
 * reports points awarded, it stores them in RewardHandler, where ReferralResults picks them up.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.EmailDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.JSONClient;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.EmailItem;
import com.obnotia.PRACTICE_NAME.items.LocationItem;
import com.obnotia.PRACTICE_NAME.items.RewardHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReferralService 
{
  /**
   * Kept so emailToOffice, running later on an AsyncTask, can read the accountID extra again.
   */
  private Intent intent;

  private final String tag = ReferralService.class.getSimpleName();
  private Context ctx = ObnoTiaApplication.getAppContext();
  private String toName = "";
  private String toEmail = "";
  private String toPhone = "";


  protected void go(Intent i)
  {
    intent = i;
    InfoDB infoDB = new InfoDB(ctx);
    infoDB.open();
    int processing = infoDB.getSetting("processing");
    infoDB.close();
    Log.d(tag, "processing: " + processing);
    if(processing <= 0) //process at first entry only
    {
      infoDB = new InfoDB(ctx);
      infoDB.open();
      // The flag is written before any database or network work, so a second call made while this
      // one runs finds 1 and skips.
      infoDB.setSetting("processing", 1);
      infoDB.close();
      
      ClientDB cDB = new ClientDB(ctx);
      cDB.open();
      cDB.close();

      //Set up the myAccount
      int sentAccount = intent.getIntExtra("accountID", 0);
      AccountDB aDB = new AccountDB(ctx);
      aDB.open();
      AccountItem myAccount = null;
      // An ID above 0 selects that account; 0 or a negative value falls back to the no-argument
      // getAccount.
      if(sentAccount > 0)
      {
        myAccount = aDB.getAccount(sentAccount);
      }
      else
      {
        myAccount = aDB.getAccount();
      }

      aDB.close();

      //Set up the JSON
      JSONObject json = JSONClient.getPacket("Emails", "SendEmail");
      JSONObject data = new JSONObject();
      try
      {					
        toName = i.getStringExtra("referName");
        toEmail = i.getStringExtra("referEmail");
        toPhone = i.getStringExtra("referPhone");

        //Get the recommend email
        EmailDB eDB = new EmailDB(ctx);
        eDB.open();

        EmailItem eItem = eDB.getRecommend();

        eDB.close();

        // Html.fromHtml followed by toString drops the markup, so the email Data field and the SMS
        // carry the same plain text.
        String sEmailBody = android.text.Html.fromHtml(eItem.getBody()).toString();


        data.put("ToEmail", toEmail);
        data.put("ToName", toName);
        data.put("ToPhone", toPhone);
        data.put("FromEmail", myAccount.getEmail());
        data.put("FromName", myAccount.getName());
        data.put("FromPhone", myAccount.getPhone());
        data.put("Key", myAccount.getKey());
        data.put("Subject", eItem.getSubject());
        data.put("Data",  sEmailBody);
        data.put("EmailType",0); //Refer a Friend 

        json.put("Param", data);

        JSONClient jClient = new JSONClient(ctx);
        // The returned object is read below for IsSuccess and, on success, its Data fields.
        JSONObject results =  jClient.Com(json);

        Log.d(tag, "results: " + results);
        
        try // to send sms
        {
          SmsManager smsManager = SmsManager.getDefault();
          // divideMessage splits a long body into SMS-sized parts. The null sent and delivery
          // intents mean no status comes back. The surrounding catch keeps an SMS failure from
          // stopping the office email and the reward handling.
          if(smsManager != null && !toPhone.equals(""))
          {
            ArrayList<String> parts = smsManager.divideMessage(sEmailBody);
            smsManager.sendMultipartTextMessage(toPhone, null, parts, null, null);
          }
        }
        catch(Exception e)
        {
          //couldn't send for some reason
        }
        // Runs before IsSuccess is checked, so the office copy is attempted whatever the friend
        // email returned.
        sendEmailToOffice();

        Log.d("Referral Service", "sent email");
        // A missing IsSuccess, Data, PointsAwarded or PointBalance key throws JSONException, which
        // the outer catch logs.
        if(results.getBoolean("IsSuccess"))
        {
          Log.d("Referral Service", "is success");
          JSONObject dataJSON = results.getJSONObject("Data");
          int pointsEarned = dataJSON.getInt("PointsAwarded");
          int pointBalance = dataJSON.getInt("PointBalance");
          Log.d("Referral Service", "points: " + pointsEarned);
          Log.d("Referral Service", "balance: " + pointBalance);

          RewardHandler rHandler = new RewardHandler(ctx);
          // Example: PointsAwarded 50 and PointBalance 300 give setShowReferAward(50) and
          // setPoints(300). With 0 awarded, RewardHandler is left unchanged.
          if(pointsEarned > 0)
          {
            rHandler.setAccount(myAccount.getEmail());
            rHandler.setShowReferAward(pointsEarned);
            rHandler.setPoints(pointBalance);
          }
        }
      }
      catch(Exception e)
      {
        Log.e(tag, "Referral email failed", e);
      }
    }
  }

  /**
   * doInBackground runs emailToOffice off the main thread; onPostExecute does nothing, so the
   * result only appears in the log.
   */
  private class SendEmailToOfficeAsync extends AsyncTask<String, String, String>
  {
    boolean success = false;

    @Override
    protected String doInBackground(String... args)
    {
      emailToOffice();
      return null;
    }

    @Override
    protected void onPostExecute(String reschedule)
    {
    }

  }

  private void sendEmailToOffice()
  {
    // The office copy is sent only when Util reports multiple locations sharing one dataset.
    if(Util.hasMultipleLocationsSingleDataset())
    {
      new SendEmailToOfficeAsync().execute();
    }

  }

  /**
   * Selects the account the same way go does, then loads the account's location. It emails that
   * location's support address with EmailType 2, the refer subject string, and the body from
   * getToOfficeBody. Any exception, including a null account or location, is caught and logged.
   */
  private void emailToOffice()
  {	
    try
    {
      ClientDB cDB = new ClientDB(ctx);
      cDB.open();

      //Set up the myAccount
      int sentAccount = intent.getIntExtra("accountID", 0);
      AccountDB aDB = new AccountDB(ctx);
      aDB.open();
      AccountItem myAccount = null;
      if(sentAccount > 0)
      {
        myAccount = aDB.getAccount(sentAccount);
      }
      else
      {
        myAccount = aDB.getAccount();
      }

      //Set up the location
      LocationItem lItem = cDB.getLocation(myAccount.getLocationID());
      // The account database closes only after the location lookup has used the account's location
      // ID.
      aDB.close();
      cDB.close();

      JSONObject json = JSONClient.getPacket("Emails", "SendEmail");
      JSONObject data = new JSONObject();

      intent.getStringExtra("referName");
      intent.getStringExtra("referEmail");
      intent.getStringExtra("referPhone");
      EmailDB eDB = new EmailDB(ctx);
      eDB.open();

      eDB.getRecommend();

      eDB.close();

      Log.i(tag, "Email mult loc " + lItem.getSupportEmail());	

      data.put("ToEmail", lItem.getSupportEmail());
      data.put("ToName", lItem.getName());
      data.put("ToPhone", "");
      data.put("FromEmail", myAccount.getEmail());		
      data.put("FromName", myAccount.getFullName());
      data.put("FromPhone", myAccount.getPhone());
      data.put("Key", myAccount.getKey());
      data.put("Subject", ctx.getResources().getString(R.string.email_subject_refer));
      data.put("Data",  getToOfficeBody(myAccount));
      data.put("EmailType", 2); //Send To Office

      json.put("Param", data);

      JSONClient jClient = new JSONClient(ctx);

      JSONObject results =  jClient.Com(json);

      Log.d(tag, "results: " + results);


      Log.d("Referral Service", "sent email");
      if(results.getBoolean("IsSuccess"))
      {
        Log.d("Referral Service", "is success");
      }
    }
    catch(Exception e)
    {
      Log.e(tag, "Office referral email failed", e);
    }
  }

  /**
   * Fills the refer-message template using the fields set in go. replaceAll treats the
   * placeholders as regular expressions and treats "$" and "\" in the replacement values
   * specially. Example: toName "Ann" with toPhone "555" turns "to_person" into "Ann  (555)". With
   * an empty phone it becomes just "Ann".
   */
  private String getToOfficeBody(AccountItem accountItem)
  {
    String emailBody = ctx.getResources().getString(R.string.email_refer_message);
    emailBody = emailBody.replaceAll("to_email", toEmail);
    emailBody = emailBody.replaceAll("from_person", accountItem.getFullName());
    if(toPhone != null && toPhone.length() > 0)
    {
      emailBody = emailBody.replaceAll("to_person", toName + "  (" + toPhone + ")");
    }
    else
    {
      emailBody = emailBody.replaceAll("to_person", toName);
    }
    emailBody = emailBody.replaceAll("to_phone", toPhone);
    return emailBody;
  }

}
