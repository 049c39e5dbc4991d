/*
 * Sends every feedback answer as one email request through JSONClient, synchronously on the
 * caller's thread. The stored "processing" setting guards it: work runs only when the setting is
 * at most 0, and it is set to 1 first so that a repeated call does nothing. The recipient comes
 * from the client record and the sender from the account. The body pairs each stored feedback item
 * with the answer at the same position. Any failure while building or sending is logged and
 * swallowed.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.FeedbackDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.JSONClient;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.FeedbackItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class FeedbackService {
	private final String tag = FeedbackService.class.getSimpleName();
	/**
	 * Uses the application context, so the service can be created without an activity.
	 */
	private Context ctx = ObnoTiaApplication.getAppContext();
	private ArrayList<FeedbackItem> feedbackItems;
	private ArrayList<String> answerList;

	protected void go(Intent intent) {

		InfoDB iDB = new InfoDB(ctx);
		iDB.open();
		int processing = iDB.getSetting("processing");
		iDB.close();
		Log.d(tag,"processing: "+processing);
		if (processing <= 0)
		{
			iDB = new InfoDB(ctx);
			iDB.open();
			iDB.setSetting("processing",1);
			iDB.close();

			ClientDB cdb = new ClientDB(ctx);
			cdb.open();
			ClientItem ci = cdb.getClient();
			cdb.close();
			// get account to use for the email information
			int id = intent.getIntExtra("accountID", 0);
			AccountDB adb = new AccountDB(ctx);
			adb.open();
			AccountItem myAccount;
			// A positive account ID picks that account; otherwise the no-argument getAccount is
			// used.
			if(id > 0) {
				myAccount = adb.getAccount(id);
			} else {
				myAccount = adb.getAccount();
			}
			adb.getAccount();
			adb.close();
			JSONObject jsonOuterObj = JSONClient.getPacket("Emails", "SendEmail");
			JSONObject jsonInnerObj = new JSONObject();
			try {
				FeedbackDB hdb = new FeedbackDB(ctx);
				hdb.open();
				feedbackItems = hdb.getFeedback();
				hdb.close();

				answerList = intent.getStringArrayListExtra("feedbackAnswerList");

				String data = "";
				// Item i is paired with answer i, so the answer list must be at least as long as
				// the item list and in the same order. For example, items Q1 and Q2 with answers
				// "Yes" and "4 out of 5" give "Q1\nResponse: Yes\n\nQ2\nResponse: 4 out of 5\n\n".
				for(int i = 0; i < feedbackItems.size(); i++) {
					FeedbackItem item = feedbackItems.get(i);
					String answer = answerList.get(i);

					data += item.getQuestion() + "\nResponse: " + answer + "\n\n";
				}

				intent.getStringExtra("requestAptSchedule");

				jsonInnerObj.put("ToEmail", ci.getAppointmentEmail());
				jsonInnerObj.put("ToName", ci.getCompanyName());
				jsonInnerObj.put("ToPhone", "");
				jsonInnerObj.put("FromEmail", myAccount.getEmail());
				jsonInnerObj.put("FromName", myAccount.getName());
				jsonInnerObj.put("FromPhone", myAccount.getPhone());
				jsonInnerObj.put("Key", myAccount.getKey());
				jsonInnerObj.put("Subject", "Feedback");
				jsonInnerObj.put("Data", data);
				jsonInnerObj.put("EmailType", 2);

				// The fields are nested under "Param" of the SendEmail packet.
				jsonOuterObj.put("Param", jsonInnerObj);

				JSONClient client = new JSONClient(ctx);

				// The reply is only logged; nothing is returned to the caller.
				JSONObject returned = client.Com(jsonOuterObj);

				Log.d(tag, "results: " + returned);
			} catch(Exception e) {
				Log.e(tag, "Sending feedback failed", e);
			}
		}
	}
}
