/*
 * Handles an aligner reminder broadcast whose data string has the form "alignerID-reminderNumber".
 * It loads that aligner and posts a notification naming the arch and the reminder count, or a
 * finish message when no aligners remain. Tapping the notification opens the home class with a
 * toIntent extra and the same data URI. Every notification uses App.NOTIFY_ID, so a new one
 * replaces the one already shown.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.configurations.AppHelper;
import com.obnotia.PRACTICE_NAME.data.AlignerDB;
import com.obnotia.PRACTICE_NAME.items.AlignerItem;

import java.util.Calendar;

public class AlignerAlarm extends BroadcastReceiver {
	
	private final String tag = AlignerAlarm.class.getSimpleName();
	
    @Override 	
    public void onReceive(Context context, Intent intent) {

    	//get intent data
		String dataString = intent.getDataString();
		if((dataString != null) && (!dataString.equals(""))){
			// For example "12-2" gives aligner 12 and reminder 2. A part that is not numeric, or a
			// missing "-", throws before any check is made.
			String dataArray[] = dataString.split("-");
			//dataArray[0] = alignerID
			int alignerID = Integer.valueOf(dataArray[0]);
			//dataArray[1] = timerPosition
			int reminderNumber = Integer.valueOf(dataArray[1]);
			
			// IDs or reminder numbers of 0 or below post nothing.
			if(alignerID > 0 && reminderNumber > 0){
		
		    	//get aligner from database
				AlignerDB alignerDB = new AlignerDB(context);
				alignerDB.open();
				AlignerItem aligner = alignerDB.selectAlignerWithID(alignerID);
				alignerDB.close();
				
				if(aligner != null){
					
					Calendar nextTime = Calendar.getInstance();
					// nextChange is held in seconds; multiplying by 1000L makes the product a
					// long, so it does not overflow int.
					nextTime.setTimeInMillis(aligner.nextChange * 1000L);
					Util.formatDate(nextTime.get(Calendar.YEAR), nextTime.get(Calendar.MONTH), nextTime.get(Calendar.DAY_OF_MONTH), nextTime.get(Calendar.DAY_OF_WEEK));
					
					//set message and title for notification
					String arch = "upper arch";
					// 2 = lower arch
					if(aligner.arch == 2){
						arch = "lower arch";
					}
					
					String message = "It is time to change your " + arch + " aligner. Would you like to do that now?";
					// Reminder 1, and any number above 3, keeps the first message.
					if(reminderNumber == 2){
						message = "Second reminder to change your " + arch + " aligner. Would you like to do that now?";
					}
					else if(reminderNumber == 3){
						message = "Third reminder to change your " + arch + " aligner. Would you like to do that now?";
					}
					String title = "Change Aligner";
					String toIntent = "AlignerChange";
					
					
					Log.d(tag, "current: " + aligner.currentAligner + ", total: " + aligner.totalAligners);
				    
					// For example, current 20 and total 20 gives 21 > 20, so the finish
					// notification replaces the change prompt.
					if((aligner.currentAligner + 1) > aligner.totalAligners){
						title = "Aligner Timer Finished";
						message = "You have finished all of your aligners!";
						toIntent = "AlignerFinish";
					}
					
					Intent resultIntent = new Intent(ObnoTiaApplication.getAppContext(), new AppHelper().getHomeClass());
					// Copies the received data URI so the home screen gets the same "id-number"
					// string.
					resultIntent.setData(Uri.parse(intent.getData().toString()));
														
					resultIntent.putExtra("toIntent", toIntent);
													
					NotificationCompat.Builder mBuilder =
							new NotificationCompat.Builder(ObnoTiaApplication.getAppContext())
							.setSmallIcon(R.drawable.ic_stat_timer)
							.setContentTitle(title)
							.setColor(ObnoTiaApplication.getAppContext().getResources().getColor(R.color.notification_bg))
							.setContentText(message);
					
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(ObnoTiaApplication.getAppContext());
					
					// Adds the home class's parent activities under the result intent, so Back
					// from the opened screen goes through that stack.
					stackBuilder.addParentStack(new AppHelper().getHomeClass());
					// Adds the Intent to the top of the stack
					stackBuilder.addNextIntent(resultIntent);
					// create PendingIntent from stack
					PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
					// Request code 0 with FLAG_UPDATE_CURRENT makes later notifications reuse this
					// PendingIntent, with their extras replacing the old ones.
					mBuilder.setContentIntent(resultPendingIntent);
					
					NotificationManager mNotificationManager =
							(NotificationManager) ObnoTiaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
					// mId allows you to update the notification later on.
					mNotificationManager.notify(App.NOTIFY_ID, mBuilder.build());
				}
			}
		}
	}
}
