/*
 * Sends an appointment request email to the server once per request. A "processing" setting in
 * InfoDB is checked and then set to 1, so repeated calls do nothing until RequestAptTreatment
 * resets it to 0. Name, email and phone come from the stored accounts. Treatment and schedule text
 * come from the intent extras. On a successful response that awards points, the new points and
 * balance are given to RewardHandler.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.JSONClient;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.EmailHelper;
import com.obnotia.PRACTICE_NAME.items.RewardHandler;

import org.json.JSONObject;

public class RequestAptService
{
	private final String tag = RequestAptService.class.getSimpleName();
	private Context ctx = ObnoTiaApplication.getAppContext();
	
    protected void go(Intent intent) 
    {
    	InfoDB infoDB = new InfoDB(ctx);
		infoDB.open();
		int status = infoDB.getSetting("processing");
		infoDB.close();
		
		Log.d(tag, "processing: " + status);
		// The send goes ahead only for 0 or below. Setting the flag to 1 first stops a second call
		// from sending the same request again.
		if (status <= 0)
	    {
			infoDB = new InfoDB(ctx);
			infoDB.open();
			infoDB.setSetting("processing", 1);
			infoDB.close();
			
			// Get the stored client information
			ClientDB cDB = new ClientDB(ctx);
			cDB.open();
			cDB.getClient();
			cDB.close();
			
			int accountID = intent.getIntExtra("accountID", 0);

			// Get user account to access name and phone info
			AccountDB aDB = new AccountDB(ctx);
			aDB.open();
			AccountItem account;

			// The name account is looked up by ID when a positive ID was passed. Otherwise the
			// default account from getAccount() is used.
			if (accountID > 0)
				account = aDB.getAccount(accountID);
			else
				account = aDB.getAccount();

			// Get account
			AccountItem userAccount = aDB.getAccount();

			aDB.close();

			JSONObject packet = JSONClient.getPacket("Emails", "SendEmail");
		    
            // Any failure below is logged and "processing" stays 1. Later calls then do nothing
            // until it is reset to 0.
            try
            {
        		// Build info
        		String info = ctx.getResources().getString(R.string.name_w_colon) + " " + account.getName() + "\n";
        		// Email and phone always come from the default account, even when the name came
        		// from the account found by ID.
        		info += (ctx.getResources().getString(R.string.email_w_colon) + " " + userAccount.getEmail() + "\n");
        		info += (ctx.getResources().getString(R.string.phone_w_colon) + " " + userAccount.getPhone() + "\n");
            
        		String treatmentName = intent.getStringExtra("treatmentName");
        		info += ctx.getResources().getString(R.string.treatment) + ": " + treatmentName + "\n\n";
        	

        		String data = intent.getStringExtra("requestAptSchedule");
        		// data is null when the intent has no requestAptSchedule extra. In that case the
        		// email asks to be called to book instead of listing times.
        		if (data == null)
        		{
        			info += ctx.getResources().getString(R.string.please_call_to_book);
        		}
        		else
        		{
        			info += ctx.getResources().getString(R.string.please_contact_me_to_schedule);
        			info += "\n\n" + data;
        		}
            
            	aDB.close();
            
            	packet.put("Param", new EmailHelper(3, account, info).getJSON());
            	JSONClient rfs = new JSONClient(ctx);
            	JSONObject results = rfs.Com(packet);

            	// The response must hold IsSuccess, and on success a Data object with
            	// PointsAwarded and PointBalance. Missing fields throw and land in the catch
            	// below.
            	if (results.getBoolean("IsSuccess") == true)
            	{
            		Log.d("Request Apt Service", "is success");
            		JSONObject obj = results.getJSONObject("Data");
            		int points = obj.getInt("PointsAwarded");
            		int balance = obj.getInt("PointBalance");
            		Log.d("Referral Service", "points: " + points);
            		Log.d("Referral Service", "balance: " + balance);
            	
            		RewardHandler rHandler = new RewardHandler(ctx);
            		// RewardHandler is updated only when points were awarded, and it is tied to
            		// the default account's email.
            		if (points > 0)
            		{
            			rHandler.setAccount(userAccount.getEmail());
            			rHandler.setShowAptRequestAward(points);
            			rHandler.setPoints(balance);
            		}
            	}
            
            	Log.d(tag, "results: " + results + " " + results.getString("IsSuccess"));
            		            
            }
        	catch (Exception e)
            {
            	Log.e(tag, "Appointment request email failed", e);
            }
		}
    }
}
