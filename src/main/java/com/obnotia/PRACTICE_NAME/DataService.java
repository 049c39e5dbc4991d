/*
 * Runs a background sync for the app: each handled intent reads the stored content versions and
 * the account from local databases, sends them with the practice key as a Clients/GetInformation
 * packet through JSONClient, and writes the reply back into local tables and private image
 * directories. A "processing" setting in InfoDB gates the work, and the sync is skipped whenever
 * that value is above zero. The reply's Message picks one of three paths: a marker file when the
 * dentist is not found, a list of candidate clients for "select", or a full content refresh. Bound
 * clients register UpdateListener callbacks through an AIDL stub and are called after every
 * handled intent, whether or not a sync ran.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.RemoteException;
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
import com.obnotia.dental.UpdateListener;
import com.obnotia.dental.UpdaterApi;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService hands each start intent to one worker thread, one at a time, so onHandleIntent
 * never overlaps with itself inside this service.
 */
public class DataService extends IntentService {
	private final String tag = DataService.class.getSimpleName();
	/**
	 * Remote callbacks registered through the stub. Binder calls arrive on binder threads while
	 * onHandleIntent runs on the worker thread, so every access synchronizes on this list.
	 */
	private List<UpdateListener> listeners = new ArrayList<UpdateListener>();
	
    public JSONArray clientsReturned = null;
    
    /**
     * Binder interface returned from onBind. It only adds and removes listeners; a sync itself is
     * started by intents, not by calls on this stub.
     */
    private UpdaterApi.Stub apiEndpoint = new UpdaterApi.Stub()
    {
		@Override
		public void addListener(UpdateListener listener) throws RemoteException {
			synchronized(listeners)
		    {
		    	listeners.add(listener);
		    }
		}

		@Override
		public void removeListener(UpdateListener listener)	throws RemoteException {
			synchronized(listeners)
		    {
		    	listeners.remove(listener);
		    }
		}
    };
    
    @Override
    public IBinder onBind(Intent intent)
    {
        String action = intent.getAction();

        // Only an intent whose action equals this class's full name receives the endpoint; any
        // other bind request gets null, which refuses the binding.
        if (DataService.class.getName().equals(action))
        {
            Log.d(tag, "Bound by intent " + intent);
            return apiEndpoint;
        }
        else
        {
            return null;
        }
    }

    public DataService()
    {
    	// The name is given to the worker thread that runs onHandleIntent.
    	super("DataService");
    	// With redelivery on, if the process dies before onHandleIntent returns, the system
    	// restarts the service and delivers the last intent again.
    	setIntentRedelivery(true);
    }
    
