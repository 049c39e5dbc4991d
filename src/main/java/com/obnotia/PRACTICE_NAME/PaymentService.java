/*
 * Runs the app's payment requests against the server. go checks a stored "processing" setting,
 * marks it busy, and passes the Intent to the one handler whose string resource matches its
 * "processType" extra. Each handler reads the stored client record, takes a serialized BillingItem
 * from the Intent's "billingItem" bundle, fills the "Param" object of a "Payments" packet from
 * JSONClient.getPacket, and sends it with a secure JSONClient. Most handlers report the outcome in
 * paymentsuccess.txt in the private "info" directory: a true/false line, a title and a message.
 * Several also save the BillingItem through BillingDB after editing the comma-separated markers in
 * its billingKey. The two lookup handlers instead open the Review screen with the updated item.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.BillingDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.JSONClient;
import com.obnotia.PRACTICE_NAME.items.BillingItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;

import java.io.File;
import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call to go works from the Intent it is given; the only state kept on the instance is the
 * context and the two extras that go copies into fields.
 */
public class PaymentService
{
	private final String tag = PaymentService.class.getSimpleName();
	/**
	 * Every database helper, resource lookup, private directory and activity start below uses this
	 * context.
	 */
	private Context ctx;
	/**
	 * go copies this from the Intent, but the dispatch chain reads the extra again instead of this
	 * field.
	 */
	private String processType = "";
	/**
	 * Copied from the "accountID" extra, or 0 when that extra is absent; requestPaymentInfo and
	 * requestPlanPayment put it back on the Review Intent.
	 */
	private int accountID = 0;

	/**
	 * Takes the context from the application class's static accessor, so a caller can build an
	 * instance without passing a Context.
	 */
	public PaymentService()
	{
		ctx = ObnoTiaApplication.getAppContext();
	}
    
	/**
	 * Does any work only when the stored "processing" setting is zero or below. It then sets the
	 * flag to 1, reads the client and account records and runs the single handler whose resource
	 * string equals the "processType" extra. With the flag above zero, the call only logs.
	 */
	protected void go(Intent i)
	{
		processType = i.getExtras().getString( "processType" );
                accountID = i.getExtras().getInt("accountID", 0);
                
    	    	// Opens a separate InfoDB instance just to read the gate value, and closes it
    	    	// before anything else runs.
    	    	InfoDB sInfoDB = new InfoDB( ctx );
    	    	sInfoDB.open();
    	    	int processing = sInfoDB.getSetting( "processing" );
    	    	sInfoDB.close();
    	    	
    	    	Log.d(tag, "PAYMENTSERVICE Process Type: "+processType);
    	    	Log.d(tag, "processing: "+processing);
    	    	
    	    	if( processing <= 0 )
    	    	{
    	    		// The flag is set before any server call, so a later go that finds it still at
    	    		// 1 stops at the check above.
    	    		InfoDB infoDB = new InfoDB( ctx );
                    infoDB.open();
                    infoDB.setSetting( "processing", 1 );
                    infoDB.close();
                    
        	    	// This client read is separate from the handlers' own reads; each handler
        	    	// opens its own ClientDB and reads the record again.
        	    	ClientDB db = new ClientDB( ctx );
        	    	db.open();
        	    	db.getClient();
        	    	db.close();
        	    	
        	    	// Reads the same extra with the same default as the field set above, so this
        	    	// local holds the same value.
        	    	int accountID = i.getIntExtra( "accountID", 0 );
        	    	
        	    	AccountDB accountDB = new AccountDB( ctx );
        	    	accountDB.open();
        	    	// A positive id selects that account; an absent extra gives 0, which goes to
        	    	// the no-argument lookup.
        	    	if( accountID > 0 )
        	    		accountDB.getAccount( accountID );
        	    	else
        	    		accountDB.getAccount();
        	    	accountDB.getAccount();
        	    	accountDB.close();
        	    	
                    
                    // Each branch compares the extra with a string resource. The first match runs
                    // and the later ones are skipped, and a value that matches no resource runs no
                    // handler.
                    if( ( i.getStringExtra( "processType" ) ).equals( ctx.getResources().getString( R.string.PAY_SUBMIT_PAYMENT ) ) )
                    {
                    	Log.d(tag, "PAYMENT SERVICE: PAY_SUBMIT_PAYMENT");
                    	// The card number, expiry and security code come straight from extras;
                    	// submitSaveCard and submitPlanPayment get the same three.
                    	submitSinglePayment( i, i.getStringExtra( "creditCardNumber" ), i.getStringExtra( "expirationDate" ), i.getStringExtra( "securityCode" ));
                    }
                    else if( ( i.getStringExtra( "processType" ) ).equals( ctx.getResources().getString( R.string.PAY_SUBMIT_SAVE_CARD ) ) )
                    {
                    	Log.d(tag, "PAYMENT SERVICE: PAY_SUBMIT_SAVE_CARD");
                    	submitSaveCard( i, i.getStringExtra( "creditCardNumber" ), i.getStringExtra( "expirationDate" ), i.getStringExtra( "securityCode" ));
                    }
                    else if( ( i.getStringExtra( "processType" ) ).equals( ctx.getResources().getString( R.string.PAY_REQUEST_PAYMENT ) ) )
                    {
                    	Log.d(tag, "PAYMENT SERVICE: PAY_REQUEST_PAYMENT");
                    	// Lookup of the saved card; on success it opens Review with the filled
                    	// item instead of writing the result file.
                    	requestPaymentInfo( i );
                    }
                    else if( ( i.getStringExtra( "processType" ) ).equals( ctx.getResources().getString( R.string.PAY_SUBMIT_QUICK_PAYMENT ) ) )
                    {
                    	Log.d(tag, "PAYMENT SERVICE: PAY_SUBMIT_QUICK_PAYMENT");
                    	// Charges the card details already stored in the BillingItem rather than
                    	// details passed as extras.
                    	submitQuickPayment( i );
                    }
                    else if( ( i.getStringExtra( "processType" ) ).equals( ctx.getResources().getString( R.string.PAY_REQUEST_PLAN_PAYMENT ) ) )
                    {
                    	Log.d(tag, "PAYMENT SERVICE: PAY_REQUEST_PLAN_PAYMENT");
                    	// Lookup of plan details; like the card lookup, it opens Review on
                    	// success.
                    	requestPlanPayment( i );
                    }
                    else if( ( i.getStringExtra( "processType" ) ).equals( ctx.getResources().getString( R.string.PAY_SUBMIT_PLAN_PAYMENT ) ) )
                    {
                    	Log.d(tag, "PAYMENT SERVICE: PAY_SUBMIT_PLAN_PAYMENT");
                    	submitPlanPayment( i, i.getStringExtra( "creditCardNumber" ), i.getStringExtra( "expirationDate" ), i.getStringExtra( "securityCode" ) );
                    }
                    else if( ( i.getStringExtra( "processType" ) ).equals( ctx.getResources().getString( R.string.PAY_REQUEST_VALID_PIN ) ) )
                    {
                    	Log.d(tag, "PAYMENT SERVICE: PAY_REQUEST_VALID_PIN");
                    	// Checks the stored email and PIN with the server and records which
                    	// payment markers the account has.
                    	requestPinValidation( i );
                    }
                    else if( ( i.getStringExtra( "processType" ) ).equals( ctx.getResources().getString( R.string.PAY_SUBMIT_RESET ) ) )
                    {
                    	Log.d(tag, "PAYMENT SERVICE: PAY_SUBMIT_RESET");
                    	// Asks the server to remove the saved card and plan, then blanks the local
                    	// billing details.
                    	submitResetPin( i );
                    }
                    else if( ( i.getStringExtra( "processType" ) ).equals( ctx.getResources().getString( R.string.PAY_CANCEL_PLAN_PAYMENT ) ) )
                    {
                    	Log.d(tag, "PAYMENT SERVICE: PAY_CANCEL_PLAN_PAYMENT");
                    	// Cancels the plan on the server and drops the "planpay," marker from the
                    	// local key.
                    	submitCancelPlan( i );
                    }
    	    	}
	}
	
