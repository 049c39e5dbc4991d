/*
 * Builds the JSON payload for an email sent to the server. The typed constructor reads the client
 * record from ClientDB and, through setAccount, possibly a second account from AccountDB. It then
 * fills in subject, recipient, sender and body according to the type constant. When that second
 * account (mainAccount) is present, it becomes the sender and the body gains a leading line naming
 * both people. Setters return this so fields can be chained or changed later, and getJSON reads
 * the fields at the moment it is called.
 */
package com.obnotia.PRACTICE_NAME.items;

import android.content.Context;

import com.obnotia.PRACTICE_NAME.ObnoTiaApplication;
import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;

import org.json.JSONObject;

/**
 *  Email class to help build emails to send to the server
 */
public class EmailHelper {
	public final static int TYPE_DEFAULT = 0;
	public final static int TYPE_PATIENT_REGISTRATION = 1;
	public final static int TYPE_EMERGENCY_REQUEST = 2;
	public final static int TYPE_APPOINTMENT_REQUEST = 3;
	public final static int TYPE_REWARD_REDEEM = 4;
	public final static int TYPE_TEST = 5;

	private String fromEmail = "";
	private String fromName = "";
	private String fromPhone = "";
	private String toEmail = "";
	private String toName = "";
	private String toPhone = "";
	private String key = "";
	private String subject = "";
	/**
	 * Written as "EmailType" by getJSON; it starts at 2, no method in this class assigns it, and
	 * it is separate from TYPE.
	 */
	private int emailType = 2;
	private String body = "";
	private String data = "";
	private AccountItem account = null;
	/**
	 * Set only by setAccount, when AccountDB holds more than one account and the account it
	 * returns has a different ID from the given one; otherwise it stays null.
	 */
	private AccountItem mainAccount = null;
	private ClientItem client = null;
	/**
	 * One of the TYPE_ constants once the typed constructor runs, -1 before that; it selects the
	 * subject, the recipient and the wording of the body prefix.
	 */
	private int TYPE = -1;
	private Context ctx;
	
	/**
	 * Only the context is set here, so every field keeps its default until the caller uses the
	 * setters.
	 */
	public EmailHelper() {
		ctx = ObnoTiaApplication.getAppContext();
	}
	
	/**
	 *  Constructor
	 */
	public EmailHelper(int type, AccountItem account, String body) {
		// The order matters: client and account must be loaded before setTypeSpecificThings and
		// setFromFields read them. TYPE must be set before the switch, and the body must be stored
		// before prependBody adds its prefix. The account must be non-null because its key and
		// names are read.
		ctx = ObnoTiaApplication.getAppContext();
		setClient();
		setAccount(account);
        this.TYPE = type;
		setBody(body);
		setTypeSpecificThings();
		setFromFields();
		setKey(account.getKey());
		prependBody();
	}
	
	/**
	 * Example: with mainAccount present and TYPE_APPOINTMENT_REQUEST, the body becomes "<main
	 * first> <main last> <appointment_request_for text> <account first> <account last>." followed
	 * by a blank line and then the original body.
	 */
	private void prependBody() {
        String requestType = "request for";
        String text = "";
        if(mainAccount != null) {
	        switch(TYPE) {
	            case TYPE_EMERGENCY_REQUEST: requestType = ctx.getResources().getString(R.string.emergency_request_for); break;
	            case TYPE_APPOINTMENT_REQUEST: requestType = ctx.getResources().getString(R.string.appointment_request_for); break;
	            case TYPE_REWARD_REDEEM: requestType = ctx.getResources().getString(R.string.reward_request_for); break;
	            default: case TYPE_DEFAULT: requestType = "request for"; break;
	        }
	        // Pads the phrase with spaces so it sits between the two full names.
	        requestType = " " + requestType + " ";
	        text =  mainAccount.getFirstName() + " "
	        		+ mainAccount.getLastName()
	        		+ requestType
	        		+ account.getFirstName() + " "
	        		+ account.getLastName() + ".\n\n";
        }
        // Without a mainAccount, text stays empty and the body is stored unchanged.
        setBody(text + body);
	}

	/**
	 * Set fromName, fromEmail, fromPhone
	 */
	private void setFromFields() {
        // The sender defaults to the given account; a mainAccount, when present, replaces it as
        // sender.
        AccountItem a = account;
        if(mainAccount != null) {
            a = mainAccount;
        }
        setFromEmail(a.getEmail());
        setFromPhone(a.getPhone());
        setFromName(a.getFirstName() + " " + a.getLastName());
	}
	
