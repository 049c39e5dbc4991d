package com.obnotia.PRACTICE_NAME.data;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes JSON from the server into local tables through the db handle and log tag inherited from
 * Database. Every list method clears its table and then inserts one row per array item.
 * updateClient optionally clears first, and updateVersions only updates rows that already exist.
 */
public class UpdateDB extends Database {
    private Context context;

    public UpdateDB(Context context) {
        super(context);
        this.context = context;
    }

    //Updates the Client table with Clients object
    public void updateClient(JSONObject jsonClient, boolean replace) {

        //Clear the existing client first when replacing it
        if (replace) {
            // When replace is true, every client row is removed before the JSON is read. A missing
            // or mistyped key below then leaves the table with no client at all. When replace is
            // false, the new row is added beside whatever rows are already there.
            db.delete("client", null, null);
        }


        Log.d(tag, "updating client");

        // All puts come before the single insert. A missing key, or a value getInt cannot turn
        // into a number, aborts the whole client, so a partial client row is never written.
        try {
            //Get the properties of the json object
            //Insert the values into the ContentValues object
            ContentValues clientValues = new ContentValues();

            clientValues.put("client_id", jsonClient.getInt("ClientID"));

            clientValues.put("name", jsonClient.getString("Name"));
            clientValues.put("support_email", jsonClient.getString("SupportEmail"));
            clientValues.put("emergency_email", jsonClient.getString("EmergencyEmail"));
            clientValues.put("appointment_email", jsonClient.getString("AppointmentEmail"));
            clientValues.put("emergency_phone", jsonClient.getString ("EmergencyPhone"));
            // This getString throws on a missing EmergencySms key just as the put below would, so
            // the log line does not change which input is rejected.
            Log.d(tag, "UpdateDB Client SMS " + jsonClient.getString("EmergencySms"));
            clientValues.put("emergency_sms", jsonClient.getString("EmergencySms"));
            clientValues.put("company_name", jsonClient.getString("CompanyName"));
            clientValues.put("address", jsonClient.getString("Address"));
            clientValues.put("city", jsonClient.getString("City"));
            clientValues.put("state", jsonClient.getString("State"));
            clientValues.put("zip", jsonClient.getString("Zip"));
            clientValues.put("website", jsonClient.getString("Website"));
            // ClientID, UpdateInterval and PracticeTypeID go through getInt and must be numbers or
            // numeric strings. The other fields use getString, which takes any present value and
            // stores its text form.
            clientValues.put("update_interval", jsonClient.getInt("UpdateInterval"));
            clientValues.put("file_ext", jsonClient.getString("LogoExt"));
            clientValues.put("hours", jsonClient.getString("Hours"));
            clientValues.put("support_phone", jsonClient.getString("SupportPhone"));
            clientValues.put("display_name", jsonClient.getString("DisplayName"));
            clientValues.put("type_id", jsonClient.getInt("PracticeTypeID"));
            clientValues.put("home_ext", jsonClient.getString("HomeExt"));
            // The two enabled flags are stored as text from getString, whatever JSON type the
            // server sends.
            clientValues.put("quick_pay", jsonClient.getString("QuickPayEnabled"));
            clientValues.put("pay_plan", jsonClient.getString("PayPlanEnabled"));

            //Insert the new client
            db.insert("client", null, clientValues);

        } catch (JSONException je) {
            // Failures are only logged at debug level. The caller gets no result and cannot tell
            // whether the client was written.
            Log.d(tag, je.toString());
        }
    }