	/**
	 * Sends a one-off "ProcessPayment" request with the card details the user typed, saves the
	 * BillingItem, then writes the result file. Success means the response Message reads "SUCCESS"
	 * before its first colon. If building or sending the packet throws, the outer catch only logs,
	 * so no result file is written.
	 */
	private void submitSinglePayment( Intent i, String creditCardNumber, String expirationDate, String securityCode )
	{
		ClientDB db = new ClientDB( ctx );
    	db.open();
    	ClientItem clientItem = db.getClient();
    	db.close();
    	
    	BillingDB bDB = new BillingDB( ctx );
    	
		BillingItem bItem;

		// Precondition shared by all handlers: the Intent carries a Bundle under "billingItem"
		// that holds a BillingItem under "billingItemBundle".
		Bundle bb2 = i.getBundleExtra( "billingItem" );
		bItem = (BillingItem) bb2.getSerializable( "billingItemBundle" );
		bDB.open();
		bDB.close();
    	
		Log.d(tag, "PAYMENTSERVICE SUBMITSINGLEPAY AMOUNT: "+bItem.amount+" "+bItem.lastAmount+" "+i.getStringExtra( "paymentType" )+" "+bItem.firstName);
		
		JSONObject sPacket = JSONClient.getPacket( "Payments", "ProcessPayment" );
    	JSONObject sSub = new JSONObject();
    	try
		{
			// ExpDate is sent exactly as entered here, while submitSaveCard and submitPlanPayment
			// reorder it around a hyphen first.
			sSub.put( "ClientID", clientItem.getClientID() );
			sSub.put( "BillingKey", bItem.billingKey);
			sSub.put( "CardNumber", creditCardNumber );
			sSub.put( "ExpDate", expirationDate );
			sSub.put( "CardCode", securityCode );
			// The charged amount is lastAmount, not amount; the log line above prints both.
			sSub.put( "Amount", bItem.lastAmount );
			sSub.put( "Description", "Payment made from Dental Anywhere Mobile App" );
			sSub.put( "Comments", bItem.lastComments );
			sSub.put( "FirstName", bItem.firstName );
			sSub.put( "LastName", bItem.lastName );
			sSub.put( "Address", bItem.address );
			sSub.put( "Zip", bItem.zip );
			sSub.put( "Email", bItem.email );
			sSub.put( "Phone", bItem.phone );
			// PaymentType is fixed to "single" in the request, but the billing key below is
			// extended with the "paymentType" extra instead.
			sSub.put( "PaymentType", "single" );
			sPacket.put( "Param", sSub );
			JSONClient comClient = new JSONClient( ctx );
			comClient.setIsSecure( true );
			// Synchronous secure send; the rest of the method reads the returned object.
			JSONObject results = comClient.ComSecure( sPacket );
			Log.d(tag, "results: "+results);
			
			String pName = ctx.getPackageName();
			Intent intent = new Intent();
    		boolean success = false;
    		if( sPacket != null )
    		{
    			try
    			{
    				// Only the text before the first colon counts: a Message of "SUCCESS:abc"
    				// gives "SUCCESS" and success, while "ERROR:abc" does not. A missing Message,
    				// or null results, throws into the catch below and leaves success false.
    				String message = results.getString( "Message" ) ;
    				String[] mArray = message.split( ":" );
    				Log.d(tag, "PaymentService Response BPS: "+mArray[ 0 ] );
    				if( mArray[ 0 ].equals( "SUCCESS" ) )
    					success = true;
    			}
    			catch( Exception e )
    			{
    				Log.d( tag, "PaymentService Respond Message is null.");
    			}
    			// The item is saved whether or not the payment succeeded. The "paymentType" extra
    			// is appended once, with no separator: key "quickpay," with extra "single" becomes
    			// "quickpay,single", and a key that already contains "single" is left unchanged.
    			bDB.open();
    			Log.d(tag, "payment type: "+bItem.paymentType+" key: "+bItem.billingKey);
    			if(!bItem.billingKey.contains( i.getStringExtra( "paymentType" ) ))
    				bItem.billingKey = bItem.billingKey+i.getStringExtra( "paymentType" );
    			Log.d("key 2:", bItem.billingKey);
    			
    			bDB.saveBilling( bItem );						
    			bDB.close();
    		}
    		if( success )
    		{
				try
				{
					// Result record location shared by the handlers: the file paymentsuccess.txt
					// in the app-private "info" directory, created if it does not exist yet.
					File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
					File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
					if( !iFile.exists() )
					{
						iFile.createNewFile();
						Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
					}
					
					
					String transaction_id = "";
					String title = "Payment Successful";
					String message = "";
					// Data is taken as the transaction id and placed after an HTML <br> in the
					// message. getString throws when Data is absent, so that case goes to the
					// catch below before the file is written.
					if( results.getString( "Data" ) != null )
					{
						transaction_id = results.getString( "Data" );
						message = "Your payment has been processed. Look for your email receipt for payment confirmation.<br>Transaction #: "+transaction_id;
						Log.d(tag, "PAYMENTSERVICE TRANSACTION_ID: "+transaction_id);
					}
					
					// A PrintWriter opened on a File truncates it, so these three lines replace
					// any earlier record.
					PrintWriter out = new PrintWriter( iFile );
					out.println( "true" );
					out.println( title );
					out.println( message );
					out.close();
				}
				catch( Exception e )
				{
					Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
				}
    		}
    		else
    		{
				try
				{
					// Failure record; the text is fixed and includes nothing from the server's
					// response.
					File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
					File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
					if( !iFile.exists() )
					{
						iFile.createNewFile();
						Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
					}
					
					
					String title = "Payment Results";
					String message = "Your payment has not been processed.";
					
					PrintWriter out = new PrintWriter( iFile );
					out.println( "false" );
					out.println( title );
					out.println( message );
					out.close();
				}
				catch( Exception e )
				{
					Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
				}
        		Log.d(tag, "Message was not a success.");
    		}
    	}
		catch( Exception e )
		{
			Log.d( tag, "PaymentService Exception: " + e.getMessage() );
		}    	
	}
	
