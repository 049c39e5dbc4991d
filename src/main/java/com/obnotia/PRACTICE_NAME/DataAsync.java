/*
 * Pulls practice data from a remote service and mirrors it into local databases and private app
 * directories. go proceeds only when the stored "processing" setting is zero or below. It first
 * sets that setting to 1, then gathers stored version values and the account, sends a
 * "Clients"/"GetInformation" packet through JSONClient.Com, and branches on the reply's Message.
 * For "Dentist not found." it writes a marker file, for "select" it stores a list of candidate
 * clients, and otherwise it does a full refresh: each non-null section of Data is written through
 * UpdateDB and its images re-downloaded into a directory emptied first. isWithinDir vets every
 * name used by the image and form downloads, and any exception during the request or refresh is
 * only logged, leaving earlier writes in place.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.BillingDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.JSONClient;
import com.obnotia.PRACTICE_NAME.data.UpdateDB;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.BillingItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.EmailHelper;
import com.obnotia.PRACTICE_NAME.items.RewardHandler;
import com.obnotia.PRACTICE_NAME.items.VersionItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataAsync {
	/**
	 * Taken from the application once, when the object is created; every database helper and
	 * getDir call in this class goes through this Context, not through any Context passed as an
	 * argument.
	 */
	private Context ctx = ObnoTiaApplication.getAppContext();
    private final String tag = DataAsync.class.getSimpleName();
    public JSONArray clientsReturned = null;	
    String regid;
    
	/**
	 * @return true if the given file name resolves to a location inside dir.
	 */
	private static boolean isWithinDir(String dir, String fileName) {
		// Both paths are made canonical so ".." segments and symbolic links are resolved before
		// the prefix test. Appending the separator rejects a sibling such as base "/d/logos"
		// against "/d/logos2/x", and a name resolving to the base itself also fails. Example: base
		// "/d/logos" with name "../forms/a.png" resolves to "/d/forms/a.png", which does not start
		// with "/d/logos/", so the result is false.
		try {
			File base = new File(dir).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			// If either path cannot be made canonical, the name is rejected, so the caller skips
			// that download.
			return false;
		}
	}

	/**
	 * Opens the private preferences file named after the simple name of MobileDentist through the
	 * ctx field; the context argument has no effect on the result.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
	    return ctx.getSharedPreferences(MobileDentist.class.getSimpleName(),
	            Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
	    // Looks up this app's own package by name and returns its versionCode; the checked lookup
	    // failure is rethrown unchecked, so callers need no handler.
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
    
    /**
     * Everything runs on the calling thread. The intent supplies optional extras: a "version"
     * string array limiting which stored versions are reported, "clientID" (0 when absent),
     * "agreementChecked" and "sendSignupEmail"; "clientID" is removed from the intent on the
     * full-refresh path.
     */
    protected void go(Intent intent) {
    	
		InfoDB info = new InfoDB(ctx);
		info.open();
    	// The setting is read in its own open/close pair so the gate sees the value already stored
    	// by an earlier call.
    	int processing = info.getSetting("processing");
    	info.close();
    	Log.d(tag, "processing: " + processing);
    	
    	// Only a stored value of zero or less lets the sync start; writing 1 straight away means a
    	// later call that reads the setting skips the whole body.
    	if (processing <= 0) {
	    	InfoDB info2 = new InfoDB(ctx);
			info2.open();
	    	info2.setSetting("processing", 1);
	    	info2.close();
	        
	        ClientDB db2 = new ClientDB(ctx);
	        db2.open();
	        String[] versionNames = intent.getStringArrayExtra("version");
	        ArrayList<VersionItem> vList = new ArrayList<VersionItem>();
	        // Without a "version" extra every stored version row is reported; with it, only the
	        // named rows are fetched one by one, in the order given.
	        if (versionNames == null) {        		
	        	vList = db2.getVersions();
	        }
	        else {
		        for (int i = 0; i < versionNames.length; i++) {
		        	vList.add(db2.getVersion(versionNames[i]));
		        }
	        }
	        Log.d(tag,"versions: " + vList);
	        db2.close();
	    	
	        AccountDB aDb = new AccountDB(ctx);
	        aDb.open();
	        AccountItem account = aDb.getAccount();
	        aDb.close();
	    	
	    	// The packet carries the service and method names; its "Param" member is attached only
	    	// after the user, key and client fields are filled in.
	    	JSONObject job = JSONClient.getPacket("Clients", "GetInformation");
	    	JSONObject param = new JSONObject();
	    	try {
	    		JSONObject versions = new JSONObject();
	    		// Builds a name-to-value map of versions. If the extra lists the same name twice,
	    		// JSONObject.put keeps only the last value for that key.
	    		for (int i = 0; i < vList.size(); i++) {	    			
	    			VersionItem v = vList.get(i);
	    			versions.put(v.getName(), v.getValue());
	    		}	    		
        		param.put("Versions", versions);
        		
        		JSONObject user = new JSONObject();
        		Log.d(tag, "ex external ID: " + account.getExternalID());
        		Log.d(tag, "ex patient ID: " + account.getExternalID());
        		Log.d(tag, "ex first name: " + account.getFirstName());
        		Log.d(tag, "ex last name: " + account.getLastName());
        		Log.d(tag, "ex email: " + account.getEmail());
        		Log.d(tag, "ex phone: " + account.getPhone());
        		Log.d(tag, "ex device token: " + account.getDeviceToken());
        		Log.d(tag, "ex quickfill: " + account.getPushQuickfill());
        		Log.d(tag, "ex specials: " + account.getPushSpecials());
        		// The server's PatientID field is filled from the account's external ID.
        		user.put("PatientID", account.getExternalID());
        		user.put("FirstName", account.getFirstName());
        		user.put("LastName", account.getLastName());
        		user.put("Email", account.getEmail());
        		user.put("Phone", account.getPhone());
        		user.put("DeviceToken", account.getDeviceToken());
        		user.put("Quickfill", account.getPushQuickfill());
        		user.put("Specials", account.getPushSpecials());
        		param.put("User", user);
        		String key = account.getKey();
        		// A stored key of "#" or empty falls back to the first entry of the location_key
        		// string-array resource. A null key would throw here and end the run in the catch
        		// below.
        		if (key.equals("#") || key.equals(""))
        			key = ctx.getResources().getStringArray(R.array.location_key)[0];
        		Log.d(tag, "dataservice key: " + key);
        		param.put("Key", key);
	    		// Sends the "clientID" extra, or 0 when the intent lacks it.
	    		param.put("ClientID", intent.getIntExtra("clientID",0));
	    		
	    		
	    		
				job.put("Param", param);
				Log.d(tag, "sending to: " + param);
				
				
				// This is reaching out to the website for data
				JSONObject obj = new JSONClient(ctx).Com(job);
	    		Log.d(tag, "results: " + obj);
	    		// getString throws when "Message" is missing, which jumps to the outer catch and
	    		// skips every update below.
	    		String message = obj.getString("Message");
	    		Log.d(tag,"Return message: " + obj.getString("Message"));
				// "Dentist not found." only creates an empty nodentist.txt in the private "info"
				// directory, if it does not already exist; no database rows change on this path.
				if (message != null && message.equals("Dentist not found.")) {
					File tmpDir = ctx.getDir("info", Context.MODE_PRIVATE);
					File findDentistFile = new File(tmpDir.getAbsolutePath() + "/nodentist.txt");
					if (!findDentistFile.exists())
						findDentistFile.createNewFile();
				}
				
	    		else if (message.equals("select")) {
	    			// "select" stores several candidate clients. The logos directory is emptied
	    			// first, then each client in Data is written with updateClient, passing true
	    			// only for index 0. Each logo is saved as LogoName, ":" and ClientID plus
	    			// LogoExt, so clients sharing a LogoName keep separate files. Example: "logo",
	    			// 12 and ".png" give "logo:12.png".
	    			Util.deleteFilesInDir(ctx.getDir("logos", Context.MODE_PRIVATE).getAbsolutePath());
	    			UpdateDB db = new UpdateDB(ctx);
	    			db.open();
	    			JSONArray jArray = obj.getJSONArray("Data");
	    			for (int i = 0; i < jArray.length(); i++) {
	    				JSONObject jObj = jArray.getJSONObject(i);
	    				db.updateClient(jObj, i == 0);
	    				// Download the logo for the client
	    				String fileName = jObj.getString("LogoName");
	    				String ext = jObj.getString("LogoExt");
	    				String url = jObj.getString("LogoUrl");
	    				// An empty LogoExt skips the download; the name checked by isWithinDir is
	    				// the same composed name that is saved.
	    				if (!ext.equals("") && isWithinDir(ctx.getDir("logos", Context.MODE_PRIVATE).getAbsolutePath(), fileName + ":" + jObj.getInt("ClientID") + ext))
	    					Util.downloadAndSaveFile(url, fileName + ":" + jObj.getInt("ClientID"), ext, ctx.getDir("logos", Context.MODE_PRIVATE).getAbsolutePath());
	    			}
	    			db.close();
	    			Log.d(tag, "Found multiple clients");
	    		}
	    		else {
	    			// Any other message is treated as a full refresh for a single client. db is
	    			// opened and closed around each write rather than held open across the
	    			// sections.
	    			UpdateDB db = new UpdateDB(ctx);
	    	    	JSONObject jObj = obj.getJSONObject("Data");
	    	    	// After this, the caller's intent no longer carries a client ID.
	    	    	if (intent.hasExtra("clientID"))
	    	    		intent.removeExtra("clientID");
	    	    	
	    	    	// Stays empty unless ClientInfo is present; an empty value later skips the
	    	    	// billing update.
	    	    	String cards_to_save = "";
	    	    	
	    	    	// isNull is true both for a missing key and for a JSON null, so an absent
	    	    	// section leaves the stored rows and files of that kind untouched.
	    	    	if (!jObj.isNull("ClientInfo")) {
	        			JSONObject jsonObj = jObj.getJSONObject("ClientInfo");
						db.open();
						db.updateClient(jsonObj, true);
						db.close();
						// Download the logo and home image for the client
						String fileName = jsonObj.getString("LogoName");
						String ext = jsonObj.getString("LogoExt");
						String url = jsonObj.getString("LogoUrl");
						String homeExt = jsonObj.getString("HomeExt");
						cards_to_save = jsonObj.getString("Cards");
						// The logos directory is cleared after the client row is written and
						// before the downloads, which also removes logos saved by an earlier
						// "select" reply.
						Util.deleteFilesInDir(ctx.getDir("logos", Context.MODE_PRIVATE).getAbsolutePath());
						if (!ext.equals("") && isWithinDir(ctx.getDir("logos", Context.MODE_PRIVATE).getAbsolutePath(), fileName + ext))
		    				Util.downloadAndSaveFile(url, fileName, ext, ctx.getDir("logos", Context.MODE_PRIVATE).getAbsolutePath());
						// The home image is fetched from the same LogoUrl and saved as "home" plus
						// HomeExt, only when HomeExt is non-empty.
						if (!homeExt.equals("") && isWithinDir(ctx.getDir("logos", Context.MODE_PRIVATE).getAbsolutePath(), "home" + homeExt))
		    				Util.downloadAndSaveFile(url, "home", homeExt, ctx.getDir("logos", Context.MODE_PRIVATE).getAbsolutePath());
	    			}
	    	    	// Rows are replaced first, then the contacts directory is emptied and each
	    	    	// image with a non-empty ImageExt is saved as ImageName plus ImageExt.
	    	    	// Location, education, link, doctor, special and social lists repeat this
	    	    	// order, each with its own directory.
	    	    	if (!jObj.isNull("ContactList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("ContactList");
						db.open();
						db.updateContacts(jsonArr);
						db.close();
						Util.deleteFilesInDir(ctx.getDir("contacts", Context.MODE_PRIVATE).getAbsolutePath());
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							String fileName = jsonObj.getString("ImageName");
							String ext = jsonObj.getString("ImageExt");
							String url = jsonObj.getString("ImageUrl");
							if (!ext.equals("") && isWithinDir(ctx.getDir("contacts", Context.MODE_PRIVATE).getAbsolutePath(), fileName + ext))
			    				Util.downloadAndSaveFile(url, fileName, ext, ctx.getDir("contacts", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
	    	    	// This section and the next only write database rows; no images are fetched
	    	    	// for them.
	    	    	if (!jObj.isNull("FacebookList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("FacebookList");
						db.open();
						db.updateFacebook(jsonArr, "facebook");
						db.close();
						Log.d(tag, "Facebook List being run");
	    			}
	    	    	if (!jObj.isNull("FeedbackList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("FeedbackList");
						db.open();
						db.updateFeedback(jsonArr, "feedback");
						db.close();
						Log.d(tag, "Feedback List being run");
	    			}
	    	    	if (!jObj.isNull("LocationList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("LocationList");
						db.open();
						db.updateLocations(jsonArr);
						db.close();
						Util.deleteFilesInDir(ctx.getDir("locations", Context.MODE_PRIVATE).getAbsolutePath());
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							String fileName = jsonObj.getString("ImageName");
							String ext = jsonObj.getString("ImageExt");
							String url = jsonObj.getString("ImageUrl");
							if (!ext.equals("") && isWithinDir(ctx.getDir("locations", Context.MODE_PRIVATE).getAbsolutePath(), fileName + ext))
			    				Util.downloadAndSaveFile(url, fileName, ext, ctx.getDir("locations", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
	    	    	
	    	    	// Education, doctor, special and social lists all go through updateSpecials;
	    	    	// the type string passed with each array tells their rows apart.
	    	    	if (!jObj.isNull("EducationList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("EducationList");
						db.open();
						db.updateSpecials(jsonArr, "education");
						db.close();
						Util.deleteFilesInDir(ctx.getDir("education", Context.MODE_PRIVATE).getAbsolutePath());
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							String fileName = jsonObj.getString("ImageName");
							String ext = jsonObj.getString("ImageExt");
							String url = jsonObj.getString("ImageUrl");
							if (!ext.equals("") && isWithinDir(ctx.getDir("education", Context.MODE_PRIVATE).getAbsolutePath(), fileName + ext))
			    				Util.downloadAndSaveFile(url, fileName, ext, ctx.getDir("education", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
	    	    	
					if (!jObj.isNull("LinkList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("LinkList");
						db.open();
						db.updateLinks(jsonArr, "links");
						db.close();
						Util.deleteFilesInDir(ctx.getDir("links", Context.MODE_PRIVATE).getAbsolutePath());
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							String fileName = jsonObj.getString("ImageName");
							String ext = jsonObj.getString("ImageExt");
							String url = jsonObj.getString("ImageUrl");
							if (!ext.equals("") && isWithinDir(ctx.getDir("links", Context.MODE_PRIVATE).getAbsolutePath(), fileName + ext))
			    				Util.downloadAndSaveFile(url, fileName, ext, ctx.getDir("links", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
	    	    	if (!jObj.isNull("DoctorList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("DoctorList");
						db.open();
						db.updateSpecials(jsonArr, "doctor");
						db.close();
						Util.deleteFilesInDir(ctx.getDir("doctors", Context.MODE_PRIVATE).getAbsolutePath());
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							String fileName = jsonObj.getString("ImageName");
							String ext = jsonObj.getString("ImageExt");
							String url = jsonObj.getString("ImageUrl");
							if (!ext.equals("") && isWithinDir(ctx.getDir("doctors", Context.MODE_PRIVATE).getAbsolutePath(), fileName + ext))
			    				Util.downloadAndSaveFile(url, fileName, ext, ctx.getDir("doctors", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
	    	    	
					if (!jObj.isNull("LocationList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("LocationList");
						db.open();
						db.updateLocations(jsonArr);
						db.close();
						Util.deleteFilesInDir(ctx.getDir("locations", Context.MODE_PRIVATE).getAbsolutePath());
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							String fileName = jsonObj.getString("ImageName");
							String ext = jsonObj.getString("ImageExt");
							String url = jsonObj.getString("ImageUrl");
							if (!ext.equals("") && isWithinDir(ctx.getDir("locations", Context.MODE_PRIVATE).getAbsolutePath(), fileName + ext))
			    				Util.downloadAndSaveFile(url, fileName, ext, ctx.getDir("locations", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
	    	    	if (!jObj.isNull("SpecialList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("SpecialList");
						db.open();
						db.updateSpecials(jsonArr, "special");
						db.close();
						Util.deleteFilesInDir(ctx.getDir("specials", Context.MODE_PRIVATE).getAbsolutePath());
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							String fileName = jsonObj.getString("ImageName");
							String ext = jsonObj.getString("ImageExt");
							String url = jsonObj.getString("ImageUrl");
							if (!ext.equals("") && isWithinDir(ctx.getDir("specials", Context.MODE_PRIVATE).getAbsolutePath(), fileName + ext))
			    				Util.downloadAndSaveFile(url, fileName, ext, ctx.getDir("specials", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
	    	    	if (!jObj.isNull("SocialList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("SocialList");
						db.open();
						db.updateSpecials(jsonArr, "social");
						db.close();
						Util.deleteFilesInDir(ctx.getDir("social", Context.MODE_PRIVATE).getAbsolutePath());
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							String fileName = jsonObj.getString("ImageName");
							String ext = jsonObj.getString("ImageExt");
							String url = jsonObj.getString("ImageUrl");
							if (!ext.equals("") && isWithinDir(ctx.getDir("social", Context.MODE_PRIVATE).getAbsolutePath(), fileName + ext))
			    				Util.downloadAndSaveFile(url, fileName, ext, ctx.getDir("social", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
	    	    	// Menu rows are written with updateMenu, then the menu directory is emptied
	    	    	// and refilled from each entry's ImageName, ImageExt and ImageUrl.
	    	    	if (!jObj.isNull("MenuList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("MenuList");
						db.open();
						db.updateMenu(jsonArr);
						db.close();
						Log.d(tag,"MenuList JSONArray: " + jsonArr);
						Util.deleteFilesInDir(ctx.getDir("menu", Context.MODE_PRIVATE).getAbsolutePath());
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							String fileName = jsonObj.getString("ImageName");
							// menu links share the ImageName "links", so the menu ID is appended to
							// keep menu link images from being overwritten
							if (fileName.equals("links")) fileName = fileName + "_" + jsonObj.getString("MenuID");
							Log.d(tag,"MenuListImageName: " + fileName +" MenuListName: " +jsonObj.getString("Name"));
							String ext = jsonObj.getString("ImageExt");
							String url = jsonObj.getString("ImageUrl");
							if (!ext.equals("") && isWithinDir(ctx.getDir("menu", Context.MODE_PRIVATE).getAbsolutePath(), fileName + ext))
			    				Util.downloadAndSaveFile(url, fileName, ext, ctx.getDir("menu", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
	    	    	// Rewards holds the points balance, stored through RewardHandler under the
	    	    	// account's email. RewardsEnabled must then be present: a missing value throws
	    	    	// and skips every later section, and only the value 1 enables rewards.
	    	    	if (!jObj.isNull("Rewards")) {
	    	    		int pointsBalance = jObj.getInt("Rewards");
	        			RewardHandler rH = new RewardHandler(ctx);
	        			rH.setAccount(account.email);
	        			rH.setPoints(pointsBalance);
	        			rH.enableRewards(jObj.getInt("RewardsEnabled") == 1);
	    			}
	    	    	
	    	    	// Both forms and formstmp are emptied, and forms/pages is recreated, before
	    	    	// any package is downloaded.
	    	    	if (!jObj.isNull("FormList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("FormList");
						db.open();
						db.updateForms(jsonArr);
						db.close();
						Util.deleteFilesInDir(ctx.getDir("forms", Context.MODE_PRIVATE).getAbsolutePath());
						Util.deleteFilesInDir(ctx.getDir("formstmp", Context.MODE_PRIVATE).getAbsolutePath());
						String pagesFolderPath = ctx.getDir("forms", Context.MODE_PRIVATE).getAbsolutePath() + "/pages";
			    	    new File(pagesFolderPath).mkdirs();				
						Log.d(tag, "formListSize: " + jsonArr.length());
						String source = "";
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							// Source is split on dots, and the first two pieces give the name and
							// extension. Example: "intake.zip" gives "intake" and ".zip". A Source
							// without a dot has one piece, so reading the second piece throws on
							// the log line below and the outer catch ends the run.
							String[] fileNameArr = jsonObj.getString("Source").split("\\.");
							Log.d(tag, "Source: "+ jsonObj.getString("Source"));
							Log.d(tag, "fileNameArrSize: "+ fileNameArr.length);
							Log.d(tag, "fileNameArrText: "+ fileNameArr[0]+" "+fileNameArr[1]);
							String fileName = fileNameArr[0];
							String ext = "."+fileNameArr[1];
							String formsTmpPath = ctx.getDir("formstmp", Context.MODE_PRIVATE).getAbsolutePath();
							// Entries whose saved name or Source would resolve outside formstmp
							// are skipped before anything is downloaded.
							if (!isWithinDir(formsTmpPath, fileName + ext) || !isWithinDir(formsTmpPath, jsonObj.getString("Source")))
								continue;
							String packageName = jsonObj.getString("Package");
							String url = jsonObj.getString("PackageUrl");
							// The package is fetched from PackageUrl, "/" and Package, saved in
							// formstmp, and then the archive named by Source is unzipped into
							// forms/pages only if that file exists.
							url = url+"/"+packageName;
							// Overwritten on every entry that passes the check, so the common
							// archive below comes from the last such entry's PackageUrl.
							source = jsonObj.getString("PackageUrl");
							
							
			    			Util.downloadAndSave(url, fileName, ext, ctx.getDir("formstmp", Context.MODE_PRIVATE).getAbsolutePath());
			    			String fileToExtract = ctx.getDir("formstmp", Context.MODE_PRIVATE).getAbsolutePath() + "/" + jsonObj.getString("Source");
			    			String destinationFolder = ctx.getDir("forms", Context.MODE_PRIVATE).getAbsolutePath() + "/pages";
							if (new File(fileToExtract).exists()) {
								UnZip unzip = new UnZip(fileToExtract, destinationFolder);
			    	    	    unzip.unZipIt();
							}
			    			
						}
						// common.zip is fetched once after the loop and unpacked into the forms
						// root, beside the pages folder.
						Util.downloadAndSave(source, "common", ".zip", ctx.getDir("formstmp", Context.MODE_PRIVATE).getAbsolutePath());
						String fileToExtract = ctx.getDir("formstmp", Context.MODE_PRIVATE).getAbsolutePath() + "/common.zip";
		    			String destinationFolder = ctx.getDir("forms", Context.MODE_PRIVATE).getAbsolutePath();
		    			UnZip unzip = new UnZip(fileToExtract, destinationFolder);
	    	    	    unzip.unZipIt();
						
	    			}
	    	    	
	    	    	// Content, email, pain-type, treatment, note-type and treatment-note sections
	    	    	// only replace database rows.
	    	    	if (!jObj.isNull("ContentList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("ContentList");
						db.open();
						db.updateContent(jsonArr);
						db.close();
	    			}
	    	    	
	    	    	if (!jObj.isNull("EmailList")) {
	    	    		db.open();
						db.updateEmails(jObj.getJSONArray("EmailList"));
						db.close();
					}
	    	    	
	    	    	if (!jObj.isNull("PainTypeList")) {
	    	    		db.open();
						db.updatePainTypes(jObj.getJSONArray("PainTypeList"));
						db.close();
					}
	    	    	
	    	    	if (!jObj.isNull("TreatmentList")) {
	    	    		db.open();	    	    		
						db.updateTreatments(jObj.getJSONArray("TreatmentList"));
						db.close();
					}
	    	    	
	    	    	if (!jObj.isNull("NoteTypeList")) {
	    	    		db.open();
						db.updateNoteTypes(jObj.getJSONArray("NoteTypeList"));
						db.close();
					}
	    	    	
	    	    	if (!jObj.isNull("TreatmentNoteList")) {
	    	    		Log.d(tag, "notes: " + jObj.getJSONArray("TreatmentNoteList"));
	    	    		db.open();
						db.updateTreatmentNotes(jObj.getJSONArray("TreatmentNoteList"));
						db.close();
					}
	    	    	
	    	    	// Versions must be present: if it is missing, the throw skips the version,
	    	    	// message, account, billing and email steps. A local_update entry is added in
	    	    	// a 12-hour format with an AM/PM marker, using the device's default time zone.
	    	    	JSONObject serverVersions = jObj.getJSONObject("Versions");
	    	    	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm a");
	    	    	serverVersions.put("local_update", sdf.format(new Date()));
	    	    	
	    	    	// Versions are stored after every section so the next request reports the
	    	    	// values this reply delivered.
	    	    	db.open();
	    	    	db.updateVersions(serverVersions);
	    	    	db.close();
	    	    	
	    	    	// This database is held open across both message loops and closed after them.
	    	    	InfoDB db_info = new InfoDB(ctx);
					db_info.open();
	    	    	if (!jObj.isNull("QuickFillList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("QuickFillList");	        			
	        			Date now = new Date();
	        			// Each entry has its own try, so a malformed entry is logged and skipped
	        			// while the rest are stored. All entries share one timestamp taken before
	        			// the loop.
	        			for (int i = 0; i < jsonArr.length(); i++) {
	        				try {
	        					JSONObject quickFillObj = jsonArr.getJSONObject(i);
	        					Log.d(tag,"QFID:" +quickFillObj.getInt("QuickfillID"));
	        					db_info.updateOrAddQuickFill(quickFillObj.getInt("QuickfillID"), quickFillObj.getString("Message"), now.getTime());
	        				}
	        				catch (JSONException jse) {
        						Log.d(tag, jse.toString());
        					}
	        			}	        				        				
	    			}
					// Same per-entry pattern as the quick-fill loop, keyed by SpecialID.
					if (!jObj.isNull("PushSpecialList")) {
	        			JSONArray jsonArr = jObj.getJSONArray("PushSpecialList");
	        			
	        			Date now = new Date();
	        			for (int i = 0; i < jsonArr.length(); i++) {
        					try {
	        					JSONObject specialObj = jsonArr.getJSONObject(i);
	        					db_info.updateOrAddPushMessage(specialObj.getInt("SpecialID"), specialObj.getString("Message"), now.getTime());
	        				}
	        				catch (JSONException jse) {
        						Log.d(tag, jse.toString());
        					}
	        			}
	    	    	}
					db_info.close();
					
					ClientDB clientdb = new ClientDB(ctx);
					clientdb.open();
					// Read after the updates, so it reflects any ClientInfo written above.
					ClientItem client = clientdb.getClient();
					clientdb.close();
					
					// Update account with the patient ID and age type from the server
					AccountDB adb = new AccountDB(ctx);
	    			adb.open();
	    			// A client of type 3 maps to 2; any other type maps to 1. The value goes into
	    			// the constructor slot that the agreement update below fills from getAgeType.
	    			int typeID = 1;
	    			if (client.getTypeID() == 3)
	    				typeID = 2;
	    			int patientID = jObj.getInt("PatientID");
	    			// Rebuilds the account from its stored fields, changing three things: true in
	    			// the slot later filled from getLocationSelected, typeID, and the server's
	    			// PatientID.
	    			AccountItem accountItem = new AccountItem(account.getID(), account.getName(), account.getEmail(), account.getPhone(), account.getKey(), account.getAgreement(), true, typeID, account.getLocationID(), account.getFirstName(), account.getLastName(), account.getDeviceToken(), patientID, account.getPushQuickfill(), account.getPushSpecials());
	    			adb.updateAccount(accountItem);
	    			// Re-read so the optional agreement update starts from the values just saved.
	    			account = adb.getAccount();
	    			Log.d(tag, "agreement in dataservice: " + intent.getBooleanExtra("agreementChecked", false));
	    			// Only when the agreementChecked extra is true is a second update made,
	    			// setting the agreement slot to true and keeping every other field.
	    			if (intent.getBooleanExtra("agreementChecked", false)) {
	    				accountItem = new AccountItem(account.getID(), account.getName(), account.getEmail(), account.getPhone(), account.getKey(), true, account.getLocationSelected(), account.getAgeType(), account.getLocationID(), account.getFirstName(), account.getLastName(), account.getDeviceToken(), patientID, account.getPushQuickfill(), account.getPushSpecials());
	    				adb.updateAccount(accountItem);
	    			}
	    			adb.close();
	    			Log.d(tag, "cardTypesToSave string: " + cards_to_save);
	    			// Updates the existing billing row, or a new one when none exists, replacing
	    			// only its cards string with the server's Cards value.
	    			if (!cards_to_save.equals("")) {
	    				BillingDB billingDB = new BillingDB(ctx);
	    				billingDB.open();
	    				BillingItem billing = billingDB.getBilling();
	    				if (billing == null) billing = new BillingItem();
	    				billing.cards = cards_to_save;
	    				billingDB.saveBilling(billing);
	    				billingDB.close();
	    			}
	    			// With the sendSignupEmail extra, the body is the account name and the
	    			// registration text, then the phone and the email lines, separated by blank
	    			// lines. The body is sent as an "Emails"/"SendEmail" packet whose Param comes
	    			// from EmailHelper. The reply replaces obj and is not read again.
	    			if (intent.getBooleanExtra("sendSignupEmail", false)) {
	    				JSONObject json = JSONClient.getPacket("Emails", "SendEmail");
	    				String emailBody = account.getName() + " " + ctx.getResources().getString(R.string.has_registered_using_app) + "\n\n" + ctx.getResources().getString(R.string.phone_w_colon) + " " + account.getPhone() + "\n\n" + ctx.getResources().getString(R.string.email_w_colon) + " " + account.getEmail();
	    				EmailHelper email = new EmailHelper(1, account, emailBody);
	    				AccountDB addb = new AccountDB(ctx);
	    				addb.open();
	    				addb.getAccount();
	    				addb.close();
	    				Log.d(tag, "contact email: " + client.getSupportEmail());
	    				json.put("Param", email.getJSON());
	    				obj = new JSONClient(ctx).Com(json);
	    			}
	    	    	
	        		// Asks SQLite to free whatever memory it can; this happens only at the end of
	        		// the full-refresh path.
	        		SQLiteDatabase.releaseMemory();
	    		}
        		
        		
        	} catch (Exception e) {
        		// Every failure in the request or refresh ends up here and is only logged; rows
        		// and files written before the failure stay as they are.
        		Log.d(tag, "EXCEPTION WHILE UPDATING: " + e.getMessage());
        	}        	
    	}

    }
}
