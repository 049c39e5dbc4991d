/*
 * Shows one appointment, found in AppointmentDB by the APPOINTMENT_ID extra, as its treatment name
 * and a date-and-time line, and offers four actions. Finish records a page view and returns
 * FINISH_RESULT. Edit either hands RETURN_TO_DATE_SCREEN back or opens AptSetDate. Email and
 * Calendar each reload the client from ClientDB and the appointment from AppointmentDB and pass
 * the details to another app through an Intent. Results from AptSetDate are passed up:
 * FINISH_RESULT from any request and MAIN_MENU_RESULT only for MAIN_MENU_CODE, each closing this
 * screen.
 */
package com.obnotia.PRACTICE_NAME;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.AppointmentDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AptItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;

import java.sql.Date;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AptInformation extends MainActivity {
    private final String tag = AptInformation.class.getName();

    /*
     * Actions.
     */
    public final View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tracked path is currentPath, "/", the TRACK_PAGE extra, then "/Finish": with
            // currentPath "/Home" and extra "Apt" it becomes "/Home/Apt/Finish".
            AptInformation.this.trackPage(MobileDentist.currentPath + "/" + AptInformation.this.getIntent().getStringExtra(App.TRACK_PAGE) + "/Finish");
            AptInformation.this.setResult(App.FINISH_RESULT);
            AptInformation.this.finish();
        }
    };

    public final View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // DID_EDIT_APT defaults to false, so without that extra the edit button opens
            // AptSetDate.
            if (getIntent().getBooleanExtra(App.DID_EDIT_APT, false)) {
                AptInformation.this.setResult(App.RETURN_TO_DATE_SCREEN);
                AptInformation.this.finish();
            } else {
                Intent launchNextActivity = new Intent(getApplicationContext(), AptSetDate.class);
                launchNextActivity.putExtra(App.ACCOUNT_ID, myAccount.getID());
                // The appointment id is forwarded unchanged, including the default 0 when this
                // screen got none.
                launchNextActivity.putExtra(App.APPOINTMENT_ID, AptInformation.this.getIntent().getIntExtra(App.APPOINTMENT_ID, 0));

                // Started under MAIN_MENU_CODE, so a MAIN_MENU_RESULT from AptSetDate also closes
                // this screen in onActivityResult.
                AptInformation.this.startActivityForResult(launchNextActivity, App.MAIN_MENU_CODE);
            }
        }
    };

    public final View.OnClickListener emailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClientDB clientDB = new ClientDB(getApplicationContext());

            // Each database is opened, read once and closed before its item is used.
            clientDB.open();
            ClientItem client = clientDB.getClient();
            clientDB.close();

            int aptID = AptInformation.this.getIntent().getIntExtra(App.APPOINTMENT_ID, 0);

            AppointmentDB aptDB = new AppointmentDB(getApplicationContext());
            aptDB.open();
            AptItem apt = aptDB.getApt(aptID);
            aptDB.close();

            Calendar c = Calendar.getInstance(Locale.getDefault());
            // Appointment times are held as seconds in a double, and multiplying by 1000 gives
            // milliseconds. For example, 1500000000.0 s becomes 1500000000000 ms, and the cast
            // drops any fraction of a millisecond.
            c.setTimeInMillis((long) (apt.getAptTime() * 1000.0));

            // Calendar.MONTH is zero-based (January is 0) and DAY_OF_WEEK counts SUNDAY as 1;
            // these raw values go to Util.formatDate as they are.
            String date = Util.formatDate(c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.DAY_OF_WEEK));

            // Calendar.HOUR is the 12-hour field (0 to 11) and AM_PM gives the half of the day, so
            // 14:05 arrives as hour 2, minute 5, PM.
            String time = Util.formatTime(c.get(Calendar.HOUR),
                    c.get(Calendar.MINUTE),
                    c.get(Calendar.AM_PM));

            // The subject reads practice name, the "appointment for" text, account name, time and
            // date, joined by single spaces. The connecting words come from string resources, so
            // they follow the device language.
            String title = Util.getPracticeName(client.getTypeID())
                    + " " + getResources().getString(R.string.appointment_for)
                    + " " + myAccount.getName()
                    + " " + getResources().getString(R.string.at)
                    + " " + time
                    + " " + getResources().getString(R.string.on_day)
                    + " " + date;

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{myAccount.getEmail()});
            i.putExtra(Intent.EXTRA_SUBJECT, title);

            String body = getResources().getString(R.string.apt_with)
                    + " " + client.getName();

            // Each string below extends the previous one, so the last holds the whole body: client
            // name, treatment, date, time and address, separated by blank lines.
            String treatmentString = body
                    + "\n\n" + getResources().getString(R.string.treatment)
                    + ": " + apt.getTreatmentName();

            String dateString = treatmentString
                    + "\n\n" + getResources().getString(R.string.Date)
                    + ": " + date;

            String timeString = dateString
                    + "\n\n" + getResources().getString(R.string.Time)
                    + ": " + time;

            String location = timeString
                    + "\n\n" + getResources().getString(R.string.Location)
                    + ": " + client.getAddress()
                    + ", " + client.getCity()
                    + ", " + client.getState()
                    + " " + client.getZip();

            i.putExtra(Intent.EXTRA_TEXT, location);

            // createChooser asks the user to pick the sending app each time instead of using a
            // default.
            startActivity(Intent.createChooser(i, getResources().getString(R.string.choose_app_to_email)));
            AptInformation.this.trackPage(MobileDentist.currentPath + "/" + AptInformation.this.getIntent().getStringExtra(App.TRACK_PAGE) + "/EmailApt");
            AptInformation.this.trackPage(MobileDentist.currentPath + "/sendAppointmentToEmail");
        }
    };

    public final View.OnClickListener calListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClientDB clientDB = new ClientDB(getApplicationContext());

            clientDB.open();
            ClientItem client = clientDB.getClient();
            clientDB.close();

            int aptID = AptInformation.this.getIntent().getIntExtra(App.APPOINTMENT_ID, 0);

            AppointmentDB aptDB = new AppointmentDB(getApplicationContext());
            aptDB.open();
            AptItem apt = aptDB.getApt(aptID);
            aptDB.close();

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis((long) (apt.getAptTime() * 1000.0));

            String date = Util.formatDate(c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.DAY_OF_WEEK));

            String time = Util.formatTime(c.get(Calendar.HOUR),
                    c.get(Calendar.MINUTE),
                    c.get(Calendar.AM_PM));

            String practiceName = Util.getPracticeName(client.getTypeID());

            // The calendar Intent is sent only on SDK 9 and above, and older versions get an
            // alert; the tracking after this branch runs in both cases.
            if (Build.VERSION.SDK_INT >= 9) {
                Intent i = new Intent(Intent.ACTION_EDIT);
                i.setType("vnd.android.cursor.item/event");
                // Date.parse turns the formatted "date time" text back into epoch milliseconds, so
                // the start depends on Util's output being text Date.parse can read; unreadable
                // text throws IllegalArgumentException.
                i.putExtra("beginTime", Date.parse(date + " " + time));
                i.putExtra("allDay", false);
                // The event lasts one hour: 60 * 60 * 1000 = 3,600,000 ms is added to the start.
                i.putExtra("endTime", Date.parse(date + " " + time) + 60 * 60 * 1000);
                i.putExtra("title", practiceName + " " + getResources().getString(R.string.appointment_for) + " " + myAccount.getName());
                i.putExtra("eventLocation", client.getAddress() + ", " + client.getCity() + ", " + client.getState() + " " + client.getZip());
                i.putExtra("description", apt.getTreatmentName());
                startActivity(i);
            } else {
                showAlert(getResources().getString(R.string.android_version_not_supported));
            }
            AptInformation.this.trackPage(MobileDentist.currentPath + "/" + AptInformation.this.getIntent().getStringExtra(App.TRACK_PAGE) + "/CalendarApt");
            AptInformation.this.trackPage(MobileDentist.currentPath + "/syncAppointmentWithCalendar");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);

        // Only the account id is saved; onRestoreInstanceState reloads the account from it with
        // refreshAccount.
        icicle.putInt(App.ACCOUNT_ID, myAccount.getID());
    }

    @Override
    public void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);

        refreshAccount(icicle.getInt(App.ACCOUNT_ID));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(tag, "request code: " + requestCode);
        // FINISH_RESULT is checked first and under any request code, so it closes this screen
        // whichever child sent it; any other result leaves the screen open.
        if (resultCode == App.FINISH_RESULT) {
            setResult(App.FINISH_RESULT);
            finish();
        } else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
            this.setResult(App.MAIN_MENU_RESULT);
            finish();
        }
    }

    /**
     * Suppresses lint's NewApi check for this method; the method does its own SDK_INT check below.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is chosen before super.onCreate, and views are looked up only after it.
        super.setLayoutResource(R.layout.apt_information_screen);
        super.onCreate(savedInstanceState);

        // getStringExtra returns null when the caller gave no "actionbar_title_key" extra; the
        // value is passed on as is.
        setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
        refreshAccount(this.getIntent().getIntExtra(App.ACCOUNT_ID, 0));

    	/*
         * Initialize content.
    	 */
        Button btnMainMenu = (Button) this.findViewById(R.id.btnMainMenu);
        btnMainMenu.setOnClickListener(continueListener);

        Button btnSyncCalendar = (Button) this.findViewById(R.id.btnSyncCalendar);
        btnSyncCalendar.setOnClickListener(calListener);

        Button btnSendEmail = (Button) this.findViewById(R.id.btnSendEmail);
        btnSendEmail.setOnClickListener(emailListener);

        Button btnEdit = (Button) this.findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(editListener);

        // Get data for this appointment.
        int aptID = getIntent().getIntExtra(App.APPOINTMENT_ID, 0);

        AppointmentDB aptDB = new AppointmentDB(getApplicationContext());
        aptDB.open();
        AptItem apt = aptDB.getApt(aptID);
        aptDB.close();

        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeInMillis((long) (apt.getAptTime() * 1000.0));

        String date;
        // On SDK 9 and above, the date comes from DateFormat's default-style date instance for the
        // device locale, and format accepts the long milliseconds as a Number; otherwise
        // Util.formatDate builds it from the calendar fields.
        if (Build.VERSION.SDK_INT >= 9) {
            date = DateFormat.getDateInstance().format(c.getTimeInMillis());
        } else {
            date = Util.formatDate(c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.DAY_OF_WEEK));
        }

        String time = Util.formatTime(c.get(Calendar.HOUR),
                c.get(Calendar.MINUTE),
                c.get(Calendar.AM_PM));

        TextView treatmentName = (TextView) findViewById(R.id.treatmentName);
        treatmentName.setText(apt.getTreatmentName());

        TextView displayTime = (TextView) findViewById(R.id.displayTime);
        // The date and the time appear on two lines of the same TextView.
        displayTime.setText(date + "\n" + time);
    }
}
