/*
 * Handles the reminder alarm broadcast. It reads reminders.txt from the app's private "reminder"
 * directory line by line. For each line it rewrites the file as the line's first field plus the
 * current time in milliseconds, then asks AccountEdit to cancel the reminder timer when that field
 * is "0", or to set it again otherwise. It then posts a notification that opens the home activity
 * from AppHelper with that activity's parent back stack. An IOException is printed and the
 * notification is still posted.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.configurations.AppHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class ReminderAlarm extends BroadcastReceiver {
	private final String tag = ReminderAlarm.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// getDir creates the directory when it does not exist yet.
		File dir = context.getApplicationContext().getDir("reminder", Context.MODE_PRIVATE);
		
		File file = new File(dir.getAbsolutePath() + "/reminders.txt");
		// Both File objects point to the same path: this one feeds the reader and the other is
		// deleted and rewritten.
		File File = new File(dir.getAbsolutePath() + "/reminders.txt");
		try
		{
			String line;
			
			BufferedReader br = new BufferedReader(new FileReader(File));
	    while ((line = br.readLine()) != null)
	    {
	      // Fields are comma-separated; in a line with no comma, arr[0] is the whole line.
	      String[] arr = line.split(",");//fields
	      // A first field of "0" leads to cancelling the timer; any other value leads to setting
	      // it again.
	      if(arr[0].equals("0"))
	      {
	        Calendar now = Calendar.getInstance();
	        now.setTimeInMillis(System.currentTimeMillis());
	        
	        // Delete plus createNewFile replaces the contents with one line of the form
	        // "flag,currentMillis".
	        file.delete();
	        file.createNewFile();
	        FileWriter fw = new FileWriter(file);
	    
	        BufferedWriter bw = new BufferedWriter(fw);
	        bw.write(arr[0] + "," + now.getTimeInMillis());        
	        bw.close();
	        
	        Log.d(tag, "ReminderAlarm onCancel Recall Reminder: " + line);
	        AccountEdit.cancelReminderTimer(context.getApplicationContext());
	      }
	      else
	      {
	        Calendar now = Calendar.getInstance();
	        now.setTimeInMillis(System.currentTimeMillis());
	        
	        file.delete();
	        file.createNewFile();
	        FileWriter fw = new FileWriter(file);
	    
	        BufferedWriter bw = new BufferedWriter(fw);
	        bw.write(arr[0] + "," + now.getTimeInMillis());        
	        bw.close();
	        
	        Log.d(tag, "ReminderAlarm onSave Recall Reminder: " + line);
	        // The flag and the current millis are passed as strings, the same values just written
	        // to the file.
	        AccountEdit.setReminderTimer(context.getApplicationContext(), arr[0], String.valueOf(now.getTimeInMillis())); 
	      }
	    }
	    
      br.close();
		} 
		catch (IOException e1)
		{
		  e1.printStackTrace();
		}

		
		Log.d(tag, "Reminder was Received");
		
		NotificationManager mNotifyMgr = 
        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		
		Intent resultIntent = new Intent(ObnoTiaApplication.getAppContext(), new AppHelper().getHomeClass());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
		
	  
    // The notification title and text are fixed strings; the accent colour comes from
    // R.color.notification_bg.
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ObnoTiaApplication.getAppContext())
    .setSmallIcon(R.drawable.ic_stat_timer)
    .setContentTitle("Bright Smile Reminder")
    .setColor(ObnoTiaApplication.getAppContext().getResources().getColor(R.color.notification_bg))
    .setContentText("It's time to make an appointment with your dentist.");

    // Creates an Intent for the Activity
    Intent notifyIntent = resultIntent;
    
    // Creates the PendingIntent
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(ObnoTiaApplication.getAppContext());
    
    // Adds the back stack for the Intent, with the parent taken from the app helper
    stackBuilder.addParentStack(new AppHelper().getHomeClass());
    // The home intent is added after its parent stack, so Back from the opened screen returns
    // through that stack.
    stackBuilder.addNextIntent(notifyIntent);

    // Gets a PendingIntent containing the entire back stack
    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

    // Tapping the notification fires the back-stack PendingIntent built above.
    mBuilder.setContentIntent(resultPendingIntent);

    // Gets an instance of the NotificationManager service
    NotificationManager mNotificationManager = (NotificationManager) ObnoTiaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

    // Builds the notification and issues it.
    mNotificationManager.notify(App.NOTIFY_ID, mBuilder.build());
	}
	
}
