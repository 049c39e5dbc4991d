/*
 * Sends one payment request to the server and marks success with a file. go() uses the InfoDB
 * "processing" setting as a once-only guard. It then reads the client and the saved billing row
 * from local databases and combines them with the card fields from the intent into a "Param"
 * object inside the packet from JSONClient.getPacket. The packet is sent through ComSecure. A
 * response whose Message starts with "SUCCESS" before the first colon creates paymentsuccess.txt
 * in the app's private "info" directory.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.data.BillingDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.JSONClient;
import com.obnotia.PRACTICE_NAME.items.BillingItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;

import java.io.File;

import org.json.JSONObject;

public class BillPaymentService {

	private final String tag = BillPaymentService.class.getSimpleName();
	
	/**
	 * Taken from the application context when the object is built, so no Activity is needed.
	 */
	private Context ctx = ObnoTiaApplication.getAppContext();
	
	protected void go(Intent mIntent) 
	{ 
		InfoDB db1 = new InfoDB(ctx);
		db1.open();
		
		int exists = db1.getSetting("processing");
		db1.close();
		
		Log.d(tag, "processing: " + exists);
		
		// The setting is set to 1 before the request and is never reset here, so later calls skip
		// the whole body.
		if(exists <= 0)
		{
			InfoDB db = new InfoDB(ctx);
    		db.open();
    		db.setSetting("processing", 1);
    		db.close();
			
			ClientDB db2 = new ClientDB(ctx);
			db2.open();
			ClientItem client = db2.getClient();
			db2.close();
			
		    JSONObject results = null;
			JSONObject jsonObject = null;
		    
		    jsonObject = JSONClient.getPacket("Payments", "ProcessPayment");
	
			JSONObject obj = new JSONObject();
			
			// Any exception while building or sending the request is logged and leaves
			// results null; the check below then counts the payment as failed.
			try {
				// get the saved billing information
				BillingDB db3 = new BillingDB(ctx);
				db3.open();

				BillingItem billItem = db3.getBilling();
				db3.close();
				
				// set up params
				obj.put("ClientID", client.getClientID());
				// Sent as an empty string on every request.
				obj.put("BillingKey", "");
				obj.put("CardNumber", mIntent.getStringExtra("creditCardNumber"));
				obj.put("ExpDate", mIntent.getStringExtra("expirationDate"));
				obj.put("CardCode", mIntent.getStringExtra("securityCode"));
				// The amount and comments come from the saved billing row, not from the intent.
				obj.put("Amount", billItem.lastAmount); 
				obj.put("Description", "Payment made from Example Clinic Mobile App");
				obj.put("Comments", billItem.lastComments);
				
				obj.put("FirstName", billItem.firstName);
				obj.put("LastName", billItem.lastName);
				obj.put("Address", billItem.address);
				obj.put("Zip", billItem.zip);
				obj.put("Email", billItem.email);
				obj.put("Phone", billItem.phone);
				
				obj.put("PaymentType", "single");
				
				jsonObject.put("Param", obj);


				JSONClient myClient = new JSONClient(ctx);
				myClient.setIsSecure(true);
				results = myClient.ComSecure(jsonObject);
			Log.d(tag, "results: " + results);
						
	        } catch (Exception e) {
	        	Log.e(tag, "Payment request failed", e);
	        }  
	        
	        String[] log;
	        boolean success = false;
	        // If the request threw, results is still null, so getString throws and the catch
	        // leaves success false.
	        if(jsonObject != null) {
	        	try {
	        		// Only the text before the first colon counts. For example, "SUCCESS:123"
	        		// gives log[0] "SUCCESS" and counts as success, while "SUCCESS" with no colon
	        		// also passes.
	        		log = results.getString("Message").split(":");
	        		Log.d(tag, "Response BPS: " + log[0]);
	        		
	        		if(log[0].equals("SUCCESS"))
	        			success = true;
	        		else
	        			success = false;
	        	} catch(Exception e) { 
	        		success = false;
	        		Log.d(tag, "Respond Message is null."); 
	        	}	
	        }
	        
			// mark the payment as successful with a marker file
			if(success == true) {
				try {
					File path = ctx.getDir("info", Context.MODE_PRIVATE);
					File file = new File(path.getAbsolutePath() + "/paymentsuccess.txt");
					
					// An existing file is left as it is; success is shown only by the file being
					// there.
					if(!file.exists()) {
						file.createNewFile();
					}

					Log.d(tag, "File " + path.getAbsolutePath() + "/paymentsuccess.txt" + " was created.");
		
				} catch(Exception e) {
					Log.d(tag, "EXCEPTION WHILE UPDATING: " + e.getMessage());
				}
			} else {
				Log.d(tag, "Message was not a success.");
			}
		}
	}
	
}
