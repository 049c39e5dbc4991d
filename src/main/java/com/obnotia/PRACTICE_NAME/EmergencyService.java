/*
 * Builds one emergency or photo-consult request and sends it to the server. go reads the
 * "processing" setting and sets it to 1, so any later call finds 1 and does nothing. It then
 * gathers the client, the account and, for an emergency only, the selected teeth and pain types
 * from PainDB. The same data goes into a readable text body and into separate fields of the
 * parameter object before JSONClient.Com sends the packet. Any exception while building or sending
 * is logged and dropped, and go never sets processing back to 0.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.JSONClient;
import com.obnotia.PRACTICE_NAME.data.PainDB;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.EmailHelper;
import com.obnotia.PRACTICE_NAME.items.PainType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plain class, not an Android Service. go sends the emergency or photo-consult request, with
 * the photo if there is one, to the practice's emergency email through Emails/SendEmergency. It
 * runs synchronously on the calling thread.
 */
public class EmergencyService {
	private final String tag = EmergencyService.class.getSimpleName();
	/**
	 * Fetched once, when the instance is created; every database, resource and content-resolver
	 * call in go uses it.
	 */
	private Context ctx = ObnoTiaApplication.getAppContext();

	/**
	 * Reads these intent extras: accountID (0 or less picks the account returned by getAccount()
	 * with no argument), isEmergency (true when absent), contentID as the pain scale,
	 * emergencyComments and keyUriString for an optional photo.
	 */
	protected void go(Intent intent) {
		InfoDB infoDB = new InfoDB(ctx);
		infoDB.open();
		int processing = infoDB.getSetting("processing");
		infoDB.close();
		Log.d(tag, "processing: " + processing);

		// "processing" lets only one send through until EmergencyComments resets it to 0.
		// "finished" is left to EmergencyProcessing, which opens the results screen.
		if (processing <= 0) {
			// Set before the slow work, so a call that arrives while this one is building or
			// sending reads 1 and returns without sending.
			infoDB = new InfoDB(ctx);
			infoDB.open();
			infoDB.setSetting("processing", 1);
			infoDB.close();

			ClientDB cDB = new ClientDB(ctx);
			cDB.open();
			ClientItem client = cDB.getClient();
			cDB.close();

			int accountID = intent.getIntExtra("accountID", 0);
			AccountDB aDB = new AccountDB(ctx);
			aDB.open();
			AccountItem account;
			if (accountID > 0) {
				account = aDB.getAccount(accountID);
			} else {
				account = aDB.getAccount();
			}
			aDB.close();

			// Teeth, pain types and the scale belong to the pain centre only; a photo consult
			// sends none of them.
			boolean isEmergency = intent.getBooleanExtra("isEmergency", true);
			// A photo consult keeps painScale at 0, so the text leaves out the pain-scale line,
			// yet PainScale 0 and empty Teeth and PainTypes arrays are still sent.
			int painScale = 0;
			ArrayList<Integer> teeth = new ArrayList<Integer>();
			ArrayList<PainType> painTypes = new ArrayList<PainType>();
			if (isEmergency) {
				painScale = intent.getIntExtra("contentID", 0);
				PainDB pDB = new PainDB(ctx);
				pDB.open();
				teeth = pDB.getSelectedTeeth();
				painTypes = pDB.getSelectedPainTypes();
				pDB.close();
			}
			JSONArray teethArray = new JSONArray();
			JSONArray typeArray = new JSONArray();
			String teethText = "";
			String typeText = "";
			// Each tooth goes into the JSON array as a number and into the text as a
			// comma-separated list: teeth [3, 14] give [3,14] and "3, 14".
			for (int i = 0; i < teeth.size(); i++) {
				teethArray.put(teeth.get(i));
				teethText += (i > 0 ? ", " : "") + teeth.get(i);
			}
			for (int i = 0; i < painTypes.size(); i++) {
				typeArray.put(painTypes.get(i).getName());
				typeText += (i > 0 ? ", " : "") + painTypes.get(i).getName();
			}
			String comments = intent.getStringExtra("emergencyComments");

			JSONObject packet = JSONClient.getPacket("Emails", "SendEmergency");
			try {
				// Name, email and phone lines always appear; the scale, teeth and pain lines
				// appear only when they have content, and the comments follow after a blank line.
				String info = ctx.getResources().getString(R.string.name_w_colon) + " " + account.getFullName() + "\n";
				info += ctx.getResources().getString(R.string.email_w_colon) + " " + account.getEmail() + "\n";
				info += ctx.getResources().getString(R.string.phone_w_colon) + " " + account.getPhone() + "\n";
				if (painScale > 0) {
					info += ctx.getResources().getString(R.string.pain_scale_w_colon) + " " + painScale + "\n";
				}
				if (!teethText.equals("")) {
					info += ctx.getResources().getString(R.string.teeth_w_colon) + " " + teethText + "\n";
				}
				if (!typeText.equals("")) {
					info += ctx.getResources().getString(R.string.pain_w_colon) + " " + typeText + "\n";
				}
				info += "\n" + comments;

				EmailHelper email = new EmailHelper(EmailHelper.TYPE_EMERGENCY_REQUEST, account, info);
				email.setToEmail(client.getEmergencyEmail());
				email.setSubject(ctx.getResources().getString(isEmergency ? R.string.email_subject_emergency : R.string.email_subject_photo_consult));

				// The email helper's JSON is the base object, and the structured pain fields are
				// added to it.
				JSONObject param = email.getJSON();
				param.put("IsEmergency", isEmergency);
				param.put("PainScale", painScale);
				param.put("Teeth", teethArray);
				param.put("PainTypes", typeArray);
				param.put("Comments", comments);

				// The photo travels base64-encoded in the packet, with its file name.
				String uriString = intent.getStringExtra("keyUriString");
				// The whole photo is read into memory in 8192-byte chunks, and the stream is
				// closed even if a read throws; NO_WRAP keeps line breaks out of the base64 text.
				if (uriString != null) {
					Uri photoUri = Uri.parse(uriString);
					InputStream in = ctx.getContentResolver().openInputStream(photoUri);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int read;
					try {
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
					} finally {
						in.close();
					}
					param.put("Photo", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
					param.put("PhotoName", photoUri.getLastPathSegment());
				}
				packet.put("Param", param);

				// The reply is only logged; go returns nothing whether the send worked or not.
				JSONObject results = new JSONClient(ctx).Com(packet);
				Log.d(tag, "results: " + results);
			} catch (Exception e) {
				Log.e(tag, "Exception sending emergency: " + e.toString());
			}
		}
	}
}
