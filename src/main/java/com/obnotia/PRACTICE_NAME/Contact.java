/*
 * Lists the contacts stored in ContactDB. When one is tapped, it builds an HTML page for that
 * contact with an optional photo from the app's private "contacts" directory, plus name, title,
 * email, phone and the contact's content. The page opens in WebContent with two actions: a call
 * button that dials the contact's phone and an email button that names the SendEmail screen. The
 * account ID is read from the intent on create and kept through saved state, and it is passed on
 * to the detail screen.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnotia.PRACTICE_NAME.adapters.ContactItemAdapter;
import com.obnotia.PRACTICE_NAME.data.ContactDB;
import com.obnotia.PRACTICE_NAME.data.NameFilter;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.ContactItem;
import com.obnotia.PRACTICE_NAME.items.MySerializableIntent;

import java.io.File;
import java.util.ArrayList;

public class Contact extends MainActivity {

    private final String tag = Contact.class.getName();

    private ArrayList<ContactItem> contacts;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // Only the account ID is saved; restore reloads the account from it.
        savedInstanceState.putInt("accountID", myAccount.getID());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        int accountID = savedInstanceState.getInt("accountID");
        refreshAccount(accountID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutResource(R.layout.contact_screen);
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("actionbar_title_key");
        setActionBarTitle(title);

        int accountID = getIntent().getIntExtra("accountID", 0);
        refreshAccount(accountID);

        ContactDB cdb = new ContactDB(this);
        cdb.open();
        contacts = cdb.getContacts();
        cdb.close();

        ListView contactList = (ListView) findViewById(R.id.contact_list);
        // The click listener is set once here; fillData only replaces the adapter, so the listener
        // stays in place.
        contactList.setOnItemClickListener(contactMenuListener);

        fillData();
    }

    /**
     * Reads the contacts from the database again and sets a new adapter, so each call shows the
     * rows as they are stored now.
     */
    public void fillData() {
        ContactDB cdb = new ContactDB(this);
        cdb.open();
        contacts = cdb.getContacts();
        cdb.close();

        ListView contactList = (ListView) findViewById(R.id.contact_list);

        ContactItemAdapter adapter = new ContactItemAdapter(this, contacts);
        contactList.setAdapter(adapter);
    }

    public final AdapterView.OnItemClickListener contactMenuListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView contactList = (ListView) findViewById(R.id.contact_list);

            // There is no header view, so the clicked position indexes straight into the adapter's
            // contacts.
            ContactItem item = (ContactItem) contactList.getAdapter().getItem(position);

            String htmlHead = "<html><head><title>Clinic Portal</title>";

            htmlHead += "<style>"
                    + "body{font-size:16px;font-family:Arial;color:#000000;padding:10px;"
                    + "line-height:22px;} "
                    + "h3{padding-bottom:5px;margin-bottom:0px;color:#1462b5;} "
                    + ".imageHolder{display:block;width:290px;text-align:center;} "
                    + "img{max-width:290px;max-height:200px;} div{font-weight:bold;font-size:14px;}"
                    + "</style>";

            String htmlTail = "</body></html>";

            // getDir returns the app-private "contacts" directory and creates it if it does not
            // exist.
            File path = getDir("contacts", Context.MODE_PRIVATE);
            // The filter is built from the contact ID, so contact 12 uses "contact_mo_12".
            File[] files = path.listFiles(new NameFilter("contact_mo_" + item.getContactID()));

            Log.d(tag, "files: " + files.length);

            String imageContent = "";
            // Only the first matching file is shown; with no match, the page has no image block.
            if (files.length > 0) {
                imageContent = "<div class='imageHolder'><img src='file://" + files[0].getPath() + "' /></div>";
            }

            // The field values and getContent() are inserted into the markup as they are, so the
            // content is rendered as HTML. The trailing breaks add space below the text.
            String htmlContent =
                    htmlHead +
                            "<body>" +
                            imageContent +
                            "<h3>" + item.getName() + "</h3>" +
                            "<div>" + item.getTitle() + "</div>" +
                            "<div>" + item.getEmail() + "</div>" +
                            "<div>" + item.getPhone() + "</div>" +
                            "<p></p>" +
                            item.getContent() +
                            "<br><br><br><br><br>" +
                            htmlTail;


            Intent intent = new Intent(getApplicationContext(), WebContent.class);

            intent.putExtra("leftTitle", getResources().getString(R.string.call));
            // ACTION_DIAL with a "tel:" URI opens the dialer with the number filled in; the user
            // still has to place the call.
            intent.putExtra("leftAction", Intent.ACTION_DIAL);
            intent.putExtra("leftContent", "tel:" + item.getPhone());

            // The email action is a serializable wrapper around the SendEmail class rather than an
            // Intent, so it can travel as an extra.
            MySerializableIntent email = new MySerializableIntent(SendEmail.class);

            intent.putExtra("rightTitle", getResources().getString(R.string.email));
            intent.putExtra("rightAction", email);

            // The contact ID is sent as contentID, so the detail screen knows which contact it
            // shows.
            intent.putExtra("contentID", item.getContactID());
            intent.putExtra("accountID", myAccount.getID());
            intent.putExtra("htmlContent", htmlContent);


            startActivityForResult(intent, App.MAIN_MENU_CODE);
        }
    };
}