    //Updates the Feedback table with Feedback objects
    //Different tables will have the same structure
    public void updateFeedback(JSONArray jsonFeedback, String table) {

        // The table named by the argument is emptied before the array is read. An empty array
        // therefore leaves it empty, and the caller must pass a table that has the feedback
        // columns below.
        db.delete(table, null, null);

        Log.d(tag, "updating " + table);

        //Insert each item as a new row
        for (int i = 0; i < jsonFeedback.length(); i++) {
            // Each item has its own try, so a bad item is skipped and logged while later items are
            // still inserted. The table can end up holding only part of the array.
            try {
                //Get the properties of the json object
                JSONObject feedback = jsonFeedback.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues feedbackValues = new ContentValues();

                feedbackValues.put("feedback_id", feedback.getInt("FeedbackID"));
                feedbackValues.put("question", feedback.getString("Question"));
                feedbackValues.put("type", feedback.getString("Type"));
                feedbackValues.put("priority", feedback.getString("Priority"));
                feedbackValues.put("menu_id", feedback.getString("MenuID"));

                //Insert the new feedback
                db.insert(table, null, feedbackValues);

            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Updates the Specials table with Specials objects
    //Different tables will have the same structure
    public void updateSpecials(JSONArray jsonSpecials, String table) {

        // As with feedback, the given table is cleared first and must have the specials columns
        // written below.
        db.delete(table, null, null);

        Log.d(tag, "updating " + table);

        //Insert each item as a new row
        for (int i = 0; i < jsonSpecials.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject special = jsonSpecials.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues specialsValues = new ContentValues();

                specialsValues.put("id", special.getInt("SpecialID"));

                specialsValues.put("title", special.getString("Title"));
                specialsValues.put("content", special.getString("Content"));
                // Priority is read as a string here and in most tables, but main_menu and
                // note_type read it with getInt. A non-numeric Priority is kept here and rejected
                // there.
                specialsValues.put("priority", special.getString("Priority"));
                specialsValues.put("file_ext", special.getString("ImageExt"));

                //Insert the new special
                db.insert(table, null, specialsValues);

            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Updates the Links table with Links objects
    public void updateLinks(JSONArray jsonLinks, String table) {

        // The given table is cleared first and must have the link columns below, including
        // menu_id.
        db.delete(table, null, null);

        Log.d(tag, "updating " + table);

        //Insert each item as a new row
        for (int i = 0; i < jsonLinks.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject link = jsonLinks.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues linksValues = new ContentValues();

                // The id is read from the SpecialID key, the same key the specials use. A link
                // item that carries its id under any other name throws here and is left out.
                linksValues.put("id", link.getInt("SpecialID"));
                linksValues.put("title", link.getString("Title"));
                linksValues.put("content", link.getString("Content"));
                linksValues.put("priority", link.getString("Priority"));
                linksValues.put("file_ext", link.getString("ImageExt"));
                linksValues.put("menu_id", link.getString("MenuID"));

                //Insert the new special
                db.insert(table, null, linksValues);

            } catch (JSONException je) {
                Log.d(tag, "Error in updateLinks: " + je.toString());
            }
        }
    }

    //Updates the Facebook table with Specials objects
    public void updateFacebook(JSONArray jsonFacebook, String table) {

        // The given table is cleared first and must have the columns below, including link.
        db.delete(table, null, null);

        Log.d(tag, "updating " + table);

        //Insert each item as a new row
        for (int i = 0; i < jsonFacebook.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject facebook = jsonFacebook.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues specialsValues = new ContentValues();

                // As in updateLinks, the id comes from SpecialID, and each item also needs a Link
                // key or it is skipped.
                specialsValues.put("id", facebook.getInt("SpecialID"));
                specialsValues.put("title", facebook.getString("Title"));
                specialsValues.put("content", facebook.getString("Content"));
                specialsValues.put("priority", facebook.getString("Priority"));
                specialsValues.put("file_ext", facebook.getString("ImageExt"));
                specialsValues.put("link", facebook.getString("Link"));
                //Insert the new special
                db.insert(table, null, specialsValues);

            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Updates the Contacts table with contact objects
    public void updateContacts(JSONArray jsonContacts) {

        // Cleared before reading, so if every item fails the contact list ends up empty.
        db.delete("contact", null, null);

        Log.d(tag, "updating contacts");

        //Insert each item as a new row
        for (int i = 0; i < jsonContacts.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject contact = jsonContacts.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues contactValues = new ContentValues();

                contactValues.put("contact_id", contact.getInt("ContactID"));

                contactValues.put("name", contact.getString("Name"));
                contactValues.put("title", contact.getString("Title"));
                contactValues.put("phone", contact.getString("Phone"));
                contactValues.put("email", contact.getString("Email"));
                contactValues.put("content", contact.getString("Content"));
                contactValues.put("file_ext", contact.getString("ImageExt"));
                contactValues.put("priority", contact.getString("Priority"));

                //Insert the new contact
                db.insert("contact", null, contactValues);

            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Updates the Locations table with location objects
    public void updateLocations(JSONArray jsonLocations) {

        // Cleared before reading. A location missing any of the many keys below is left out
        // entirely.
        db.delete("location", null, null);

        Log.d(tag, "updating locations");

        //Insert each item as a new row
        for (int i = 0; i < jsonLocations.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject location = jsonLocations.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues locationValues = new ContentValues();

                locationValues.put("location_id", location.getInt("LocationID"));

                locationValues.put("name", location.getString("Name"));
                locationValues.put("content", location.getString("Content"));
                locationValues.put("address", location.getString("Address"));
                locationValues.put("city", location.getString("City"));
                locationValues.put("state", location.getString("State"));
                locationValues.put("zip", location.getString("Zip"));
                locationValues.put("file_ext", location.getString("ImageExt"));
                locationValues.put("priority", location.getString("Priority"));

                locationValues.put("appointment_email", location.getString("AppointmentEmail"));
                locationValues.put("emergency_email", location.getString("EmergencyEmail"));
                locationValues.put("support_email", location.getString("SupportEmail"));
                locationValues.put("support_phone", location.getString("SupportPhone"));
                locationValues.put("emergency_phone", location.getString("EmergencyPhone"));
                locationValues.put("sms", location.getString("SMS"));
                locationValues.put("website", location.getString("Website"));

                //Insert the new location
                long locRowId = db.insert("location", null, locationValues);
                // This second read of SMS cannot throw, since the same key was already read
                // successfully above.
                Log.d(tag, "UpdateDB LocID: " + locRowId + " SMS: " + location.getString("SMS"));
            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Updates the Content table with Content objects
    public void updateContent(JSONArray contentsArray) {

        // Content rows carry no id. Only the ContentValue and Content keys are stored.
        db.delete("content", null, null);

        //Insert each item as a new row
        for (int i = 0; i < contentsArray.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject contents = contentsArray.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues contentsValues = new ContentValues();

                contentsValues.put("value", contents.getString("ContentValue"));
                contentsValues.put("content", contents.getString("Content"));

                //Insert the new content
                db.insert("content", null, contentsValues);

            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Updates the Menu table with Menu items
    public void updateMenu(JSONArray jsonMenu) {

        // The whole menu is rebuilt from the array. If every item fails, the menu table is left
        // empty.
        db.delete("main_menu", null, null);

        Log.d(tag, "updating main menu");

        //Insert each item as a new row
        for (int i = 0; i < jsonMenu.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject menu = jsonMenu.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues menuValues = new ContentValues();

                menuValues.put("name", menu.getString("Name"));
                menuValues.put("value", menu.getString("Value"));
                // Priority must be numeric here. A value getInt cannot convert drops the whole
                // menu item, not just this column.
                menuValues.put("priority", menu.getInt("Priority"));
                menuValues.put("type", menu.getString("Category"));
                menuValues.put("menu_id", menu.getString("MenuID"));
                menuValues.put("content", menu.getString("Content"));
                menuValues.put("quick_access", menu.getString("QuickAccess"));
                menuValues.put("quick_title", menu.getString("QuickTitle"));

                Log.d(tag, "UpdateDB Name: " + menu.getString("Name"));

                //Insert the new menu
                db.insert("main_menu", null, menuValues);

            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Updates the Email table with Email objects
    public void updateEmails(JSONArray jsonEmails) {

        db.delete("email", null, null);

        Log.d(tag, "updating emails");

        //Insert each item as a new row
        for (int i = 0; i < jsonEmails.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject emails = jsonEmails.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues emailsValues = new ContentValues();

                // Emails without a numeric EmailID are skipped, while Priority here is kept as
                // text.
                emailsValues.put("email_id", emails.getInt("EmailID"));

                emailsValues.put("value", emails.getString("Value"));
                emailsValues.put("subject", emails.getString("Subject"));
                emailsValues.put("body", emails.getString("Body"));
                emailsValues.put("priority", emails.getString("Priority"));

                //Insert the new email
                db.insert("email", null, emailsValues);

            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Updates the PainType table with PainType objects
    public void updatePainTypes(JSONArray jsonPainTypes) {

        db.delete("pain_type", null, null);

        Log.d(tag, "updating pains");

        //Insert each item as a new row
        for (int i = 0; i < jsonPainTypes.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject painTypes = jsonPainTypes.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues painTypesValues = new ContentValues();

                // Pain types need a numeric PainTypeID. Items without one are skipped.
                painTypesValues.put("pain_type_id", painTypes.getInt("PainTypeID"));

                painTypesValues.put("name", painTypes.getString("Name"));
                painTypesValues.put("content", painTypes.getString("Content"));

                //Insert the new PainType
                db.insert("pain_type", null, painTypesValues);

            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Updates the Treatment table with Treatment objects
    public void updateTreatments(JSONArray jsonTreatments) {

        db.delete("treatment", null, null);

        Log.d(tag, "updating treatments");

        //Insert each item as a new row
        for (int i = 0; i < jsonTreatments.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject treatment = jsonTreatments.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues treatmentsValues = new ContentValues();

                // Treatments without a numeric TreatmentID are skipped.
                treatmentsValues.put("treatment_id", treatment.getInt("TreatmentID"));

                treatmentsValues.put("name", treatment.getString("Name"));

                //Insert the new treatment
                db.insert("treatment", null, treatmentsValues);

            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Updates the NoteType table with NoteType objects
    public void updateNoteTypes(JSONArray jsonNoteTypes) {

        db.delete("note_type", null, null);

        Log.d(tag, "updating note_types");

        //Insert each item as a new row
        for (int i = 0; i < jsonNoteTypes.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject noteType = jsonNoteTypes.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues noteTypeValues = new ContentValues();

                noteTypeValues.put("note_type_id", noteType.getInt("NoteTypeID"));
                noteTypeValues.put("value", noteType.getString("Value"));
                noteTypeValues.put("name", noteType.getString("Name"));
                // As in the menu, a non-numeric Priority drops the whole note type.
                noteTypeValues.put("priority", noteType.getInt("Priority"));

                //Insert the new noteType
                db.insert("note_type", null, noteTypeValues);

            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Updates the TreatmentNote table with TreatmentNote objects
    public void updateTreatmentNotes(JSONArray jsonTreatmentNotes) {

        db.delete("treatment_note", null, null);

        Log.d(tag, "updating treatment_notes");

        //Insert each item as a new row
        for (int i = 0; i < jsonTreatmentNotes.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject treatmentNote = jsonTreatmentNotes.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues treatmentNoteValues = new ContentValues();

                // A treatment note needs all three ids as numbers. Any one that getInt rejects
                // drops the note.
                treatmentNoteValues.put("note_id", treatmentNote.getInt("NoteID"));
                treatmentNoteValues.put("treatment_id", treatmentNote.getInt("TreatmentID"));
                treatmentNoteValues.put("note_type_id", treatmentNote.getInt("NoteTypeID"));
                treatmentNoteValues.put("name", treatmentNote.getString("Name"));
                treatmentNoteValues.put("content", treatmentNote.getString("Content"));

                //Insert the new treatmentNote
                db.insert("treatment_note", null, treatmentNoteValues);

            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Updates the Provider State table with Provider State objects
    public void updateStates(JSONArray states) {

        db.delete("provider_state", null, null);

        Log.d(tag, "updating states");

        //Insert each item as a new row
        for (int i = 0; i < states.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject state = states.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues stateValues = new ContentValues();

                // State rows are keyed by the StateCode text, not a number.
                stateValues.put("state_code", state.getString("StateCode"));
                stateValues.put("state_name", state.getString("StateName"));

                //Insert the new state
                db.insert("provider_state", null, stateValues);

            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Updates the Providers table with provider objects
    public void updateProviders(JSONArray providers) {

        db.delete("provider", null, null);

        Log.d(tag, "updating providers");

        //Insert each item as a new row
        for (int i = 0; i < providers.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject provider = providers.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues providerValues = new ContentValues();

                providerValues.put("provider_id", provider.getInt("ProviderID"));
                providerValues.put("name", provider.getString("Name"));
                providerValues.put("address", provider.getString("Address"));
                providerValues.put("city", provider.getString("City"));
                providerValues.put("state_code", provider.getString("StateCode"));
                providerValues.put("zip", provider.getString("Zip"));
                providerValues.put("phone", provider.getString("Phone"));

                // Coordinates are stored as the text getString returns and are not parsed here. A
                // numeric JSON value is kept in its text form.
                providerValues.put("longitude", provider.getString("Longitude"));
                providerValues.put("latitude", provider.getString("Latitude"));


                //Insert the new provider
                db.insert("provider", null, providerValues);

            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Updates the Reminders table with Reminder objects
    public void updateReminders(JSONArray jsonReminders) {

        db.delete("reminder", null, null);

        Log.d(tag, "updating reminders");

        //Insert each item as a new row
        for (int i = 0; i < jsonReminders.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject reminder = jsonReminders.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues reminderValues = new ContentValues();

                reminderValues.put("reminder_id", reminder.getInt("ReminderID"));
                reminderValues.put("name", reminder.getString("Name"));
                // Value is read with getInt and must be numeric, while Dim is kept as text.
                reminderValues.put("value", reminder.getInt("Value"));
                reminderValues.put("dim", reminder.getString("Dim"));

                //Insert the new reminder
                db.insert("reminder", null, reminderValues);

            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }
    }

    //Add form items to FormList
    public void updateForms(JSONArray jsonForms) {

        db.delete("form", null, null);

        Log.d(tag, "updating formList");

        //Insert each item as a new row
        for (int i = 0; i < jsonForms.length(); i++) {
            try {
                //Get the properties of the json object
                JSONObject formItem = jsonForms.getJSONObject(i);

                //Insert the values into the ContentValues object
                ContentValues formList = new ContentValues();

                formList.put("form_id", formItem.getInt("FormID"));
                formList.put("name", formItem.getString("Name"));
                formList.put("package", formItem.getString("Package"));
                formList.put("source", formItem.getString("Source"));
                formList.put("priority", formItem.getString("Priority"));
                // Visible is stored as whatever text getString yields, not as a boolean.
                formList.put("visible", formItem.getString("Visible"));

                //Insert the new formList record
                db.insert("form", null, formList);

            } catch (JSONException je) {
                Log.d(tag, "Updating FormList Exception: " + je.toString());
            }
        }
    }

    //Update the Versions table with new version data
    public void updateVersions(JSONObject jsonVersions) {

        // jsonVersions.keys() returns String names, so the cast below holds for this raw Iterator.
        Iterator iter = jsonVersions.keys();

        Log.d(tag, "updating versions");
        while (iter.hasNext()) {
            String key = (String) iter.next();
            // Each key is handled on its own. A value that cannot be read skips only that key and
            // leaves its row as it was.
            try {
                ContentValues updateVersion = new ContentValues();
                updateVersion.put("value", jsonVersions.getString(key));
                // Only version rows whose name already equals a key are changed. A key with no
                // matching row is ignored and nothing is inserted, and rows whose name is absent
                // from the JSON keep their old value, because this table is never cleared.
                db.update("version", updateVersion, "name=?", new String[]{key});
            } catch (JSONException je) {
                Log.d(tag, je.toString());
            }
        }

    }
}