    private SharedPreferences getGCMPreferences(Context context)
    {
        return getSharedPreferences(MobileDentist.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) 
    {
        try 
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) 
        {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    String regid;
    
    /**
     * Runs one sync from start to finish. Each database is opened and closed around its own use,
     * so no handle stays open across the network call. The listener notification at the end runs
     * even when the processing flag causes the sync to be skipped.
     */
    protected void onHandleIntent(Intent intent) {
    		
    	//This processing check makes sure 
    	//that no additional requests will be processed
    	//until the current request is complete
    	InfoDB infoDB = new InfoDB(getApplicationContext());
    	infoDB.open();
    	// Any value at or below zero means no sync is marked as running.
    	int processing = infoDB.getSetting("processing");
    	infoDB.close();
    	
    	Log.d(tag, "processing: " + processing);
    	
    	if(processing <= 0)
    	{
    	
    	infoDB = new InfoDB(getApplicationContext());
    	infoDB.open();
    	// Marks a sync as running before any other work. Later intents that read this value as 1
    	// skip straight to notifying listeners.
    	infoDB.setSetting("processing", 1);
    	infoDB.close();

		ClientDB clientDB = new ClientDB(this);
    	clientDB.open();
    	
    	String[] extraVersions = intent.getStringArrayExtra("version");
    	
    	ArrayList<VersionItem> versions = new ArrayList<VersionItem>();
    	
    	// Without a "version" extra, every stored version is sent. With it, only the named ones
    	// are looked up, one getVersion call per name; for example, two names give two items.
    	if(extraVersions == null)
    	{
        	versions = clientDB.getVersions();
    	}
    	else
    	{
    		for(int i = 0; i < extraVersions.length; i++)
    		{
    			versions.add(clientDB.getVersion(extraVersions[i]));
    		}
    	}
    	
    	Log.d(tag, "versions: " + versions);
    	
    	clientDB.close();
    	
    	// The account is read once. This copy supplies the request fields and later serves as the
    	// base for the rebuilt account.
    	AccountDB aDB = new AccountDB(this);
    	aDB.open();
    	AccountItem account = aDB.getAccount();
    	aDB.close();
    	
    	// getPacket builds the envelope for the Clients/GetInformation call, and the parameters
    	// are attached under "Param" further down.
    	JSONObject sendObject = JSONClient.getPacket("Clients", "GetInformation");
    	JSONObject paramObject = new JSONObject();
    	
    	try
    	{    
    		JSONObject versionData = new JSONObject();
    		
    		// Each version becomes one name-to-value pair under "Versions"; a repeated name
    		// replaces the earlier value, because JSONObject.put overwrites keys.
    		for(int i = 0; i < versions.size(); i++)
    		{
				VersionItem versionItem = versions.get(i);
				versionData.put(versionItem.getName(), versionItem.getValue());
    		}
        		
			paramObject.put("Versions", versionData);
			
    		JSONObject userData = new JSONObject();
    		
    		Log.d(tag, "ex external ID: " + account.getExternalID());
    		Log.d(tag, "ex patient ID: " + account.getExternalID());
    		Log.d(tag, "ex first name: " + account.getFirstName());
    		Log.d(tag, "ex last name: " + account.getLastName());
    		Log.d(tag, "ex email: " + account.getEmail());
    		Log.d(tag, "ex phone: " + account.getPhone());
    		Log.d(tag, "ex device token: " + account.getDeviceToken());
    		Log.d(tag, "ex quickfill: " + account.getPushQuickfill());
    		Log.d(tag, "ex specials: " + account.getPushSpecials());
    		
    		// PatientID is filled from the account's external ID; the reply later returns a
    		// PatientID that is written back into the account.
    		userData.put("PatientID", account.getExternalID());
    		userData.put("FirstName", account.getFirstName());
    		userData.put("LastName", account.getLastName());
    		userData.put("Email", account.getEmail());
    		userData.put("Phone", account.getPhone());
    		userData.put("DeviceToken", account.getDeviceToken());
    		userData.put("Quickfill", account.getPushQuickfill());
    		userData.put("Specials", account.getPushSpecials());
    		
    		paramObject.put("User", userData);

    		String key = account.getKey();
    		
    		// A key of "#" or empty falls back to the first entry of the location_key string
    		// array. The key must not be null here, or equals throws and the sync ends in the
    		// catch below.
    		if(key.equals("#") || key.equals("")) key = getResources().getStringArray(R.array.location_key)[0];

    		Log.d(tag, "dataservice key: " + key);

    		paramObject.put("Key", key);
    		// clientID defaults to 0 when the intent carries no such extra.
    		paramObject.put("ClientID", intent.getIntExtra("clientID", 0));

    		sendObject.put("Param", paramObject);
    		
    		Log.d(tag, "sending to: " + paramObject);
    		
    		JSONClient jsonClient = new JSONClient(this);

    		// Com blocks the worker thread until the reply arrives. The reply must carry a
    		// "Message" string, since getString throws JSONException when it is missing, which
    		// sends control to the catch.
    		JSONObject resultsObject = jsonClient.Com(sendObject);
    		
    		Log.d(tag, "results: " + resultsObject);
    		
    		String errorMessage = resultsObject.getString("Message"); 
    		
    		Log.d(tag, "Return message: " + resultsObject.getString("Message"));
    		
    		// On "Dentist not found." only a marker file named nodentist.txt is left in the
    		// private temp directory; no table or version is updated.
    		if(errorMessage != null && errorMessage.equals("Dentist not found."))
    		{
        		//write file indicating error
        		File tmpDir = getDir("temp", Context.MODE_PRIVATE);
        		File txtFile = new File(tmpDir.getAbsolutePath() + "/nodentist.txt");
        		
        		// The file is created only when absent, so repeated failures keep a single marker.
        		if(!txtFile.exists()) txtFile.createNewFile();
    		}
    		else if(errorMessage.equals("select"))
    		{
    			// For "select" the server returns several clients. The logos directory is emptied,
    			// then each client row is stored with updateClient, which receives true only for
    			// the first entry.
    			Util.deleteFilesInDir(getDir("logos", Context.MODE_PRIVATE).getAbsolutePath());
    			
    			UpdateDB updateDB = new UpdateDB(this);
    			updateDB.open();
    			
    			JSONArray clientList = resultsObject.getJSONArray("Data");
    			
    			for(int i = 0; i < clientList.length(); i++)
    			{
    				JSONObject clientObject = clientList.getJSONObject(i);

    				updateDB.updateClient(clientObject, i == 0);

					String logoName = clientObject.getString("LogoName");
					String logoExt = clientObject.getString("LogoExt");
					String logoUrl = clientObject.getString("LogoUrl");
					
					// An empty extension means the entry has no image, so no download is
					// attempted.
					if(!logoExt.equals(""))
					{
						// Logos are saved as LogoName:ClientID; for example, name "logo" with
						// ClientID 12 becomes "logo:12", so clients that share a logo name keep
						// separate files.
						Util.downloadAndSaveFile(logoUrl, logoName + ":" + clientObject.getInt("ClientID"), logoExt, getDir("logos", Context.MODE_PRIVATE).getAbsolutePath());
					}
    			}
    			
    			updateDB.close();
    			
    			Log.d(tag, "Found multiple clients");
    		}
    		else
    		{
    			// Full refresh path. Each optional list in Data is written only when it is present
    			// and non-null, so a section the server omits keeps its old rows and files.
    			UpdateDB updateDB = new UpdateDB(this);
    			// Stays empty unless ClientInfo is present, and the billing card types below are
    			// saved only when this is non-empty.
    			String cardTypesToSave = "";
    			
    			JSONObject dataObject = resultsObject.getJSONObject("Data");
    			
    			if(intent.hasExtra("ClientID")) intent.removeExtra("ClientID");
    			
    			// isNull is true both for a missing key and for an explicit JSON null.
    			if(!dataObject.isNull("ClientInfo"))
    			{
    				JSONObject clientObject = dataObject.getJSONObject("ClientInfo");
    				updateDB.open();
    				updateDB.updateClient(clientObject, true);
    				updateDB.close();
    				
					String logoName = clientObject.getString("LogoName");
					String logoExt = clientObject.getString("LogoExt");
					String logoUrl = clientObject.getString("LogoUrl");
					String homeExt = clientObject.getString("HomeExt");

					cardTypesToSave = clientObject.getString("Cards");
					
					// The logos directory is cleared before the downloads so images from an
					// earlier client do not remain.
					Util.deleteFilesInDir(getDir("logos", Context.MODE_PRIVATE).getAbsolutePath());
					
					if(!logoExt.equals(""))
					{
						Util.downloadAndSaveFile(logoUrl, logoName, logoExt, getDir("logos", Context.MODE_PRIVATE).getAbsolutePath());
					}
					
					if(!homeExt.equals(""))
					{
						// The home image is stored under the fixed name "home" with its own
						// extension.
						Util.downloadAndSaveFile(logoUrl, "home", homeExt, getDir("logos", Context.MODE_PRIVATE).getAbsolutePath());
					}
    			}
    			
    			if(!dataObject.isNull("ContactList"))
    			{
    				JSONArray contactList = dataObject.getJSONArray("ContactList");
	    			
    				updateDB.open();
    				// The table is rewritten first, then the directory is cleared and the images
    				// are fetched again, so rows and images come from the same list.
    				updateDB.updateContacts(contactList);
    				updateDB.close();
	    			
	    			Util.deleteFilesInDir(getDir("contacts", Context.MODE_PRIVATE).getAbsolutePath());
	    			
	    			for(int i = 0; i < contactList.length(); i++)
	    			{
	    				JSONObject contactObject = contactList.getJSONObject(i);

						String imageName = contactObject.getString("ImageName");
						String imageExt = contactObject.getString("ImageExt");
						String imageUrl = contactObject.getString("ImageUrl");
						
						if(!imageExt.equals(""))
						{
							Util.downloadAndSaveFile(imageUrl, imageName, imageExt, getDir("contacts", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
    			} 
    			
    			if(!dataObject.isNull("FacebookList"))
    			{
    				JSONArray facebookList = dataObject.getJSONArray("FacebookList");
	    			
    				updateDB.open();
    				// Facebook and feedback entries are stored as rows only; no images are
    				// downloaded for them.
    				updateDB.updateFacebook(facebookList, "facebook");
    				updateDB.close();
    				
    				Log.d(tag, "Facebook List being run");
    			}
    			
    			if(!dataObject.isNull("FeedbackList"))
    			{
    				JSONArray feedbackList = dataObject.getJSONArray("FeedbackList");
	    			
    				updateDB.open();
    				updateDB.updateFeedback(feedbackList, "feedback");
    				updateDB.close();
    				
    				Log.d(tag, "Feedback List being run");
    			}
    			
    			if(!dataObject.isNull("LocationList"))
    			{
    				JSONArray linksList = dataObject.getJSONArray("LocationList");
	    			
    				updateDB.open();
    				updateDB.updateLocations(linksList);
    				updateDB.close();
	    			
	    			Util.deleteFilesInDir(getDir("locations", Context.MODE_PRIVATE).getAbsolutePath());
	    			
	    			for(int i = 0; i < linksList.length(); i++)
	    			{
	    				JSONObject locationObject = linksList.getJSONObject(i);

						String imageName = locationObject.getString("ImageName");
						String imageExt = locationObject.getString("ImageExt");
						String imageUrl = locationObject.getString("ImageUrl");
						
						if(!imageExt.equals(""))
						{
							Util.downloadAndSaveFile(imageUrl, imageName, imageExt, getDir("locations", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
    			}
    			
    			if(!dataObject.isNull("EducationList"))
    			{
    				JSONArray linksList = dataObject.getJSONArray("EducationList");
	    			
    				updateDB.open();
    				// Education, doctor, special and social lists all go through updateSpecials,
    				// told apart by the second argument, and each keeps its images in its own
    				// directory.
    				updateDB.updateSpecials(linksList, "education");
    				updateDB.close();
	    			
	    			Util.deleteFilesInDir(getDir("education", Context.MODE_PRIVATE).getAbsolutePath());
	    			
	    			for(int i = 0; i < linksList.length(); i++)
	    			{
	    				JSONObject linkObject = linksList.getJSONObject(i);

						String imageName = linkObject.getString("ImageName");
						String imageExt = linkObject.getString("ImageExt");
						String imageUrl = linkObject.getString("ImageUrl");
						
						if(!imageExt.equals(""))
						{
							Util.downloadAndSaveFile(imageUrl, imageName, imageExt, getDir("education", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
    			}
    			
    			if(!dataObject.isNull("LinkList"))
    			{
    				JSONArray linksList = dataObject.getJSONArray("LinkList");
	    			
    				updateDB.open();
    				updateDB.updateLinks(linksList, "links");
    				updateDB.close();
	    			
	    			Util.deleteFilesInDir(getDir("links", Context.MODE_PRIVATE).getAbsolutePath());
	    			
	    			for(int i = 0; i < linksList.length(); i++)
	    			{
	    				JSONObject linkObject = linksList.getJSONObject(i);

						String imageName = linkObject.getString("ImageName");
						String imageExt = linkObject.getString("ImageExt");
						String imageUrl = linkObject.getString("ImageUrl");
						
						if(!imageExt.equals(""))
						{
							Util.downloadAndSaveFile(imageUrl, imageName, imageExt, getDir("links", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
    			}
    			
    			if(!dataObject.isNull("DoctorList"))
    			{
    				JSONArray doctorList = dataObject.getJSONArray("DoctorList");
	    			
    				updateDB.open();
    				updateDB.updateSpecials(doctorList, "doctor");
    				updateDB.close();
	    			
	    			Util.deleteFilesInDir(getDir("doctors", Context.MODE_PRIVATE).getAbsolutePath());
	    			
	    			for(int i = 0; i < doctorList.length(); i++)
	    			{
	    				JSONObject doctorObject = doctorList.getJSONObject(i);
						
						String imageName = doctorObject.getString("ImageName");
						String imageExt = doctorObject.getString("ImageExt");
						String imageUrl = doctorObject.getString("ImageUrl");
						
						if(!imageExt.equals(""))
						{
							Util.downloadAndSaveFile(imageUrl, imageName, imageExt, getDir("doctors", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
    			}
    			
    			if(!dataObject.isNull("LocationList"))
    			{
    				JSONArray linksList = dataObject.getJSONArray("LocationList");
	    			
    				updateDB.open();
    				updateDB.updateLocations(linksList);
    				updateDB.close();
	    			
	    			Util.deleteFilesInDir(getDir("locations", Context.MODE_PRIVATE).getAbsolutePath());
	    			
	    			for(int i = 0; i < linksList.length(); i++)
	    			{
	    				JSONObject locationObject = linksList.getJSONObject(i);
						
						String imageName = locationObject.getString("ImageName");
						String imageExt = locationObject.getString("ImageExt");
						String imageUrl = locationObject.getString("ImageUrl");
						
						if(!imageExt.equals(""))
						{
							Util.downloadAndSaveFile(imageUrl, imageName, imageExt, getDir("locations", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
    			}
    			
    			if(!dataObject.isNull("SpecialList"))
    			{
    				JSONArray specialList = dataObject.getJSONArray("SpecialList");
	    			
    				updateDB.open();
    				updateDB.updateSpecials(specialList, "special");
    				updateDB.close();
	    			
	    			Util.deleteFilesInDir(getDir("specials", Context.MODE_PRIVATE).getAbsolutePath());
	    			
	    			for(int i = 0; i < specialList.length(); i++)
	    			{
	    				JSONObject specialObject = specialList.getJSONObject(i);
	    				
						String imageName = specialObject.getString("ImageName");
						String imageExt = specialObject.getString("ImageExt");
						String imageUrl = specialObject.getString("ImageUrl");
						
						if(!imageExt.equals(""))
						{
							Util.downloadAndSaveFile(imageUrl, imageName, imageExt, getDir("specials", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
    			}
    			
    			if(!dataObject.isNull("SocialList"))
    			{
    				JSONArray socialList = dataObject.getJSONArray("SocialList");
	    			
    				updateDB.open();
    				updateDB.updateSpecials(socialList, "social");
    				updateDB.close();
	    			
	    			Util.deleteFilesInDir(getDir("social", Context.MODE_PRIVATE).getAbsolutePath());
	    			
	    			for(int i = 0; i < socialList.length(); i++)
	    			{
	    				JSONObject socialObject = socialList.getJSONObject(i);
	    				
						String imageName = socialObject.getString("ImageName");
						String imageExt = socialObject.getString("ImageExt");
						String imageUrl = socialObject.getString("ImageUrl");
						
						if(!imageExt.equals(""))
						{
							Util.downloadAndSaveFile(imageUrl, imageName, imageExt, getDir("social", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
    			}
    			
    			if(!dataObject.isNull("MenuList"))
    			{
    				JSONArray menuItemList = dataObject.getJSONArray("MenuList");
	    			
    				updateDB.open();
    				updateDB.updateMenu(menuItemList);
    				updateDB.close();
    				Log.d(tag, "MenuList JSONArray: " + menuItemList);
	    			
	    			Util.deleteFilesInDir(getDir("menu", Context.MODE_PRIVATE).getAbsolutePath());
	    			
	    			for(int i = 0; i < menuItemList.length(); i++)
	    			{
	    				JSONObject menuItemListObject = menuItemList.getJSONObject(i);

	    				String imageName = menuItemListObject.getString("ImageName");
	    				// Menu images named "links" get the MenuID appended; for example, MenuID 7
	    				// saves as "links_7", so several link entries keep separate images in one
	    				// directory.
	    				if(imageName.equals("links"))
	    				{
	    					imageName += "_" + menuItemListObject.getString("MenuID");
	    				}
	    				Log.d(tag, "MenuListImageName: " + imageName + " MenuListName: " + menuItemListObject.getString("Name") );
						String imageExt = menuItemListObject.getString("ImageExt");
						String imageUrl = menuItemListObject.getString("ImageUrl");
						
						if(!imageExt.equals(""))
						{
							Util.downloadAndSaveFile(imageUrl, imageName, imageExt, getDir("menu", Context.MODE_PRIVATE).getAbsolutePath());
						}
	    			}
    			}
    			
    			if(!dataObject.isNull("Rewards"))
    			{
    				// Rewards are stored through RewardHandler and tied to the account email.
    				// RewardsEnabled must be present whenever Rewards is, since getInt throws
    				// otherwise, and only the value 1 turns rewards on.
    				int points = dataObject.getInt("Rewards");
    				
    				RewardHandler rewardHandler = new RewardHandler(this);
    				
    				rewardHandler.setAccount(account.email);
    				rewardHandler.setPoints(points);
    				rewardHandler.enableRewards(dataObject.getInt("RewardsEnabled") == 1);
    			}
    			
    			if(!dataObject.isNull("FormList"))
    			{
    				JSONArray formList = dataObject.getJSONArray("FormList");
	    			
    				updateDB.open();
    				updateDB.updateForms(formList);
    				updateDB.close();
	    			
	    			// Both the extracted forms and the temporary downloads are wiped before the
	    			// packages are fetched again, and mkdirs recreates the pages subdirectory that
	    			// the per-form unzips target.
	    			Util.deleteFilesInDir(getDir("forms", Context.MODE_PRIVATE).getAbsolutePath());
	    			Util.deleteFilesInDir(getDir("formstmp", Context.MODE_PRIVATE).getAbsolutePath());
	    			
	    			String pagesDestinationDir = getDir("forms", Context.MODE_PRIVATE).getAbsolutePath() + "/pages";
	    			
	    			new File(pagesDestinationDir).mkdirs();
	    			
	    			Log.d(tag, "formListSize: " + formList.length());

	    			//Download each form package and unzip it into the pages dir
	    			String zipUrl = "";
	    			for(int i = 0; i < formList.length(); i++)
	    			{
	    				JSONObject formObject = formList.getJSONObject(i);
	    				
	    				// Source must contain a dot. For example, "consent.html" gives the name
	    				// "consent" and the extension ".html"; a Source with no dot leaves one
	    				// element, so index 1 throws and the sync stops in the catch.
	    				String[] fileNameArr = formObject.getString("Source").split("\\.");

	    				Log.d(tag, "Source: " + formObject.getString("Source"));

	    				Log.d(tag, "fileNameArrSize: " + fileNameArr.length);

	    				Log.d(tag, "fileNameArrText: " + fileNameArr[0] + " " + fileNameArr[1]);

	    				String fileName = fileNameArr[0];
	    				String fileExtension = "." + fileNameArr[1];

	    				String packageFile = formObject.getString("Package");
	    				// Each package is fetched from PackageUrl/Package and saved in formstmp
	    				// under the name and extension taken from Source.
	    				String srcUrl = formObject.getString("PackageUrl") + "/" + packageFile;
	    				
	    				// After the loop this holds the PackageUrl of the last form, which is then
	    				// used as the download address for the shared package saved as common.zip.
	    				zipUrl = formObject.getString("PackageUrl");
	    				
						Util.downloadAndSave(srcUrl, fileName, fileExtension, getDir("formstmp", Context.MODE_PRIVATE).getAbsolutePath());

	    				String sourceDir = getDir("formstmp", Context.MODE_PRIVATE).getAbsolutePath();
	    				String destinationDir = getDir("forms", Context.MODE_PRIVATE).getAbsolutePath() + "/pages";
	    				
	    				String sourceZipName = sourceDir + "/" + formObject.getString("Source");

	    				// Only packages whose file actually landed in formstmp are unzipped into
	    				// forms/pages.
	    				if(new File(sourceZipName).exists())
	    				{
	    					new UnZip(sourceZipName, destinationDir).unZipIt();
	    				}
	    			}
	    			
	    			Util.downloadAndSave(zipUrl, "common", ".zip", getDir("formstmp", Context.MODE_PRIVATE).getAbsolutePath());
	    			
	    			String sourceZipName = getDir("formstmp", Context.MODE_PRIVATE).getAbsolutePath() + "/common.zip";
	    			String destinationPagesDir = getDir("forms", Context.MODE_PRIVATE).getAbsolutePath();
	    					
	    			// The common package unzips into the forms root, one level above the per-form
	    			// pages.
	    			new UnZip(sourceZipName, destinationPagesDir).unZipIt();
    			}
    			
    			if(!dataObject.isNull("ContentList"))
    			{
    				JSONArray contentList = dataObject.getJSONArray("ContentList");
    				
    				updateDB.open();
    				updateDB.updateContent(contentList);
    				updateDB.close();
    			}
    			
    			if(!dataObject.isNull("EmailList"))
    			{
    				JSONArray emailList = dataObject.getJSONArray("EmailList");

    				updateDB.open();
    				updateDB.updateEmails(emailList);
    				updateDB.close();
    			}
    			
    			if(!dataObject.isNull("PainTypeList"))
    			{
    				JSONArray painTypeList = dataObject.getJSONArray("PainTypeList");

    				updateDB.open();
    				updateDB.updatePainTypes(painTypeList);
    				updateDB.close();
    			}
    			
    			if(!dataObject.isNull("TreatmentList"))
    			{
    				JSONArray treatmentList = dataObject.getJSONArray("TreatmentList");

    				updateDB.open();
    				updateDB.updateTreatments(treatmentList);
    				updateDB.close();
    			}
    			
    			if(!dataObject.isNull("NoteTypeList"))
    			{
    				JSONArray noteTypeList = dataObject.getJSONArray("NoteTypeList");

    				updateDB.open();
    				updateDB.updateNoteTypes(noteTypeList);
    				updateDB.close();
    			}
    			
    			if(!dataObject.isNull("TreatmentNoteList"))
    			{
    				JSONArray treatmentNoteList = dataObject.getJSONArray("TreatmentNoteList");
    				
    				Log.d(tag, "notes: " + treatmentNoteList);
    				
    				updateDB.open();
    				updateDB.updateTreatmentNotes(treatmentNoteList);
    				updateDB.close();
    			}
    			    			
    			// Versions is required: getJSONObject throws if it is missing, and then none of
    			// the later steps (quick fills, account, billing, signup email) run. The versions
    			// are saved after every list above, adding local_update in the pattern MM/dd/yyyy
    			// h:mm a using the device's default time zone.
    			JSONObject versionObject = dataObject.getJSONObject("Versions");
    			
    			DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a");
    			Date date = new Date();
    			
    			versionObject.put("local_update", dateFormat.format(date));
    			
    			updateDB.open();
    			updateDB.updateVersions(versionObject);
    			updateDB.close();
    			
    			// One InfoDB handle stays open across both push loops and is closed after them.
    			infoDB = new InfoDB(getApplicationContext());
    			infoDB.open();
    			
    			if(!dataObject.isNull("QuickFillList"))
    			{
    				JSONArray quickFillList = dataObject.getJSONArray("QuickFillList");

    				// All quick fills from one reply share a single timestamp in milliseconds.
    				date = new Date();

    				for(int i = 0; i < quickFillList.length(); ++i)
    				{
    					// Each item has its own try, so a bad entry is logged and skipped while
    					// the rest are still stored.
    					try
    					{
    						JSONObject object = quickFillList.getJSONObject(i);
    						Log.d(tag, "QFID:" + object.getInt("QuickfillID"));
    						infoDB.updateOrAddQuickFill(object.getInt("QuickfillID"), object.getString("Message"), date.getTime());
    					}
    					catch(JSONException e)
    					{
    						Log.d(tag, e.toString());
    					}
    				}
    			}
    			
    			if(!dataObject.isNull("PushSpecialList"))
    			{
    				JSONArray pushSpecialList = dataObject.getJSONArray("PushSpecialList");
    				
    				date = new Date();
    				
    				for(int i = 0; i < pushSpecialList.length(); ++i)
    				{
    					try
    					{
    						// Push specials are keyed by SpecialID, with one shared timestamp for
    						// the whole list, in the same way as quick fills.
    						JSONObject object = pushSpecialList.getJSONObject(i);
    						infoDB.updateOrAddPushMessage(object.getInt("SpecialID"), object.getString("Message"), date.getTime());
    					}
    					catch(JSONException e)
    					{
    						Log.d(tag, e.toString());
    					}
    				}
    			}
    			infoDB.close();
    			
    			//get the ageType
    			ClientDB cDB = new ClientDB(this);
    			cDB.open();
    			ClientItem clientInfo = cDB.getClient();
    			cDB.close();
    			
    			aDB = new AccountDB(this);
    			aDB.open();
    			
    			// ageType becomes 2 when the stored client's TypeID is 3, and 1 for any other
    			// type.
    			int ageType = 1;
    			
    			if(clientInfo.getTypeID() == 3)
    			{
    				ageType = 2;
    			}

    			// PatientID is required in Data, because getInt throws if it is absent.
    			int extID = dataObject.getInt("PatientID");
    			
    			// The account is rebuilt from the copy read before the request, with
    			// locationSelected set to true, the derived ageType and the server's PatientID as
    			// external ID. The arguments must follow AccountItem's constructor order.
    			AccountItem aItem = new AccountItem(account.getID(), account.getName(), account.getEmail(), account.getPhone(), account.getKey(), account.getAgreement(), true, ageType, account.getLocationID(), account.getFirstName(), account.getLastName(), account.getDeviceToken(), extID, account.getPushQuickfill(), account.getPushSpecials());
    			aDB.updateAccount(aItem);

    			// Read again so the agreement update starts from the row just stored.
    			AccountItem a2Item = aDB.getAccount();
    			
    			Log.d(tag, "agreement in dataservice: " + intent.getBooleanExtra("agreementChecked", false));
    			
    			//If they clicked the agreement checkbox, set value to local db
    			if(intent.getBooleanExtra("agreementChecked", false))
    			{
        			// Only the agreement field is switched to true here; every other field and
        			// extID carry over from the stored row.
        			aDB.updateAccount(new AccountItem(a2Item.getID(), a2Item.getName(), a2Item.getEmail(), a2Item.getPhone(), a2Item.getKey(), true, a2Item.getLocationSelected(), a2Item.getAgeType(), a2Item.getLocationID(), a2Item.getFirstName(), a2Item.getLastName(), a2Item.getDeviceToken(), extID, a2Item.getPushQuickfill(), a2Item.getPushSpecials()));
    			}
    			
    			aDB.close();
    			
    			Log.d(tag, "cardTypesToSave string: " + cardTypesToSave);
    			
    			//Save accepted card types to the billing data
    			if(!cardTypesToSave.equals(""))
    			{
    				// When there is no billing row yet, a fresh BillingItem is used so the card
    				// types are still saved.
    				BillingDB bDB = new BillingDB(this);
    				bDB.open();
    				BillingItem billing = bDB.getBilling();
    				if(billing == null)
    				{
    					billing = new BillingItem();
    				}
    				billing.cards = cardTypesToSave;
    				bDB.saveBilling(billing);
    				bDB.close();
    			}
    			
    			//Handle newly registered account
        		if(intent.getBooleanExtra("sendSignupEmail", false))
        		{
        			// sendObject is reused for a separate Emails/SendEmail packet. The body joins
        			// the name, a registration phrase, the phone and the email, separated by blank
        			// lines.
        			sendObject = JSONClient.getPacket("Emails", "SendEmail");
            		
            		String name = a2Item.getName();
            	    String phoneNumber = a2Item.getPhone();
            	    String emailAddress = a2Item.getEmail();
            		
            		String bodyString = name + " " + getResources().getString(R.string.has_registered_using_app) + "\n\n" + 
            				 			getResources().getString(R.string.phone_w_colon) + " " + phoneNumber + "\n\n" + 
            				 			getResources().getString(R.string.email_w_colon) + " " + emailAddress;

            		EmailHelper emailHelper = new EmailHelper(1, a2Item, bodyString);
            		
            		AccountDB aDB2 = new AccountDB(this);
            		aDB2.open();
            		aDB2.getAccount();
            		aDB2.close();
            		
            		Log.d(tag, "contact email: " + clientInfo.getSupportEmail());
            		
            		paramObject = emailHelper.getJSON();
            		
            		sendObject.put("Param", paramObject);
            		
            		jsonClient = new JSONClient(getApplicationContext());

        			resultsObject = jsonClient.Com(sendObject);
        		}
    			// releaseMemory asks SQLite to free whatever memory it can once the refresh has
    			// finished.
    			SQLiteDatabase.releaseMemory();
    		}
		}
    	catch (Exception e)
		{
    		// Any exception from the request or the parsing ends the sync here. Data written
    		// before that point stays, and control continues to notify listeners.
    		Log.d(tag, "EXCEPTION WHILE UPDATING: " + e.getMessage());
		}
    	}
    	
		// Listeners are called after every intent, including ones skipped by the processing flag.
		// The loop walks a copy, so an add or remove during a callback cannot disturb it.
		synchronized (listeners) {
			for (UpdateListener listener : new ArrayList<UpdateListener>(listeners))
			{
				try {
					listener.handleUpdated();
				}
				catch(RemoteException e)
				{
					// A listener whose process has died throws RemoteException. The error is
					// logged, the listener stays in the list, and the remaining listeners are
					// still notified.
					Log.w(tag, "Faild to notify listner: " + listener, e);
				}
			}
		}
    }
}