	/**
	 * Sends "SaveCardInfo" with the entered card number, the reordered expiry and the stored PIN.
	 * Only when the first part of IsSuccess is "true" does it extend billingKey and save the
	 * BillingItem. The outer catch is empty, so a malformed expiry or a failure while building the
	 * packet ends the call without a result file.
	 */
	private void submitSaveCard( Intent i, String creditCardNumber, String expirationDate, String securityCode )
	{
		ClientDB db = new ClientDB( ctx );
		db.open();
		ClientItem clientItem = db.getClient();
		db.close();
		
		BillingDB bDB = new BillingDB( ctx );
		bDB.open();
		
		BillingItem bItem;
		Bundle bb = i.getBundleExtra( "billingItem" );
		bItem = (BillingItem) bb.getSerializable( "billingItemBundle" );
		bDB.close();
		
		JSONObject sPacket = JSONClient.getPacket( "Payments", "SaveCardInfo" );
		JSONObject sSub = new JSONObject();
		try
		{
			// Splits the expiry on "/" and swaps its halves around a hyphen: "AA/BB" becomes
			// "BB-AA". Input without a "/" throws ArrayIndexOutOfBoundsException at mDate[1] and
			// ends in the empty outer catch.
			String[] mDate = expirationDate.split("/");
			String finalDate = mDate[1]+"-"+mDate[0];
			sSub.put( "ClientID", clientItem.getClientID() );
			sSub.put( "BillingKey", bItem.billingKey);
			sSub.put( "CardNumber", creditCardNumber );
			sSub.put("ExpDate",finalDate);
			// The card code sent here comes from the BillingItem, not from the securityCode
			// argument.
			sSub.put( "CardCode", bItem.cardCode );
			sSub.put( "FirstName", bItem.firstName );
			sSub.put( "LastName", bItem.lastName );
			sSub.put( "Address", bItem.address );
			sSub.put( "Zip", bItem.zip );
			sSub.put( "Email", bItem.email );
			sSub.put( "Phone", bItem.phone );
			// UserPass carries the stored numeric pin, as in the other PIN-authenticated requests.
			sSub.put( "UserPass", bItem.pin );
			sSub.put( "PaymentType", i.getStringExtra( "paymentType" ) );
			sPacket.put( "Param", sSub );
			JSONClient comClient = new JSONClient( ctx );
			comClient.setIsSecure( true );
			JSONObject results = comClient.ComSecure( sPacket );
			Log.d(tag, "results: "+results);
		
			
			boolean success = false;
			if( sPacket != null )
			{
				try
				{
					// IsSuccess is split on ":" the way Message is elsewhere, and its first part
					// must be exactly "true".
					String message = results.getString( "IsSuccess" ) ;
					String[] mArray = message.split( ":" );
					Log.d(tag, "Response BPS: "+mArray[ 0 ] );
					if( mArray[ 0 ].equals( "true" ) )
						success = true;
				}
				catch( Exception e )
				{
					Log.d( tag, "Respond Message is null.");
				}
			}
			if( success )
			{
				try
				{
					// Unlike submitSinglePayment, the item is saved only on success, with the
					// "paymentType" extra appended to billingKey when it is not already there.
					bDB.open();
					Log.d(tag, "payment type: "+bItem.paymentType+" key: "+bItem.billingKey);
					if(!bItem.billingKey.contains( i.getStringExtra( "paymentType" ) ))
						bItem.billingKey = bItem.billingKey+i.getStringExtra( "paymentType" );
					Log.d("key 2:", bItem.billingKey);
	
					bDB.saveBilling( bItem );
					bDB.close();
					File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
					File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
					if( !iFile.exists() )
					{
						iFile.createNewFile();
						Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
					}
					
					
					String title = "Card Saved!";
					String message = "Your information was successfully saved.";
					
					PrintWriter out = new PrintWriter( iFile );
					out.println( "true" );
					out.println( title );
					out.println( message );
					out.close();
				}
				catch( Exception e )
				{
					Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
				}
			}
			else
			{
				try
				{
					File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
					File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
					if( !iFile.exists() )
					{
						iFile.createNewFile();
						Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
					}
					
					
					String title = "Save Failed";
					String resMsg = "";
					// With a response present, resMsg comes from Message when getString("Data")
					// returns null, and from ResponseText otherwise. getString throws for an
					// absent key, which reaches the catch below before the file is written.
					if( results != null )
					{
						if( results.getString( "Data" ) == null )
							resMsg = results.getString( "Message" );
						else
						{
							if( results.getString( "ResponseText" ) != null )
								resMsg = results.getString( "ResponseText" );
						}
					}
					Log.d(tag, "PAYMENTSERVICE resMsg: "+resMsg);
					PrintWriter out = new PrintWriter( iFile );
					out.println( "false" );
					out.println( title );
					out.println( resMsg );
					out.close();
				}
				catch( Exception e )
				{
					Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
				}
				Log.d(tag, "Message was not a success.");
			}
			Log.d(tag, "Payment response: "+results);
		}
		catch( Exception e )
		{
		}
	}
	
