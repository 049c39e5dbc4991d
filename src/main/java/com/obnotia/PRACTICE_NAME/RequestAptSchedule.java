/*
 * Lets the user tick the weekdays they can attend and pick one time of day for each, then turns
 * those picks into plain text and sends it on to RequestAptTreatment. The day names come from the
 * comma-separated week string. Each name has one int[5] in schedule at the same position. The row
 * click and radio listeners write into schedule, and the continue listener reads it. The arrays
 * are saved and restored under the day names. Results from later screens are passed back up the
 * chain so this screen closes with them.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.adapters.ScheduleItemAdapter;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;

import java.util.ArrayList;

public class RequestAptSchedule extends MainActivity
{
	public static final String tag = RequestAptSchedule.class.getSimpleName();
	/**
	 * Static so that the static FullDay can resolve string resources without an activity instance.
	 */
	private static final Context ctx = ObnoTiaApplication.getAppContext();
	/**
	 * One int[5] per day. Index 0 is 1 when the day is checked. Indexes 1 to 4 hold the Anytime,
	 * Morning, Afternoon and Evening choice, and the radio listener keeps exactly one of these at
	 * 1.
	 */
	public ArrayList<int[]> schedule = new ArrayList<int[]>();
	
	/**
     * Called when the actvitiy is about to change state.
     * Store required information
     */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);


		// The account ID is saved so that onRestoreInstanceState can reload myAccount after the
		// activity is recreated.
		outState.putInt("accountID", myAccount.getID());
		outState.putInt("stateChanged", 1);

		// Store schedule information
		String[] tempA = getContent(getResources().getString(R.string.KEY_WEEK), getResources().getString(R.string.WEEK)).split(",");

		// Each day's array is keyed by its name from the week string, so restore must split the
		// same string in the same order to find them.
		for (int x = 0; x < schedule.size(); x++)
		{
			outState.putIntArray(tempA[x], schedule.get(x));
		}
	}

	/*
	* Called when the activity is beginning is about to restore state
	*/
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Android calls this after onCreate, so schedule already holds one default array per day,
		// and the loop below replaces them in place rather than adding to the list.
		refreshAccount(savedInstanceState.getInt("accountID"));

		// Retrieve schedule information
		String[] tempA =  getContent(getResources().getString(R.string.KEY_WEEK), getResources().getString(R.string.WEEK)).split(",");

		for (int x = 0; x < schedule.size(); x++)
		{
			schedule.set(x, savedInstanceState.getIntArray(tempA[x]));
		}
	}
    
    /**
     * Called when results are received from child activities
     * This is used to pause this activity until the called activity finished
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
    	// A finish result from any child is checked before the request code, so it closes this
    	// screen whichever request started the child.
    	if (resultCode == App.FINISH_REQUEST_APT)
    	{
    		setResult(App.FINISH_REQUEST_APT);
    		finish();
    	}
    	else if (requestCode == App.MAIN_MENU_CODE) 
    	{
    		if (resultCode == App.MAIN_MENU_RESULT)
    		{
    			setResult(App.MAIN_MENU_RESULT);
    			finish();
    		}
    	}
	}
    
    /**
     * Called when this class is instanstiated
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        setLayoutResource(R.layout.request_apt_schedule_screen);
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.title_request_to_schedule);
        
        // 0 is passed to refreshAccount when the caller sent no accountID.
        refreshAccount(getIntent().getIntExtra("accountID", 0));
   
        // Retrieve the name for each available day
        String tempString = getContent(getResources().getString(R.string.KEY_WEEK), getResources().getString(R.string.WEEK));
		Log.d(tag, "WEEKS " + tempString);
		
		// Parse string into arrays to create each menu item
		String[] item = tempString.split(",");

		// Initialize the day of week matrices
		for (int x = 0; x < (item.length); x++)
		{
			// Java zero-fills new int arrays, so index 4 (Evening) starts at 0 even though the
			// loop below only clears indexes 0 to 3.
			schedule.add(x, new int[5]);
		}
		// Initialize each entry to 0s		
		for (int x = 0; x < schedule.size(); x++)
		{
			for (int y = 0; y < 4; y++) {
				schedule.get(x)[y] = 0;
			}
			// Select the anytime default
			schedule.get(x)[1] = 1;
		}
		Log.d(tag, "First Schedule: Num of items in first of first: " + schedule.get(0).length + " " + schedule.get(0)[0] + " " + schedule.get(0)[1] + " " + schedule.get(0)[2] + " " + schedule.get(0)[3] + " " + schedule.get(0)[4] );  
		// Set the array adapter to create the button list                               
    	ListView lv_listView = (ListView) findViewById(R.id.scheduleList);
    	lv_listView.addHeaderView(getLayoutView(R.layout.request_schedule_header),null, false);
    	// The adapter receives the raw day names, while schedule keeps one array per name at the
    	// same position.
    	lv_listView.setAdapter(new ScheduleItemAdapter(this,item));
    	
    	Button btn = (Button) findViewById(R.id.requestContinue);
    	btn.setOnClickListener(continueListener);
    	
        // This is set up front, so if the screen closes without another setResult, the caller
        // still receives FINISH_REQUEST_APT.
        setResult(App.FINISH_REQUEST_APT);
    }
    
    /**
     * Event handler when continue button is clicked
     */
    public final View.OnClickListener continueListener = new View.OnClickListener()
    {
    	public void onClick(View v) 
    	{
    		String title = getContent(getResources().getString(R.string.KEY_ERROR_NETWORK), getResources().getString(R.string.ERROR_NETWORK));

	        // When offline, only the network error alert is shown and nothing is sent on.
	        if (isConnected() == true)
	        {
	        	// Get days of week
	        	String[] tempArray = getContent(getResources().getString(R.string.KEY_WEEK), getResources().getString(R.string.WEEK)).split(",");
	        	
	        	String acceptDays = "";
	        	//Parse through to get data to send to server
	        	for (int x = 0; x < schedule.size(); x++)
	        	{
	        		Log.d(tag, "day: " + schedule.get(x)[0]);

	        		// Only checked days are written, each as "Day: time " plus a newline. For
	        		// example, for "mon" with {1,0,0,1,0}, this gives FullDay("mon") + ":
	        		// Afternoon \n". If no day is checked, acceptDays stays an empty string, not
	        		// null.
	        		if (schedule.get(x)[0] > 0)
	        		{
	        			acceptDays += (FullDay(tempArray[x]) + ": ");
	        		
	        			// This starts at 1 because index 0 is the day flag. Each nonzero slot adds
	        			// its getTime label.
	        			for (int y = 1; y < schedule.get(x).length; y++)
	        			{
		        			Log.d(tag, "time: " + schedule.get(x)[y]);
	        				if (schedule.get(x)[y] > 0)
	        				{
	        					acceptDays  += (getTime(y) + " ");
	        							Log.d(tag, "GET TIME CALLED");
	        				}
	        			}
	        			acceptDays += "\n";
	        		}	        		        		
	        	}
	        	Log.d(tag, "TIMEZ1: " + schedule.get(0)[1]);
	        	Log.d(tag, "TIMEZ2: " + schedule.get(0)[2]);
	        	Log.d(tag, "TIMEZ3: " + schedule.get(0)[3]);
	        	
	        	Intent myIntent = new Intent(getApplicationContext(), RequestAptTreatment.class);
	        	Log.d(tag, acceptDays);
	        	myIntent.putExtra("requestAptSchedule", acceptDays);
	        	myIntent.putExtra("accountID", myAccount.getID());

	        	// MAIN_MENU_CODE is used so that onActivityResult can pass the treatment screen's
	        	// result back up.
	        	startActivityForResult(myIntent, App.MAIN_MENU_CODE);
	        }
	        else
	        	showAlert(title);
        }
	};
    
    /**
     * Event handler when a check a day of week is clicked
     */
    public final View.OnClickListener dayOfWeekListener = new View.OnClickListener() 
    {
        public void onClick(View view)
        {
        	// The row's tag holds its day position in schedule.
        	int tappedIndex;
        	// Get id selected
        	tappedIndex = Integer.valueOf(view.getTag().toString());
        	
        	// UI Clicked Row
        	TextView dayTxt = (TextView)view.findViewById(R.id.dayOfWeek);
        	CheckBox checkBox = (CheckBox)view.findViewById(R.id.chk);
        	RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.timeOfDay);
        	// UI List 
        	ListView lv_listView = (ListView) findViewById(R.id.scheduleList);

    		// The checkbox is toggled here by hand, and the time choices are shown only while the
    		// day is checked. Index 0 mirrors the checkbox, so the continue listener knows which
    		// days to include.
    		if (checkBox.isChecked())
    		{
    			checkBox.setChecked(false);
    			radioGroup.setVisibility(View.GONE);
    			schedule.get(tappedIndex)[0] = 0;
    		}
    		else
    		{
    			checkBox.setChecked(true);
    			radioGroup.setVisibility(View.VISIBLE);
    			schedule.get(tappedIndex)[0] = 1;
    		}
        }
    };
    
    /**
     * Event handler when a radio is clicked
     */
    public final RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() 
    {

		@Override
		public void onCheckedChanged(RadioGroup group,int checkedId)
		{
			//Parent (radio group) tag is the button index
			int buttonIndex = Integer.valueOf(group.getTag().toString());
		    // When the group's check is cleared, checkedId is -1, findViewById returns null, and
		    // schedule is left as it was.
		    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
		    
		    Log.d(tag, "CHECKEDID: " + checkedId);
		    
		    if (radioButton != null)
		    {
	        	//Child (radio button) tag is the array child index
	        	int childIndex = Integer.valueOf(radioButton.getTag().toString());
	        	
	        	Log.d(tag, "BUTTON INDEX: " + buttonIndex);

	        	// Clear all and select SELECTED BUTTON
	        	for (int x = 1; x < schedule.get(buttonIndex).length; x++)
	        		schedule.get(buttonIndex)[x] = 0;
	        	
	        	// After slots 1 to 4 are cleared, only the tapped option is set. For example, a
	        	// tag of 3 gives {x,0,0,1,0}, which reads as Afternoon.
	        	schedule.get(buttonIndex)[childIndex] = 1;
	        	Log.d(tag, "CHILDINDEX " + childIndex);  
		    }
		    else
		    	Log.d(tag, "ANYTIME BUTTON IS NULL INDEX");
		}
    };
   
    /**
     * Maps a schedule slot index to its label: 1 is Anytime, 2 Morning, 3 Afternoon, 4 Evening.
     * Any other value also gives Anytime.
     */
    public String getTime(int value) {
    	
    	String time = "";
    	
    	switch (value) {
	    	case 1:
	    		time = "Anytime";
	    		break;
	    	case 2:
	    		time = "Morning";
	    		break;
	    	case 3:
	    		time = "Afternoon";
	    		break;
	    	case 4:
	    		time = "Evening";
	    		break;
    		default:
    			time = "Anytime";
    			break;
    	}
    

		Log.d(tag, "Value1: " + value);
		Log.d(tag, "Time1: " + time);
    	
    	return time;
    	
    	
    	
    }
    
    /**
     * Turns a three-letter day code into the localized full day name. Codes other than mon through
     * sun return an empty string.
     */
    public static String FullDay(String tempDay) {
    	
    	String fullDay = "";
    	
    	if (tempDay.equals("mon"))
			fullDay = ctx.getResources().getString(R.string.day_1);
		else if (tempDay.equals("tue"))
			fullDay = ctx.getResources().getString(R.string.day_2);
		else if (tempDay.equals("wed"))
			fullDay = ctx.getResources().getString(R.string.day_3);
		else if (tempDay.equals("thu"))
			fullDay = ctx.getResources().getString(R.string.day_4);
		else if (tempDay.equals("fri"))
			fullDay = ctx.getResources().getString(R.string.day_5);
		else if (tempDay.equals("sat"))
			fullDay = ctx.getResources().getString(R.string.day_6);
		else if (tempDay.equals("sun"))
			fullDay = ctx.getResources().getString(R.string.day_0);
    	
    	return fullDay;
    }
     
}
