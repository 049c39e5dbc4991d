/*
 * Shows a list of specials, or of menu links when a positive menuID extra is given, read from
 * InfoDB, and opens a tapped row either as generated HTML in WebContent or as a link in an outside
 * viewer. Its settings arrive as intent extras in onCreate, are kept in the public fields, and
 * survive recreation through the saved-state bundle. When the intent asks for an update, or
 * carries a special push flag not yet handled, it first starts AccountProcessing for a result.
 * onActivityResult then reloads the list through refreshData and, after a push-driven update,
 * opens the pushed special through showPushedSpecial. The fromSpecialPush flag keeps refreshData
 * from starting that push-driven update a second time.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obnotia.PRACTICE_NAME.adapters.SpecialItemAdapter;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.SpecialItem;

import java.io.File;
import java.util.ArrayList;

public class SpecialList extends MainActivity{
	/**
	 * Rows currently bound to the list; refreshData replaces them on every call.
	 */
	private ArrayList<SpecialItem> items;
	private final String tag = SpecialList.class.getName();
	public String tableName = "";
	public String folderName = "";
	public String fileName = "";
	/**
	 * Starts as false here, but onCreate reads the extra with a default of true when it is absent.
	 */
	public boolean orderByPriority = false;
	public boolean contentIsUrl = false;
	public boolean fromSpecialPush = false;
	
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Saved so onRestoreInstanceState can reload the same account through refreshAccount.
		savedInstanceState.putInt("accountID", myAccount.getID());
		savedInstanceState.putString("folderName", folderName);
		savedInstanceState.putString("tableName", tableName);
		savedInstanceState.putString("fileName", fileName);
		savedInstanceState.putBoolean("orderByPriority", orderByPriority);
		savedInstanceState.putBoolean("contentIsUrl", contentIsUrl);
		savedInstanceState.putBoolean("fromSpecialPush", fromSpecialPush);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		refreshAccount(savedInstanceState.getInt("accountID"));
		
		folderName = savedInstanceState.getString("folderName");
		fileName = savedInstanceState.getString("fileName");
		tableName = savedInstanceState.getString("tableName");
		orderByPriority = savedInstanceState.getBoolean("orderByPriority");
		contentIsUrl = savedInstanceState.getBoolean("contentIsUrl");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	  Log.d(tag, "request code: " + requestCode);
	  getIntent().getBooleanExtra("doUpdate", false);
	  
	  // Each row's detail screen is started with MAIN_MENU_CODE. MAIN_MENU_RESULT is passed up and
	  // closes this screen too, while FINISH_RESULT marks the push case as handled.
	  if(requestCode == App.MAIN_MENU_CODE)
	  {
		  if(resultCode == App.MAIN_MENU_RESULT)
		  {
			  setResult(App.MAIN_MENU_RESULT);
			  finish();
		  }else if(resultCode == App.FINISH_RESULT)
		  {
			  setResult(101);
			  fromSpecialPush = true;
			  Log.d(tag, "fromSpecialPush: " + fromSpecialPush);
		  }
		  
	  }
	  
	  // Dropping the flag means later reads of this intent no longer see a pending update request.
	  if(getIntent().hasExtra("doUpdate"))
	  {
		  getIntent().removeExtra("doUpdate");
	  }
	  // This is read before refreshData, which can itself set fromSpecialPush. On the first pass
	  // fromSpecialPush is false, so this is false and refreshData starts the update. When that
	  // update returns with FINISH_UPDATE the flag is already true, so the list reloads and the
	  // pushed special opens.
	  boolean pushUpdateDone = requestCode == App.FINISH_UPDATE && fromSpecialPush && getIntent().getBooleanExtra("FROM_SPECIAL_PUSH_NOTIFICATION", false);
	  refreshData();
	  if(pushUpdateDone)
	  {
		  showPushedSpecial();
	  }
	}

	private void showPushedSpecial()
	{
		//get specials based on ID then display
		InfoDB infoDB = new InfoDB(this);
		infoDB.open();
		// Reads the "special" table rather than tableName, then matches rows by the ID sent with
		// the push extra, which defaults to 0.
		ArrayList<SpecialItem> specialItem = infoDB.getSpecials("special", orderByPriority);
		infoDB.close();

		for(int i = 0; i < specialItem.size(); i++)
		{
			// Opens the first match and stops; if no ID matches, nothing is shown.
			if(specialItem.get(i).getID() == getIntent().getIntExtra("FROM_SPECIAL_PUSH_NOTIFICATION_ID", 0))
			{
				setItemDetails(specialItem.get(i));
				return;
			}
		}
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        setLayoutResource(R.layout.item_list_screen);
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
		{
			// Restored here rather than in onRestoreInstanceState because refreshData, which can
			// run later in onCreate, reads the flag, and the platform calls onRestoreInstanceState
			// only after onCreate.
			fromSpecialPush = savedInstanceState.getBoolean("fromSpecialPush", false);
		}
		
		try{
			getIntent().getExtras();
			setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		trackPage(MobileDentist.currentPath + "/Specials/List");
		
		tableName  = getIntent().getStringExtra("tableName");
		fileName = getIntent().getStringExtra("fileName");
		folderName = getIntent().getStringExtra("folderName");
		orderByPriority = getIntent().getBooleanExtra("orderByPriority", true);
		contentIsUrl = getIntent().getBooleanExtra("contentIsUrl", false);
			
		
		int accountID = getIntent().getIntExtra("accountID", 0);
		refreshAccount(accountID);
		
		ListView list = (ListView)findViewById(R.id.item_list);
		list.setOnItemClickListener(itemMenuListener);
		
		boolean doUpdate = getIntent().getBooleanExtra("doUpdate", false);
		Log.d(tag, "do update " + doUpdate);
						
		// Resets both progress settings to 0 before the processing screen starts. The list itself
		// is filled later, when onActivityResult calls refreshData.
		if(doUpdate)
		{
			InfoDB infoDB = new InfoDB(getApplicationContext());
			infoDB.open();
			infoDB.setSetting("processing", 0);
			infoDB.setSetting("finished", 0);
			infoDB.close();
			
			Intent intent = new Intent(getApplicationContext(), AccountProcessing.class);
			
			intent.putExtra("processingTitle", getResources().getString(R.string.specials_getting_latest));
			intent.putExtra("accountID", myAccount.getID());
			intent.putExtra("clientID", getIntent().getIntExtra("clientID", 0));
			intent.putExtra("version", getIntent().getStringArrayExtra("version"));
			startActivityForResult(intent, App.FINISH_UPDATE);
		}else
		{
			refreshData();
		}
		
	}
	//check list size if 0 show no items message
	public void refreshData()
	{
			InfoDB infoDB = new InfoDB(this);
			infoDB.open();
			int menuID = getIntent().getIntExtra("menuID", 0);
			// A positive menuID selects the links of that menu; zero or a missing extra falls back
			// to the specials in tableName.
			if(menuID > 0)
			{
				items = infoDB.getLinks(menuID);
				Log.d(tag, "SpecList Menuid1: " + menuID + "Size: " + items.size());
			}else
			{
				items = infoDB.getSpecials(tableName, orderByPriority);
				Log.d(tag, "SpecList Menuid2: " + menuID);
			}
			
			infoDB.close();
			
			ListView list = (ListView)findViewById(R.id.item_list);
			
	        //if it came from push notification do update else just load data
	        if(getIntent().getBooleanExtra("FROM_SPECIAL_PUSH_NOTIFICATION", false) && !fromSpecialPush)
	        {
		        		
				fromSpecialPush = true;
				InfoDB infoDB2 = new InfoDB(getApplicationContext());
				infoDB2.open();
				infoDB2.setSetting("processing", 0);
				infoDB2.setSetting("finished", 0);
				infoDB2.close();
				
				Intent intent = new Intent(getApplicationContext(), AccountProcessing.class);
				
				intent.putExtra("processingTitle", getResources().getString(R.string.specials_getting_latest));
				intent.putExtra("accountID", myAccount.getID());
				intent.putExtra("clientID", getIntent().getIntExtra("clientID", 0));
				intent.putExtra("version", getIntent().getStringArrayExtra("version"));
				startActivityForResult(intent, App.FINISH_UPDATE);
	        }else
	        {
	           	list.setAdapter(new SpecialItemAdapter(this, items, folderName, fileName));
	        	
				// The placeholder row uses ID -1, which the click listener ignores.
				if(items.size() == 0)
				{
					items.add(new SpecialItem(-1, getResources().getString(R.string.no_specials), "", "", ""));
				}
	        }
	}
	
	//Handles menu item selection
	public final AdapterView.OnItemClickListener itemMenuListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Takes the row from the list's adapter at the tapped position.
			SpecialItem item = (SpecialItem)((ListView)findViewById(R.id.item_list)).getAdapter().getItem(position);

			if(item.getID() == -1)
				return;
				
			if(contentIsUrl)
	        {
				try
				{
					// The item's content is used as the link. A failure to parse it or to start a
					// viewer is caught and reported with a toast; startActivity throws when no app
					// handles the link.
					Uri uri = Uri.parse(item.getContent());
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					
					trackPage("/" + MobileDentist.currentPath + "/" + item.getTitle());
					startActivity(i);
				}catch(Exception e)
				{
					e.printStackTrace(); 
					Toast.makeText(ObnoTiaApplication.getAppContext(), ObnoTiaApplication.getAppContext().getResources().getString(R.string.open_link_error), Toast.LENGTH_SHORT).show();
				}
	        }else
	        {	
	        	setItemDetails(item);
	        }
		}
	};

	public static String getItemDetails(Context context, SpecialItem specialItem, String folderName, String fileName)
	{
		// Style rules from three string resources go into the head, ahead of the fixed image
		// rules.
		String headingFontProperties = context.getString(R.string.WEB_HEADING) + context.getString(R.string.WEB_SUBHEADING) + context.getString(R.string.WEB_CONTENT);
		
        String html = "<html><head><style>" + headingFontProperties + ".specialImage{width:100%;text-align:center;}img{max-width:300px;max-height:200px}</style></head><body>";

        File directory = context.getDir(folderName, Context.MODE_PRIVATE);
        
        
        //include the image only when the special has a file extension
        if(!specialItem.getFileExt().equals(""))
        {
        	// The image path is the app's private folderName directory plus fileName, the
        	// special's ID and its extension. For example, fileName "sp_", ID 12 and ".jpg" give
        	// ".../sp_12.jpg". getDir creates that directory if it does not exist.
        	html += "<div class='specialImage'><img src='file://" + directory.getAbsolutePath() + "/"  + fileName + specialItem.getID() + specialItem.getFileExt() + "' /></div>";
        }
        
        // Only the title is HTML-escaped; the content is appended as-is so its own markup renders.
        html += "<h2>" + TextUtils.htmlEncode(specialItem.getTitle()) + "</h2>" + specialItem.getContent() + "<br><br><br><br></body></html>";
        
        return html;
	}
	
	public void setItemDetails(SpecialItem specialItem)
	{
		String html = getItemDetails(this, specialItem, folderName, fileName);
        Intent i = new Intent(SpecialList.this, WebContent.class);
        i.putExtra("accountID", myAccount.getID());
        i.putExtra("htmlContent", html);
        i.putExtra("actionbar_title_key", specialItem.getTitle());
        
        trackPage("/" + MobileDentist.currentPath + "/" + specialItem.getTitle());
        // MAIN_MENU_CODE routes the detail screen's result to the matching branch in
        // onActivityResult.
        startActivityForResult(i, App.MAIN_MENU_CODE);
	}
}