	/**
	 * Asks the server ("GetCardInfo") for the card saved under the client id, email and PIN. When
	 * the response holds a Data object, its card and contact fields overwrite the BillingItem,
	 * which is then saved and passed to Review. This handler writes no result file.
	 */
	private void requestPaymentInfo( Intent i )
	{
		ClientDB db = new ClientDB( ctx );
		db.open();
		ClientItem c = db.getClient();
		db.close();
		
		BillingDB bDB = new BillingDB( ctx );
		bDB.open();
		
		BillingItem bItem;

		Bundle bb = i.getBundleExtra( "billingItem" );
		bItem = (BillingItem) bb.getSerializable( "billingItemBundle" );
		bDB.close();

		JSONObject sPacket = JSONClient.getPacket( "Payments", "GetCardInfo" );
		JSONObject sSub = new JSONObject();
		try
		{
			// Reads clientID as a field here, while the payment handlers call getClientID().
			sSub.put( "ClientID", c.clientID );
			sSub.put( "Email", bItem.email );
			sSub.put( "UserPass", bItem.pin );
			sPacket.put( "Param", sSub );
		}
		catch( Exception e )
		{
		}
		JSONClient comClient = new JSONClient( ctx );
		comClient.setIsSecure( true );
		JSONObject results = comClient.ComSecure( sPacket );
		
		// optString returns an empty string instead of throwing when Message is absent; null
		// results log as "null".
		Log.d(tag, "results: "+( results != null ? results.optString( "Message" ) : null ));
		
		String pName = ctx.getPackageName();
		
		try
		{
			JSONObject cardResults = null;
			// getJSONObject throws JSONException when Data is absent or is not an object, so the
			// handler below catches that case and nothing is saved.
			if( ( cardResults = results.getJSONObject( "Data" ) ) != null )
			{
				JSONObject data = results.getJSONObject( "Data" );
				Log.d(tag, "Data Being Saved in BillingItem" );
				// Only these seven fields are replaced; email, pin, billingKey and the amounts
				// keep their incoming values.
				bItem.cardNumber = data.getString( "CardNumber" );
				bItem.cardExp = data.getString( "CardExp" );
				bItem.firstName = data.getString( "FirstName" );
				bItem.lastName = data.getString( "LastName" );
				bItem.address = data.getString( "Address" );
				bItem.zip = data.getString( "Zip" );
				bItem.phone = data.getString( "Phone" );
				// The item is saved before Review starts, so the stored copy already holds the
				// fetched card.
				bDB.open();
				bDB.saveBilling( bItem );
				bDB.close();
				// Review is started from ctx rather than from an Activity, and Android requires
				// FLAG_ACTIVITY_NEW_TASK for that.
				Intent qIntent = new Intent( ctx, Review.class );
				qIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				// Review gets PAY_SUBMIT_QUICK_PAYMENT as its processType, plus the accountID
				// field and the updated item under the bundle keys this service reads.
				qIntent.putExtra( "processType", ctx.getResources().getString( R.string.PAY_SUBMIT_QUICK_PAYMENT ) );
				qIntent.putExtra( "accountID", accountID );
				Bundle bb2 = new Bundle();
				bb2.putSerializable( "billingItemBundle", bItem );
				qIntent.putExtra( "billingItem", bb2 );
				ctx.startActivity( qIntent );
			}
			else if( results != null && results.get( "Message" ) != null )
			{
				String message = results.getString( "Message" );
				
			}
		}
		catch( SQLException e )
		{
			e.printStackTrace();
		}
		catch( Resources.NotFoundException e )
		{
			e.printStackTrace();
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Charges the card number, expiry, name and address already held in the BillingItem through
	 * "ProcessPayment", using email and PIN, and reports through the result file. No card code is
	 * sent and, unlike submitSinglePayment, the BillingItem is not saved afterwards.
	 */
	private void submitQuickPayment( Intent i )
	{
		ClientDB db = new ClientDB( ctx );
    	db.open();
    	ClientItem clientItem = db.getClient();
    	db.close();
    	
    	BillingDB bDB = new BillingDB( ctx );
    	
		BillingItem bItem;

		Bundle bb2 = i.getBundleExtra( "billingItem" );
		bItem = (BillingItem) bb2.getSerializable( "billingItemBundle" );
		bDB.open();
		bDB.close();
    	
		Log.d(tag, "PAYMENTSERVICE QUICKPAY BITEM "+
    " Paymenttype: "+bItem.paymentType);
		
		JSONObject sPacket = JSONClient.getPacket( "Payments", "ProcessPayment" );
    	JSONObject sSub = new JSONObject();
    	try
		{
			sSub.put( "ClientID", clientItem.getClientID() );
			sSub.put( "Email", bItem.email );
			sSub.put( "UserPass", bItem.pin );
			sSub.put( "Amount", bItem.lastAmount );
			sSub.put( "Description", "Payment made from Dental Anywhere Mobile App" );
			
			sSub.put( "CardNumber", bItem.cardNumber );
			sSub.put( "ExpDate", bItem.cardExp );
			sSub.put( "BillingKey", bItem.billingKey );
			// Comments come from quickNotes here, not from lastComments as in submitSinglePayment.
			sSub.put( "Comments", bItem.quickNotes );
			sSub.put( "FirstName", bItem.firstName );
			sSub.put( "LastName", bItem.lastName );
			sSub.put( "Address", bItem.address );
			sSub.put( "Zip", bItem.zip );
			sSub.put( "Phone", bItem.phone );
			sSub.put( "PaymentType", bItem.paymentType );
			sPacket.put( "Param", sSub );
			JSONClient comClient = new JSONClient( ctx );
			comClient.setIsSecure( true );
			JSONObject results = comClient.ComSecure( sPacket );
			Log.d(tag, "results: "+results);
			
			String pName = ctx.getPackageName();
			Intent intent = new Intent();
    		boolean success = false;
    		if( sPacket != null )
    		{
    			try
    			{
    				// Same rule as submitSinglePayment: success only when Message reads "SUCCESS"
    				// before its first colon.
    				String message = results.getString( "Message" ) ;
    				String[] mArray = message.split( ":" );
    				Log.d(tag,"PaymentService Response BPS: "+mArray[ 0 ] );
    				if( mArray[ 0 ].equals( "SUCCESS" ) )
    					success = true;
    			}
    			catch( Exception e )
    			{
    				Log.d( tag ,"PaymentService Respond Message is null.");
    			}
    		}
    		if( success )
    		{
    			Log.d(tag, "PAYMENTSERIVCE SQP SUCCESS");
				try
				{
					File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
					File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
					if( !iFile.exists() )
					{
						iFile.createNewFile();
						Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
					}
					
					
					String transaction_id = "";
					String title = "Payment Successful";
					String message = "";
					// As in submitSinglePayment, Data becomes the transaction id shown after the
					// <br> in the message.
					if( results.getString( "Data" ) != null )
					{
						transaction_id = results.getString( "Data" );
						message = "Your payment has been processed. Look for your email receipt for payment confirmation.<br>Transaction #: "+transaction_id;
						Log.d(tag, "PAYMENTSERVICE TRANSACTION_ID: "+transaction_id);
					}
					
					PrintWriter out = new PrintWriter( iFile );
					out.println( "true" );
					out.println( title );
					out.println( message );
					out.close();
				}
				catch( Exception e )
				{
					Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
				}
    		}
    		else
    		{
    			Log.d(tag, "PAYMENTSERIVCE SQP FAILURE");
				try
				{
					File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
					File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
					if( !iFile.exists() )
					{
						iFile.createNewFile();
						Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
					}
					
					
					String title = "Payment Results";
					String message = "Your payment has not been processed. ";
					
					PrintWriter out = new PrintWriter( iFile );
					out.println( "false" );
					out.println( title );
					out.println( message );
					out.close();
				}
				catch( Exception e )
				{
					Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
				}
        		Log.d(tag, "Message was not a success.");
    		}
    	}
    	catch( Exception e )
		{
			Log.d( tag, "PaymentService Exception: " + e.getMessage() );
			e.printStackTrace();
		}    	
	}
	
	/**
	 * Fetches plan details ("GetPlanInfo") by client id, email and PIN. It copies status, start
	 * and end dates, payment count, amount and history into the BillingItem and opens Review with
	 * it. The item is not saved to BillingDB here, so the fetched values travel only inside the
	 * Intent.
	 */
	private void requestPlanPayment( Intent i )
	{
		ClientDB db = new ClientDB( ctx );
		db.open();
		ClientItem c = db.getClient();
		db.close();
		
		BillingDB bDB = new BillingDB( ctx );
		bDB.open();
		
		BillingItem bItem;

		Bundle bb = i.getBundleExtra( "billingItem" );
		bItem = (BillingItem) bb.getSerializable( "billingItemBundle" );
		bDB.close();

		JSONObject sPacket = JSONClient.getPacket( "Payments", "GetPlanInfo" );
		JSONObject sSub = new JSONObject();
		try
		{
			sSub.put( "ClientID", c.clientID );
			sSub.put( "Email", bItem.email );
			sSub.put( "UserPass", bItem.pin );
			sPacket.put( "Param", sSub );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		JSONClient comClient = new JSONClient( ctx );
		comClient.setIsSecure( true );
		JSONObject results = comClient.ComSecure( sPacket );
		
		Log.d(tag, "results: "+results);
		
		try
    	{
			JSONObject planResults = null;
    		// A missing Data object, or any field below that is missing or of the wrong kind,
    		// throws JSONException and ends in its handler without launching Review.
    		if( ( planResults = results.getJSONObject( "Data" ) ) != null )
    		{
    			JSONObject data = results.getJSONObject( "Data" );
				Log.d(tag, "RequestPlanInfo Data Being Received in BillingItem:"+
					 " Status:" + (data.getString( "Status" )) +
					 " Payments:" + (data.getInt( "Payments" )) 
					 );
				
    			
    			bItem.status = data.getString( "Status" );
    			bItem.startDate = data.getString( "StartDate" );
    			bItem.endDate = data.getString( "EndDate" );
    			// Payments must be numeric because it is read with getInt, while Amount is kept as
    			// a string.
    			bItem.numberOfPayments = data.getInt( "Payments" );
				
				bItem.amount = data.getString( "Amount" );
				JSONArray history = data.getJSONArray( "History" );
				// The History array is stored as its JSON text in the payments field.
				bItem.payments = history.toString();
				Log.d(tag, "MY HISTORY"+history.toString());

				Intent qIntent = new Intent( ctx, Review.class );
				
				qIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				Log.d(tag, "PAYMENT SERIVCE requestplanpayment: "+i.getStringExtra( "processType" ));
				// Forwards the incoming processType (PAY_REQUEST_PLAN_PAYMENT) unchanged, whereas
				// requestPaymentInfo substitutes the quick-payment type.
				qIntent.putExtra( "processType", i.getStringExtra( "processType" ) );
				qIntent.putExtra( "accountID", accountID );
				Bundle bb2 = new Bundle();
				bb2.putSerializable( "billingItemBundle", bItem );
				qIntent.putExtra( "billingItem", bb2 );
				ctx.startActivity( qIntent );
    		}
    		else
    		{
				// Failure record for the plan lookup, using a fixed title and message.
				try
				{
					File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
					File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
					if( !iFile.exists() )
					{
						iFile.createNewFile();
						Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
					}
					
					
					String title = "Plan Results";
					String message = "Your plan information could not be retrieved.";
					
					PrintWriter out = new PrintWriter( iFile );
					out.println( "false" );
					out.println( title );
					out.println( message );
					out.close();
				}
				catch( Exception e )
				{
					Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
				}
    		}
    	}
    	catch( SQLException e )
    	{
    		e.printStackTrace();
    	}
    	catch( Resources.NotFoundException e )
    	{
    		e.printStackTrace();
    	}
    	catch( JSONException e )
    	{
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Sets up a payment plan through "ProcessPayment", sending the entered card details, the
	 * reordered expiry, Months from numberOfPayments and the stored PIN. Success needs IsSuccess
	 * to be exactly "true". The BillingItem is saved either way, but its billingKey changes only
	 * on success.
	 */
	private void submitPlanPayment( Intent i, String creditCardNumber, String expirationDate, String securityCode )
	{
		ClientDB db = new ClientDB( ctx );
    	db.open();
    	ClientItem clientItem = db.getClient();
    	db.close();
    	
    	BillingDB bDB = new BillingDB( ctx );
    	
		BillingItem bItem;

		Bundle bb2 = i.getBundleExtra( "billingItem" );
		bItem = (BillingItem) bb2.getSerializable( "billingItemBundle" );
		bDB.open();
		bDB.close();
    	
		Log.d(tag, "PAYMENTSERVICE PLANPAY AMOUNT: "+bItem.amount+" "+bItem.lastAmount+" "+i.getStringExtra( "paymentType" )+" "+bItem.firstName);
		
		JSONObject sPacket = JSONClient.getPacket( "Payments", "ProcessPayment" );
    	JSONObject sSub = new JSONObject();
    	try
		{
    		// Same expiry swap as submitSaveCard. A value with no "/" throws into the outer catch,
    		// which logs and writes no file.
    		String[] mDate = expirationDate.split("/");
			String finalDate = mDate[1]+"-"+mDate[0];
			sSub.put( "ClientID", clientItem.getClientID() );
			sSub.put( "BillingKey", bItem.billingKey);
			sSub.put( "CardNumber", creditCardNumber );
			sSub.put( "ExpDate", finalDate );
			sSub.put( "CardCode", securityCode );
			sSub.put( "Amount", bItem.lastAmount );
			sSub.put( "Description", "Payment Plan made from Dental Anywhere Mobile App" );
			sSub.put( "FirstName", bItem.firstName );
			sSub.put( "LastName", bItem.lastName );
			sSub.put( "Address", bItem.address );
			sSub.put( "Zip", bItem.zip );
			sSub.put( "Email", bItem.email );
			sSub.put( "Phone", bItem.phone );
			// Months is the plan's payment count, sent as an int.
			sSub.put( "Months", bItem.numberOfPayments );
			sSub.put( "UserPass", bItem.pin );
			sSub.put( "PaymentType", bItem.paymentType );
			sPacket.put( "Param", sSub );
			JSONClient comClient = new JSONClient( ctx );
			comClient.setIsSecure( true );
			JSONObject results = comClient.ComSecure( sPacket );
			Log.d(tag, "results: "+results);
			
			String pName = ctx.getPackageName();
			Intent intent = new Intent();
    		boolean success = false;
    		if( sPacket != null )
    		{
    			try
    			{
    				// No colon splitting here: "true" matches, but "true:x" does not.
    				String response = results.getString( "IsSuccess" );
    				if( response.equals( "true" ) )
    					success = true;
    			}
    			catch( Exception e )
    			{
    				Log.d( tag, "PaymentService Respond Message is null.");
    			}
    			bDB.open();
    			Log.d(tag, "payment type: "+bItem.paymentType+" key: "+bItem.billingKey);
    			// Appends the item's own paymentType with a trailing comma: key "quickpay," and
    			// type "planpay" become "quickpay,planpay,". A key that already contains the type
    			// stays unchanged.
    			if(success && !bItem.billingKey.contains( bItem.paymentType ))
    				bItem.billingKey = bItem.billingKey+bItem.paymentType+",";
    			Log.d("key 2:", bItem.billingKey);
    			bDB.saveBilling( bItem );
    			bDB.close();
    		}
    		if( success )
    		{
				try
				{
					File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
					File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
					if( !iFile.exists() )
					{
						iFile.createNewFile();
						Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
					}
					
					// The transaction id is only logged; the success message does not include it.
					if( results.getString( "Data" ) != null )
					{
						String transaction_id = results.getString( "Data" );
						Log.d(tag, "PAYMENTSERVICE TRANSACTION_ID: "+transaction_id);
					}
					String title = "Payment Successful";
					String message = "Your payment plan has been processed. Look for your email receipt for confirmation.";
					
					PrintWriter out = new PrintWriter( iFile );
					out.println( "true" );
					out.println( title );
					out.println( message );
					out.close();
					
				}
				catch( Exception e )
				{
					Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
				}
    		}
    		else
    		{
				try
				{
					File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
					File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
					if( !iFile.exists() )
					{
						iFile.createNewFile();
						Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
					}
					
					String title = "Payment Results";
					String message = "Your payment has not been processed.";
					
					PrintWriter out = new PrintWriter( iFile );
					out.println( "false" );
					out.println( title );
					out.println( message );
					out.close();
				}
				catch( Exception e )
				{
					Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
				}    			
        		Log.d(tag, "Message was not a success.");
    		}
    	}
    	catch( Exception e )
		{
			Log.d( tag, "PaymentService Exception: " + e.getMessage() );
		}    	
	}

	/**
	 * Verifies the stored email and PIN ("VerifyExistingPin"). If IsSuccess is "true" and Data is
	 * present, the planPay and quickPay flags add markers to billingKey, the item is saved and a
	 * success record is written; otherwise a failure record is written. The whole body sits in one
	 * try whose catch is empty.
	 */
	private void requestPinValidation( Intent i )
	{
		ClientDB db = new ClientDB( ctx );
		db.open();
		ClientItem c = db.getClient();
		db.close();
		
		BillingDB bDB = new BillingDB( ctx );
		bDB.open();
		
		BillingItem bItem;

		Bundle bb = i.getBundleExtra( "billingItem" );
		bItem = (BillingItem) bb.getSerializable( "billingItemBundle" );
		bDB.close();
		
		JSONObject sPacket = JSONClient.getPacket( "Payments", "VerifyExistingPin" );
		JSONObject sSub = new JSONObject();
		try
		{
			sSub.put( "ClientID", c.clientID );
			sSub.put( "Email", bItem.email );
			sSub.put( "UserPass", bItem.pin );
			sPacket.put( "Param", sSub );
		
		JSONClient comClient = new JSONClient( ctx );
		comClient.setIsSecure( true );
		JSONObject results = comClient.ComSecure( sPacket );
		
		Log.d(tag, "results: "+results);
		
		String pName = ctx.getPackageName();
		Intent intent = new Intent();
		// Stays true unless the response is missing, rejected or unreadable
		boolean success = true;
		if( results != null )
		{
			try
			{
				// Both tests must pass: Data present and IsSuccess exactly "true". get throws for
				// an absent Data key, which sets success false in the catch below.
				if( (results.get( "Data" ) != null) && (results.getString( "IsSuccess" ).equals( "true" )) )
				{
					try
					{
						JSONObject data = results.getJSONObject( "Data" );
						// Both flags arrive as strings and are parsed: "1" becomes 1. A
						// non-numeric value throws NumberFormatException into the inner catch,
						// which skips the save and the success record.
						int planPay = Integer.parseInt(data.getString( "planPay" ));
						int quickPay = Integer.parseInt(data.getString( "quickPay" ));
						Log.d(tag, "Verify Pin: PlanPay:"+planPay+" QuickPay:"+quickPay);
						
						bDB.open();
						// Markers are appended quickpay first, then planpay: with both flags at 1,
						// key "" becomes "quickpay,planpay,". A flag of 0 adds nothing.
						if(quickPay == 1)
							bItem.billingKey = bItem.billingKey+"quickpay,";
						if(planPay == 1)
							bItem.billingKey = bItem.billingKey+"planpay,";
						
						bDB.saveBilling( bItem );
						bDB.close();
						try
						{
							File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
							File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
							if( !iFile.exists() )
							{
								iFile.createNewFile();
								Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
							}
								
							String title = "Verification Successful";
							String message = "Your information was successfully validated and saved.";
								
							PrintWriter out = new PrintWriter( iFile );
							out.println( "true" );
							out.println( title );
							out.println( message );
							out.close();
						}
						catch( Exception e )
						{
							Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
						}
					}
					catch( Exception e )
					{
						Log.d( tag ,"Respond Message is null.");
					}
				}
				else
				{
					success = false;
				}
			}
			catch( Exception e )
			{
				success = false;
				Log.d( tag ,"Respond Message is null.");
			}
		}
		else
		{
			success = false;
		}
		if( !success )
		{
			try
			{
				File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
				File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
				if( !iFile.exists() )
				{
					iFile.createNewFile();
					Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
				}

				String title = "Verification Failed";
				String message = "Your information could not be validated.";
				PrintWriter out = new PrintWriter( iFile );
				out.println( "false" );
				out.println( title );
				out.println( message );
				out.close();
			}
			catch( Exception e )
			{
				Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
			}
		}
		ctx.startActivity( intent );
		}
		catch( Exception e )
		{
		}
	}
	
	/**
	 * Asks the server to remove the saved card and plan ("ResetInfo") and builds a message from
	 * the four status numbers in Data. It then blanks the BillingItem and saves it. A response
	 * without a usable Data object sets success false, and the failure record is written after the
	 * blank item is saved.
	 */
	private void submitResetPin( Intent i )
	{
		ClientDB db = new ClientDB( ctx );
		db.open();
		ClientItem c = db.getClient();
		db.close();
		
		BillingDB bDB = new BillingDB( ctx );
		bDB.open();
		
		BillingItem bItem;

		Bundle bb = i.getBundleExtra( "billingItem" );
		bItem = (BillingItem) bb.getSerializable( "billingItemBundle" );
		bDB.close();

		JSONObject sPacket = JSONClient.getPacket( "Payments", "ResetInfo" );
		JSONObject sSub = new JSONObject();
		try
		{
			sSub.put( "ClientID", c.clientID );
			sSub.put( "Email", bItem.email );
			sSub.put( "UserPass", bItem.pin );
			sPacket.put( "Param", sSub );
		}
		catch( Exception e )
		{
		}
		JSONClient comClient = new JSONClient( ctx );
		comClient.setIsSecure( true );
		JSONObject results = comClient.ComSecure( sPacket );
		
		Log.d(tag, "results: "+results);
		
		boolean success = true;
		try
    	{
			JSONObject planResults = null;
    		if( ( planResults = results.getJSONObject( "Data" ) ) != null )
    		{
    			
    			JSONObject data = results.getJSONObject( "Data" );
    			int PaymentExists = data.getInt( "PaymentExists" );
    			int PlanExists = data.getInt( "PlanExists" );
    			// All four values must be integers. The server's PlanDeleted goes into
    			// PaymentResult and its PaymentDeleted into PlanDeleted, and the checks below use
    			// these local names.
    			int PaymentResult = data.getInt( "PlanDeleted" );
    			int PlanDeleted = data.getInt( "PaymentDeleted" );

				Log.d(tag, "PAYMENTSERVICE SubmitResetInfo: "+
					 " Account:" + PaymentExists +
					 " Plan:" + PlanExists+
					 " PlanCancelled: "+PaymentResult+
					 " AccountCancelled: "+PlanDeleted
					 );
				
				String putPayments = "";
				
				
				// Payment line: with PaymentExists above 0, a PlanDeleted value (the server's
				// PaymentDeleted) of 0 reports failure and 1 reports removal. Any other
				// combination leaves the line empty.
				if(PaymentExists > 0 && PlanDeleted == 0)
				{
					putPayments = "Your payment information could not be removed from our system at this time.";
				}
				else if( PaymentExists > 0 && PlanDeleted == 1 )
				{
					putPayments = "Your payment information has been removed from our system.";
				}
				
				String putPlan = "";
				// The plan line works the same way from PlanExists and PaymentResult (the server's
				// PlanDeleted).
				if(PlanExists > 0 && PaymentResult == 0)
				{
					putPlan = "Your payment plan could not be removed from our system at this time.";
				}
				else if( PlanExists > 0 && PaymentResult == 1 )
				{
					putPlan = "Your payment plan has been removed from our system.";
				}
				
				// The two lines are joined with a newline even when one is empty. For example,
				// PaymentExists 1, PaymentDeleted 1 and PlanExists 0 give the removal sentence, a
				// line break, then nothing, so the message takes two lines in the result file.
				String message = putPayments+"\n"+putPlan;
    			
    		
    			try
    			{
    				File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
    				File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
    				if( !iFile.exists() )
    				{
    					iFile.createNewFile();
    					Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
    				}

    				String title = "Account Reset Results";
    				PrintWriter out = new PrintWriter( iFile );
    				// Marked "true" whenever Data parsed, whatever the individual removal results
    				// say.
    				out.println( "true" );
    				out.println( title );
    				out.println( message );
    				out.close();
    			}
    			catch( Exception e )
    			{
    				Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
    			}
    		}
    		else
    		{
    			if( results != null && results.get( "Message" ) != null )
    			{
    				String message = results.getString( "Message" );
    			}
    			success = false;
    		}
    	}
    	catch( Exception e )
    	{
    		success = false;
    		e.printStackTrace();
    	}
        
		// Clear the stored billing details whatever the server answered
        bItem.amount = "0.00";
        bItem.firstName = "";
        bItem.lastName = "";
        bItem.lastAmount = "0.00";
        bItem.lastComments = "";
		bItem.email = "";
		bItem.address = "";
		bItem.comments = "";
		bItem.phone = "";
		// pin is numeric, so it is reset to 0, and both amount fields become "0.00" rather than an
		// empty string.
		bItem.pin = 0;
		bItem.zip = "";
		bItem.cardCode = "";
		bItem.cardExp = "";
		bItem.cardNumber = "";
		bItem.billingKey = "";
		bItem.quickNotes = "";
		bItem.planNotes = "";
		
		// The blanked item is stored before the failure check, so it is saved on the success and
		// failure paths alike.
		bDB.open();
		bDB.saveBilling( bItem );
		bDB.close();
		
		if( !success )
        {

			try
			{
				File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
				File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
				if( !iFile.exists() )
				{
					iFile.createNewFile();
					Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
				}
				
				String title = "Account Reset Failed";
				String message = "Your account could not be reset at this time. Please contact your dentist to cancel your account.";
				
				PrintWriter out = new PrintWriter( iFile );
				out.println( "false" );
				out.println( title );
				out.println( message );
				out.close();
			}
			catch( Exception e )
			{
				Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
			}
        	
            Log.d(tag, "Exception Account reset was not a success.");
        }
	}

	/**
	 * Cancels the payment plan ("CancelPlan") for the client id, email and PIN. If Data equals
	 * "1", it removes the "planpay," marker from billingKey, saves the item and writes a success
	 * record. Any other Data value, or a missing Data, leads to a failure record.
	 */
	private void submitCancelPlan( Intent i )
	{
		ClientDB db = new ClientDB( ctx );
		db.open();
		ClientItem c = db.getClient();
		db.close();
		
		BillingDB bDB = new BillingDB( ctx );
		bDB.open();
		
		BillingItem bItem;

		Bundle bb = i.getBundleExtra( "billingItem" );
		bItem = (BillingItem) bb.getSerializable( "billingItemBundle" );
		bDB.close();
		
		JSONObject sPacket = JSONClient.getPacket( "Payments", "CancelPlan" );
		JSONObject sSub = new JSONObject();
		try
		{
			sSub.put( "ClientID", c.clientID );
			sSub.put( "Email", bItem.email );
			sSub.put( "UserPass", bItem.pin );
			sPacket.put( "Param", sSub );
		}
		catch( Exception e )
		{
		}
		JSONClient comClient = new JSONClient( ctx );
		comClient.setIsSecure( true );
		JSONObject results = comClient.ComSecure( sPacket );
		
		Log.d(tag, "results: "+results);

		// Starts true; only the failure branches and the catch below clear it.
		boolean success = true;
			try
			{
					// getString throws JSONException for an absent Data key, so that case reaches
					// the catch below and sets success false.
					if( ( results.getString( "Data" ) ) == null )
					{
	    				try
	    				{
	    					File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
	    					File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
	    					if( !iFile.exists() )
	    					{
	    						iFile.createNewFile();
	    						Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
	    					}
	    					
	    					String title = "Failed to Cancel Plan";
	    					String message = "Your payment plan could not be canceled at this time. Please contact your dentist directly to cancel your payment plan.";
							PrintWriter out = new PrintWriter( iFile );
							out.println( "false" );
							out.println( title );
							out.println( message );
							out.close();
	    				}
	    				catch( Exception e )
	    				{
	    					Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
	    				}
	    				
	    				success = false;
					}
					else if(( results.getString( "Data" )).equals( "1" ))
					{
					bDB.open();
					// Removes every "planpay," occurrence: "quickpay,planpay," becomes
					// "quickpay,", and a key without the marker is saved unchanged.
					bItem.billingKey = bItem.billingKey.replace( "planpay,", "" );
					bDB.saveBilling( bItem );
					bDB.close();
					try
					{
						File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
						File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
						if( !iFile.exists() )
						{
							iFile.createNewFile();
							Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
						}
					
						String title = "Payment Plan Canceled";
						String message = "Your payment plan has been canceled. You can setup a new payment plan at any time.";
						PrintWriter out = new PrintWriter( iFile );
						out.println( "true" );
						out.println( title );
						out.println( message );
						out.close();
					}
					catch( Exception e )
					{
						Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
					}
					}
					else
					{
						success = false;
					}
			}
			catch( Exception e )
			{
				success = false;
				e.printStackTrace();
			}

		
		// This record is written for any Data other than "1" and for any exception raised in the
		// block above.
		if( !success )
        {

			try
			{
				File iPath = ctx.getDir( "info", Context.MODE_PRIVATE );
				File iFile = new File( iPath.getAbsolutePath() + "/paymentsuccess.txt" );
				if( !iFile.exists() )
				{
					iFile.createNewFile();
					Log.d(tag,"File "+iPath.getAbsolutePath()+"/paymentsuccess.txt was created.");
				}
				
				String title = "Account Reset Failed";
				String message = "Your account could not be reset at this time. Please contact your dentist to cancel your account.";
				
				PrintWriter out = new PrintWriter( iFile );
				out.println( "false" );
				out.println( title );
				out.println( message );
				out.close();
			}
			catch( Exception e )
			{
				Log.d(tag,"EXCEPTION WHILE UPDATING: "+e.getMessage());
			}
        	
            Log.d(tag, "Exception Account reset was not a success.");
        }
	}
}
