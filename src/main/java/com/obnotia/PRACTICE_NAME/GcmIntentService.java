/*
 * Handles incoming Google Cloud Messaging intents on a worker thread and processes only regular
 * "gcm" messages that carry extras. For each one it reads the message, id, time and type extras
 * and rebroadcasts them inside the app. Test messages are dropped unless the account looks like a
 * test user. Otherwise the push is recorded in InfoDB as a special (type "1") or as a quick fill,
 * and a system notification may follow. Notifications are throttled through two shared-preference
 * values, the last push id and the last push time; the two check methods read and overwrite these
 * on each push. Any exception during handling is printed and that message is abandoned.
 */
package com.obnotia.PRACTICE_NAME;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.configurations.AppHelper;
import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.NameFilter;
import com.obnotia.PRACTICE_NAME.data.UpdateDB;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 */
public class GcmIntentService extends IntentService {

    /**
     * Internal codes for the kind of push, passed to sendNotification, where only TYPE_SPECIAL
     * changes what tapping opens. They differ from the wire value of the "type" extra, in which
     * "1" means a special.
     */
    private static final int TYPE_SPECIAL = 1;
    private static final int TYPE_QUICK_FILL = 2;
    private static final String tag = GcmIntentService.class.getSimpleName();
    /**
     * Every notification is posted under this one id, so each new one replaces the previous one
     * instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The outer catch turns any failure below into a printed stack trace, and the message is
        // then dropped with no retry. Such failures include a null extra, a non-numeric id or a
        // missing type.
        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
                /**
                 * Filter messages based on message type; only regular messages are handled.
                 */
                if ("send_error".equals(messageType)) {
                } else if ("deleted_messages".equals(messageType)) {
                } else if ("gcm".equals(messageType)) {
                    // This loop represents the service doing some work.
                    for (int i = 0; i < 5; i++) {
                        Log.i(tag, "Working... " + (i + 1) + "/5 @ " + SystemClock.elapsedRealtime());
                        try {
                            // Five passes of a 5000 ms sleep hold each regular message for about
                            // 25 seconds before it is processed; an interrupt only cuts the
                            // current sleep short.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                        }
                    }
                    Log.i(tag, "Completed work @ " + SystemClock.elapsedRealtime());
                    // Post notification of received message.
                    String msg = extras.getString("message");

                    /**
                     * The push id, time and type come as key->value pairs in the bundle.
                     */
                    String pushNotificationId = extras.getString("id");
                    String pushNotificationTime = extras.getString("time");
                    String pushNotificationType = extras.getString("type");
                    Log.d(tag, "Push Bundle: ID:" + pushNotificationId + " Message:" + msg + " Time:" + pushNotificationTime + " Type:" + pushNotificationType);

                    /* Setup the intent that will be broadcasted throughout the application */
                    Intent pushNotification = new Intent("PushNotificationItem");
                    pushNotification.putExtra("pushNotificationMessage", msg);
                    pushNotification.putExtra("pushNotificationId", pushNotificationId);
                    pushNotification.putExtra("pushNotificationTime", pushNotificationTime);
                    pushNotification.putExtra("pushNotificationType", pushNotificationType);

                    // A message containing "TEST" reaches only accounts whose first name contains
                    // "test". For every other account the method returns before the broadcast, the
                    // database write and the notification.
                    if (isTestMessage(msg) && !isTestUser()) {
                        return;
                    } else {
                        // The broadcast goes out before the database write, so receivers see the
                        // push even if storing it fails afterwards.
                        sendBroadcast(pushNotification);
                        // The stored timestamp is the device time at receipt, not the pushed time
                        // string.
                        Date pushDate = new Date();
                        int pushType = 0;
                        Log.d(tag, "Push Message In GCMIntentService: ID:" + pushNotificationId + " Message:" + msg + " Time:" + pushNotificationTime + " Type:" + pushNotificationType);
                        /* Depending on the type passed from GCM, update/post specials to DB */
                        InfoDB infoDB = new InfoDB(getApplicationContext());
                        infoDB.open();
                        // The try/finally closes InfoDB even when parsing the id or comparing a
                        // null type throws. The exception still reaches the outer catch, so no
                        // notification is posted.
                        try {
                        // Only type "1" is a special; any other non-null type value is handled as
                        // a quick fill.
                        if (pushNotificationType.equals("1")) {
                            infoDB.updateOrAddPushMessage(Integer.parseInt(pushNotificationId), msg, pushDate.getTime());
                            pushType = TYPE_SPECIAL;
                        } else {
                            // For a quick fill, the pushed time string is wrapped in a one-key
                            // JSON object under "quickfill" and passed to UpdateDB.updateVersions
                            // before the quick fill itself is stored.
                            JSONObject quickFill = new JSONObject();
                            try {
                                quickFill.put("quickfill", pushNotificationTime);
                            } catch (Exception e) {
                                Log.d(tag, "error: " + e.getMessage());
                            }
                            UpdateDB udb = new UpdateDB(getApplicationContext());
                            udb.open();
                            udb.updateVersions(quickFill);
                            udb.close();
                            infoDB.updateOrAddQuickFill(Integer.parseInt(pushNotificationId), msg, pushDate.getTime());
                            pushType = TYPE_QUICK_FILL;
                        }
                        } finally {
                            infoDB.close();
                        }
                        Log.i(tag, "Received Bundle: " + extras.toString());

                        // Send the push if it is a new push id or 5 min have passed
                        if (!isSameAslastPushId(pushNotificationId) | hasBeenFiveMinutesOrMore()) {
                            // The | evaluates both checks, so last_push_time is refreshed on
                            // every push, including one with a new id.
                            sendNotification(msg, pushType, Integer.parseInt(pushNotificationId));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether id equals the previously stored push id, ignoring case, and always stores id
     * as the new last id, so each call changes state. With nothing stored, the default empty
     * string matches only an empty id. A null id throws here.
     */
    private boolean isSameAslastPushId(String id) {
        boolean result = false;

        // get preferences
        SharedPreferences prefs = getPrefs();

        // get last id
        String lastId = prefs.getString("last_push_id", "");

        // compare them to the current
        result = id.equalsIgnoreCase(lastId);

        // store current as last
        prefs.edit().putString("last_push_id", id).commit();

        return result;
    }

    /**
     * Returns true when more than 300000 ms (5 minutes) have passed since the stored last push
     * time, and always overwrites that time with now. A first call with nothing stored compares
     * against 0 and returns true, while a gap of exactly 5 minutes returns false. Example: pushes
     * with id "42" at minute 0, 3 and 6 notify only at 0, because each push restarts the window.
     */
    private boolean hasBeenFiveMinutesOrMore() {
        boolean result = false;

        // get preferences
        SharedPreferences prefs = getPrefs();

        long currentTimeMillis = System.currentTimeMillis();

        // get fives min in ms
        long timeInFiveMinutes = 1000 * 60 * 5;

        long timePlusFiveMinutes = prefs.getLong("last_push_time", 0) + timeInFiveMinutes;

        result = currentTimeMillis > timePlusFiveMinutes;

        // Written on every call, so the window runs from the latest push received, not from the
        // latest notification shown.
        prefs.edit().putLong("last_push_time", currentTimeMillis).commit();

        return result;
    }

    /**
     * Opens the push-notification preferences file named by a string resource. Above API level 8
     * it uses MODE_MULTI_PROCESS, so values written by another process are reloaded rather than
     * read from a stale copy.
     */
    @SuppressLint("NewApi")
    private SharedPreferences getPrefs() {
        // get the application context
        Context context = ObnoTiaApplication.getAppContext();

        // the mode for store
        int mode = Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;

        return context.getSharedPreferences(context.getResources().getString(R.string.prefs_push_notifications), mode);
    }

    /**
     * Returns an Intent to Special List
     */
    private Intent getSpecialIntent(int pushNotificationId) {
        // Builds the SpecialList intent with the table, file and folder names it loads, the stored
        // client's id, an update request and the push id, so the list can be opened from the
        // notification.
        InfoDB db = new InfoDB(getApplicationContext());
        db.open();
        db.close();
        ClientDB clientDB = new ClientDB(getApplicationContext());
        clientDB.open();
        ClientItem clientItem = clientDB.getClient();
        clientDB.close();
        Intent specialList = new Intent(ObnoTiaApplication.getAppContext(), SpecialList.class);
        specialList.putExtra("tableName", "special");
        specialList.putExtra("fileName", "special_mo_");
        specialList.putExtra("folderName", "specials");
        specialList.putExtra("clientID", clientItem.getClientID());
        specialList.putExtra("doUpdate", true);
        specialList.putExtra("version", new String[]{"special",});
        specialList.putExtra("orderByPriority", true);
        specialList.putExtra("FROM_SPECIAL_PUSH_NOTIFICATION", true);
        specialList.putExtra("FROM_SPECIAL_PUSH_NOTIFICATION_ID", pushNotificationId);
        specialList.putExtra("actionbar_title_key", getString(R.string.title_specials));
        return specialList;
    }

    /**
     * Loads the "home" logo from the logos directory, or null if there is none.
     */
    private Bitmap getPicture() {
        // Searches the app-private "logos" directory for files accepted by NameFilter("home") and
        // decodes the first match as ARGB_8888. File.listFiles gives no fixed order, so with
        // several matches the chosen file can vary.
        File files = getDir("logos", Context.MODE_PRIVATE);
        File[] mFile = files.listFiles(new NameFilter("home"));
        if (mFile.length > 0) {
            Log.d(tag, "");
            File fileToUse = mFile[0];
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(fileToUse.getAbsolutePath(), options);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Put the message into a notification and post it.
     */
    private void sendNotification(String msg, int pushType, int pushNotificationId) {
        // The home screen is the default tap target; only a special replaces it with the
        // SpecialList intent.
        Intent intent = new Intent(ObnoTiaApplication.getAppContext(), new AppHelper().getHomeClass());
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent.getActivity(this, 0, intent, 0);

        // The collapsed text is cut to the first 90 characters plus "...", so a 120-character
        // message shows 93 characters. The expanded BigTextStyle keeps the full text. A null
        // message throws here, and no notification is posted.
        String shor = msg;
        if (shor.length() > 90) {
            shor = shor.substring(0, 90) + "...";
        }
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(ObnoTiaApplication.getAppContext())
                .setSmallIcon(R.drawable.ic_stat_tooth)
                .setDefaults(Notification.DEFAULT_ALL)
                .setColor(ObnoTiaApplication.getAppContext().getResources().getColor(R.color.notification_bg))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(shor)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

        // Insert Special Intent so you can launch the special from the notification
        Intent specialIntent = intent;
        if (pushType == TYPE_SPECIAL) {
            specialIntent = getSpecialIntent(pushNotificationId);
        }

        // The home activity's declared parent chain becomes the back stack under the target
        // intent, so Back from the opened screen stays inside the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ObnoTiaApplication.getAppContext());

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(new AppHelper().getHomeClass());

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(specialIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the newest notification's target and push id apply.
        PendingIntent resultPendingintent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notiBuilder.setContentIntent(resultPendingintent);
        NotificationManager nMgr = (NotificationManager) ObnoTiaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        nMgr.notify(NOTIFICATION_ID, notiBuilder.build());
    }

    /**
     * True only when the message contains upper-case "TEST". Any
     * exception yields false.
     */
    private boolean isTestMessage(String message) {
        try {
            // Case-sensitive: "Special TEST offer" matches, but "Test special" does not.
            if (message.contains("TEST")) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Counts the account as a test user when its first name, lower-cased in the default locale,
     * contains "test", as "Tester" does. A missing account or first name throws inside the try and
     * counts as not a test user, which blocks test messages.
     */
    private boolean isTestUser() {
        try {
            AccountItem ai = getUserAccount();
            if (ai.getFirstName().toLowerCase(Locale.getDefault()).contains("test")) {
                return true;
            } else if (ai.getFirstName().toLowerCase(Locale.getDefault()).contains("test")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Opens the account database for this single read and returns whatever getAccount yields;
     * isTestUser guards the result with its catch.
     */
    private AccountItem getUserAccount() {
        AccountDB adb = new AccountDB(getApplicationContext());
        adb.open();
        AccountItem account = adb.getAccount();
        adb.close();
        return account;
    }

}
