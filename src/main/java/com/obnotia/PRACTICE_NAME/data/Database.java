/*
 * Defines the SQLite file obnotia.db at schema version 1 and gives subclasses a writable
 * connection in db. The first time the file is opened, Helper.onCreate creates every table in
 * TABLES and then adds the starting rows. These are the account with id 1, an empty version row
 * for each name in VERSIONS, and the settings processing and finished at 0. onUpgrade is empty and
 * the version is fixed at 1, so a database already on a device keeps the tables it was first
 * created with.
 */
package com.obnotia.PRACTICE_NAME.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base class of the *DB classes. Holds the app's SQLite schema; each instance has its own
 * connection, opened by open() and closed by close().
 */
public class Database {
	/**
	 * null until open(); each subclass query uses this field.
	 */
	protected SQLiteDatabase db;
	/**
	 * Uses the runtime class, so a subclass logs under its own name, such as "FeedbackDB".
	 */
	protected String tag = getClass().getSimpleName();
	/**
	 * Each instance has its own helper, so an open() in one instance does not open another.
	 */
	private Helper helper;

	/**
	 * Priority columns are integer so that the text the server sends sorts as numbers.
	 */
	private static final String[] TABLES = {
		"account (id integer primary key, name text, email text, phone text, access_key text, terms_agreement integer, location_selected integer, age_type integer, location_id integer default 0, last_name text, device_token text, external_id integer, push_quickfill integer, push_specials integer)",
		"aligner (id integer primary key, current_aligner integer default 0, next_change_date integer default 0, alert_time integer default 0, change_interval integer default 0, total_aligners integer default 0, account_id integer, arch integer, start_date integer default 0, base_date integer default 0)",
		"appointment (apt_id integer primary key, apt_time integer, note text, treatment_name text, treatment_id integer, account_id integer)",
		"appointment_reminder (apt_reminder_id integer primary key, apt_id integer, name text, value integer, dim text)",
		"reminder (reminder_id integer, name text, value integer, dim text)",
		"billing (billing_id integer primary key, billing_key text, first_name text, last_name text, address text, zip text, phone text, email text, cards text, last_amount text, last_comments text, pin integer, quick_notes text, plan_notes text)",
		"appointment_settings (name text, value integer)",
		"content (value text, content text)",
		"version (name text, value text)",
		"client (client_id integer, name text, support_email text, emergency_email text, appointment_email text, emergency_phone text, emergency_sms text, company_name text, address text, city text, state text, zip text, website text, update_interval integer, file_ext text, hours text, support_phone text, display_name text, type_id integer, home_ext text, quick_pay integer, pay_plan integer)",
		"location (location_id integer, name text, content text, address text, city text, state text, zip text, file_ext text, priority integer, appointment_email text, emergency_email text, support_email text, support_phone text, emergency_phone text, sms text, website text)",
		"contact (contact_id integer, name text, title text, phone text, email text, content text, file_ext text, priority integer)",
		"email (email_id integer, value text, subject text, body text, priority integer)",
		"feedback (feedback_id integer, question text, type text, priority integer, menu_id integer)",
		"main_menu (name text, value text, priority integer, type text, menu_id integer, content text, quick_access integer, quick_title text, file_ext text default '')",
		"form (form_id integer, name text, package text, source text, priority integer, visible integer, completed integer default 0, sent integer default 0)",
		"education (id integer, title text, content text, priority integer, file_ext text)",
		"doctor (id integer, title text, content text, priority integer, file_ext text)",
		"special (id integer, title text, content text, priority integer, file_ext text)",
		"social (id integer, title text, content text, priority integer, file_ext text)",
		"links (id integer, title text, content text, priority integer, file_ext text, menu_id integer)",
		"facebook (id integer, title text, content text, priority integer, file_ext text, link text)",
		"quickfill (quickfill_id integer, message text, rec_time integer)",
		"user_special (special_id integer, message text, rec_time integer)",
		"pain_type (pain_type_id integer, name text, content text, selected integer default 0)",
		"teeth (tooth_number integer)",
		"treatment (treatment_id integer, name text)",
		"note_type (note_type_id integer, value text, name text, priority integer)",
		"treatment_note (note_id integer, treatment_id integer, note_type_id integer, name text, content text)",
		"apt_treatment (apt_treatment_id integer primary key, apt_id integer, apt_time integer, name text, account_id integer)",
		"apt_treatment_note (apt_treatment_note_id integer primary key, apt_treatment_id integer, name text, content text)",
		"provider_state (state_code text, state_name text)",
		"provider (provider_id integer, name text, address text, city text, state_code text, zip text, phone text, longitude text, latitude text)"
	};

	/**
	 * The names UpdateDB.updateVersions can fill: one per list of the Clients/GetInformation
	 * reply, plus local_update. An empty value asks the server for that list.
	 */
	private static final String[] VERSIONS = {
		"client", "contact", "facebook", "feedback", "location", "education", "link", "doctor",
		"special", "social", "menu", "form", "content", "email", "pain_type", "treatment",
		"note_type", "treatment_note", "quickfill", "push_special", "local_update"};

	/**
	 * Only builds the helper; nothing touches the file until open().
	 */
	public Database(Context context) {
		helper = new Helper(context);
	}

	public void open() {
		// Creates the file and runs Helper.onCreate the first time it is called; every query must
		// come after this.
		db = helper.getWritableDatabase();
	}

	public void close() {
		// Closes the connection through the helper; db still points at the closed database until
		// the next open().
		helper.close();
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// The null argument asks for the default cursor factory; 1 is the schema version that
			// onUpgrade is compared against.
			super(context, "obnotia.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (int i = 0; i < TABLES.length; i++) {
				// Each entry already holds "name (columns)", so adding the prefix makes a full
				// create statement.
				db.execSQL("create table " + TABLES[i]);
			}

			// The one account the app edits in Setup: no agreement yet, no key, age type 1 and
			// both push options on, as Setup's defaults are.
			ContentValues account = new ContentValues();
			// The id is fixed at 1, so this one row can be looked up by id.
			account.put("id", 1);
			account.put("name", "");
			account.put("email", "");
			account.put("phone", "");
			account.put("access_key", "");
			account.put("terms_agreement", 0);
			account.put("location_selected", 0);
			account.put("age_type", 1);
			account.put("last_name", "");
			account.put("device_token", "");
			account.put("external_id", 0);
			account.put("push_quickfill", 1);
			account.put("push_specials", 1);
			db.insert("account", null, account);

			// Inserts 21 rows, one for each name, each with an empty value.
			for (int i = 0; i < VERSIONS.length; i++) {
				ContentValues version = new ContentValues();
				version.put("name", VERSIONS[i]);
				version.put("value", "");
				db.insert("version", null, version);
			}

			// Both settings start at 0 and are stored in appointment_settings as name/value pairs.
			String[] settings = {"processing", "finished"};
			for (int i = 0; i < settings.length; i++) {
				ContentValues setting = new ContentValues();
				setting.put("name", settings[i]);
				setting.put("value", 0);
				db.insert("appointment_settings", null, setting);
			}
		}

		/**
		 * Never runs, because the version passed to the constructor is always 1.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