	private void setClient() {
		// Opens ClientDB, reads the client record and closes it again; setTypeSpecificThings
		// depends on client, so this must run first.
		ClientDB clientDB = new ClientDB(ctx);
		clientDB.open();
		client = clientDB.getClient();
		clientDB.close();
	}
	
	/**
	 *  Set the fields based on the email type
	 */
	private void setTypeSpecificThings() {
        // TYPE_EMERGENCY_REQUEST and unknown types set nothing here, so subject and toEmail keep
        // their current values, which are empty by default.
        switch(TYPE) {
	        case TYPE_APPOINTMENT_REQUEST:
	            setSubject(ctx.getResources().getString(R.string.Appointment_Request));
                setToEmail(client.getAppointmentEmail());
	            break;
	        case TYPE_EMERGENCY_REQUEST:
	            break;
	        case TYPE_PATIENT_REGISTRATION:
	            setSubject(ctx.getResources().getString(R.string.Patient_Registration) + " - " + account.getName());
	            setToEmail(client.getSupportEmail());
	            break;
	        case TYPE_REWARD_REDEEM:
	            setSubject(ctx.getResources().getString(R.string.email_subject_loyalty_request) + " - "
	            		+ account.getName() + " " + account.getLastName());
	            setToEmail(client.getSupportEmail());
	            break;
	        case TYPE_TEST:
	            setSubject("test email  - " + account.getName() + " " + account.getLastName());
	            setToEmail("tester@mail.example");
	            break;
	        case TYPE_DEFAULT:
	        	setSubject("");
	        	setToEmail(client.getSupportEmail());
	        	break;
	        default:
	        	break;
        }
        // Runs for every type: the recipient name comes from the client, and the recipient phone
        // is cleared.
        setToName(client.getName());
        setToPhone("");
	}
	
	public AccountItem getAccount() {
		return account;
	}
	public EmailHelper setAccount(AccountItem account) {
		this.account = account;
		
		AccountDB accountDB = new AccountDB(ObnoTiaApplication.getAppContext());
		accountDB.open();
		// Accounts are compared by ID. With zero or one stored account, mainAccount is left as it
		// is.
		if(accountDB.count() > 1) {
			AccountItem hhPrimaryAccount = accountDB.getAccount();
			if(account.getID() != hhPrimaryAccount.getID()) {
				this.mainAccount = hhPrimaryAccount;
			}
		}
		accountDB.close();
		
		return this;
	}
	public String getFromEmail() {
		return fromEmail;
	}
	public EmailHelper setFromEmail(String fromEmail) {
		this.fromEmail = fromEmail;
		return this;
	}
	public String getFromName() {
		return fromName;
	}
	public EmailHelper setFromName(String fromName) {
		this.fromName = fromName;
		return this;
	}
	public String getFromPhone() {
		return fromPhone;
	}
	public EmailHelper setFromPhone(String fromPhone) {
		this.fromPhone = fromPhone;
		return this;
	}
	public String getToName() {
		return toName;
	}
	public EmailHelper setToName(String toName) {
		this.toName = toName;
		return this;
	}
	public String getToEmail() {
		return toEmail;
	}
	public EmailHelper setToEmail(String toEmail) {
		this.toEmail = toEmail;
		return this;
	}
	public String getKey() {
		return key;
	}
	public EmailHelper setKey(String key) {
		this.key = key;
		return this;
	}
	public String getSubject() {
		return subject;
	}
	public EmailHelper setSubject(String subject) {
		this.subject = subject;
		return this;
	}
	public String getToPhone() {
		return toPhone;
	}
	public EmailHelper setToPhone(String toPhone) {
		this.toPhone = toPhone;
		return this;
	}
	public String getBody() {
		return body;
	}
	public EmailHelper setBody(String body) {
		this.body = body;
		return this;
	}
	
	
	
	public JSONObject getJSON() {
	
		// The keys are fixed. ToPhone is written as an empty literal, and Data carries the body
		// including any prefix. If a put throws, the trace is printed and the partly filled object
		// is still returned.
		JSONObject ret = new JSONObject();
		try{
			ret.put("ToEmail", toEmail);
			ret.put("ToName", toName);
			ret.put("ToPhone", "");
			ret.put("FromEmail", fromEmail);
			ret.put("FromName", fromName);
			ret.put("FromPhone", fromPhone);
			ret.put("Key", key);
			ret.put("Subject", subject);
			ret.put("Data", body);
			ret.put("EmailType", emailType);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

}
