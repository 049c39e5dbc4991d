/*
 * A plain class whose go method sends at most one email per reset of the InfoDB "processing"
 * setting. go sets that setting to 1 before sending and never clears it; SendEmail resets it
 * before each send. Sender details come from AccountDB, using the given account ID or the default
 * account. The recipient comes from ContactDB by contentID, falling back to the client's support
 * email. The Param object is wrapped in an "Emails"/"SendEmail" packet and posted through
 * JSONClient, and any exception is logged rather than thrown.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.ContactDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.JSONClient;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.ContactItem;

import org.json.JSONObject;

public class SendEmailService {
	private final String tag = SendEmailService.class.getSimpleName();
	/**
	 * Taken when the instance is created; every database and the JSONClient in go use this
	 * context.
	 */
	private Context ctx = ObnoTiaApplication.getAppContext();

	protected void go(Intent intent) {
		//Check that we are not currently processing
        InfoDB infoDB = new InfoDB(ctx);
        infoDB.open();
        int processing = infoDB.getSetting("processing");
        infoDB.close();
        Log.d(tag, "processing: " + processing);

        // A value above 0 means a send has already started since the last reset, so this call does
        // nothing.
        if (processing <= 0) {
        	//Set Processing
        	infoDB = new InfoDB(ctx);
            infoDB.open();
        	infoDB.setSetting("processing", 1);
            infoDB.close();

			ClientDB cDB = new ClientDB(ctx);
			cDB.open();
			cDB.close();

			int accountID = intent.getIntExtra("accountID", 0);
            AccountDB aDB = new AccountDB(ctx);
	        aDB.open();
	        AccountItem accountItem;
	        // The accountID extra defaults to 0. Any value of 0 or below selects the account
	        // returned by the no-argument getAccount.
	        if (accountID > 0) {
				accountItem = aDB.getAccount(accountID);
	        } else {
				accountItem = aDB.getAccount();
	        }
	        aDB.close();

			int contentID = intent.getIntExtra("contentID", 0);
			String toEmail;
			String toName;

			ContactDB contactDB = new ContactDB(ctx);
			contactDB.open();
			ContactItem contact = contactDB.getContact(contentID);

			// When no contact matches contentID, including the default of 0, the client's support
			// email and name become the recipient.
			if (contact == null) {
				ClientItem dClient = get_client();
				toEmail = dClient.getSupportEmail();
				toName = dClient.getName();
			} else{
				toEmail = contact.getEmail();
				toName = contact.getName();
			}

			contactDB.close();

	        //Build JSON
			JSONObject restPacket = JSONClient.getPacket("Emails", "SendEmail");
			JSONObject pram  = new JSONObject();

			try {
                //Build Param Object
                pram.put("ToEmail", toEmail);
                pram.put("ToName", toName);
                pram.put("ToPhone", "");
                pram.put("FromEmail", accountItem.getEmail());
                pram.put("FromName", accountItem.getName());
                pram.put("FromPhone", accountItem.getPhone());
                pram.put("Key", accountItem.getKey());
                pram.put("Subject", intent.getStringExtra("emailSubject"));
                // The body gets a sender line. For example, an account name of N and phone of P
                // produce "From: N (P)" followed by a blank line and the comment text.
                pram.put("Data", "From: " + accountItem.getName() + " (" + accountItem.getPhone() + ")" + "\n\n" + intent.getStringExtra("emailBody"));
                pram.put("EmailType", 2);
				restPacket.put("Param", pram);

				//Send Email
				JSONClient restClient = new JSONClient(ctx);
				JSONObject Response = restClient.Com(restPacket);
				Log.d("SENDEMAILSERVICE", "Finished sending email");
				Log.d("SENDEMAILSERVICE", Response.toString());
			} catch(Exception e) {
				Log.e("SENDEMAILSERVICE", "Exception sending email");
				Log.e("SENDEMAILSERVICE", e.toString());
				e.printStackTrace();
			}
        }
	}

    private ClientItem get_client() {
        ClientDB clientDB = new ClientDB(ctx);
        clientDB.open();
        ClientItem client = clientDB.getClient();
        clientDB.close();
        return client;
    }

}
