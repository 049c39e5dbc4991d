// Stands in for the device's phone: its contacts (the ContactsContract provider: the people added here
// are what the app reads for a picked contact, its phones and its emails) and its SMS service, so that
// SmsManager sends; Robolectric's ShadowSmsManager records each text sent.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ISms;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

public class Phone extends ContentProvider {
    private static final List<String[]> people = new ArrayList<String[]>();

    /** Gives the device its SMS service. */
    public static void sms() {
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public int getPreferredSmsSubscription() {
                return 1;
            }

            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
    }

    /** Adds a person to the contacts (phone or email may be null); returns the URI the contact picker hands back. */
    public static Uri contact(String name, String phone, String email) {
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new Phone());
        people.add(new String[] {name, phone, email});
        return Uri.parse("content://com.android.contacts/contacts/" + people.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        boolean contact = uri.getPathSegments().get(0).equals("contacts");
        int id = Integer.parseInt(contact ? uri.getLastPathSegment() : selection.replaceAll("\\D", ""));
        String[] p = people.get(id - 1);
        if (contact) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "has_phone_number", "display_name"});
            c.addRow(new Object[] {id, p[1] == null ? 0 : 1, p[0]});
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[] {"contact_id", "display_name", "data1", "data2"});
        String value = uri.getLastPathSegment().equals("phones") ? p[1] : p[2];
        if (value != null) c.addRow(new Object[] {id, p[0], value, 1});
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
