/*
 * Robolectric tests in which UpdateDB writes rows from JSON shaped like a sync reply and each
 * reader class reads them back. Every test also checks ordering by Priority, lookups by ID, or
 * rows that must be left out. The JSON uses unquoted keys and single quotes, which org.json's
 * parser accepts.
 */
package com.obnotia.PRACTICE_NAME;

import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.ContactDB;
import com.obnotia.PRACTICE_NAME.data.EmailDB;
import com.obnotia.PRACTICE_NAME.data.FeedbackDB;
import com.obnotia.PRACTICE_NAME.data.UpdateDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Rows that UpdateDB writes from a sync reply come back through each reader. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * A fresh UpdateDB is opened before each test.
     */
    private UpdateDB update;

    @Before
    public void open() {
        update = new UpdateDB(RuntimeEnvironment.getApplication());
        update.open();
    }

    @Test
    public void clientLocationsAndVersions() throws Exception {
        update.updateClient(new JSONObject("{ClientID:7,Name:'A',SupportEmail:'s',EmergencyEmail:'e',AppointmentEmail:'a',"
                + "EmergencyPhone:'1',EmergencySms:'2',CompanyName:'C',Address:'x',City:'y',State:'z',Zip:'9',Website:'w',"
                + "UpdateInterval:7,LogoExt:'.png',Hours:'h',SupportPhone:'3',DisplayName:'Dr A',PracticeTypeID:2,"
                + "HomeExt:'.png',QuickPayEnabled:1,PayPlanEnabled:0}"), true);
        update.updateLocations(new JSONArray("[{LocationID:4,Name:'B',Content:'',Address:'',City:'',State:'',Zip:'',ImageExt:'',"
                + "Priority:'2',AppointmentEmail:'',EmergencyEmail:'',SupportEmail:'b@x',SupportPhone:'',EmergencyPhone:'',SMS:'',Website:''},"
                + "{LocationID:3,Name:'A',Content:'',Address:'',City:'',State:'',Zip:'',ImageExt:'',Priority:'1',AppointmentEmail:'',"
                + "EmergencyEmail:'',SupportEmail:'a@x',SupportPhone:'',EmergencyPhone:'',SMS:'',Website:''}]"));
        update.updateVersions(new JSONObject("{special:'5',unknown:'1'}"));
        ClientDB db = new ClientDB(RuntimeEnvironment.getApplication());
        db.open();
        assertEquals("Dr A", db.getClient().getDisplayName());
        // One written client gives one selection entry.
        assertEquals(1, db.getClientSelection().size());
        // Locations are read in Priority order, so ID 3, with priority '1', comes first even
        // though it was written second.
        assertEquals(3, db.getLocations().get(0).getLocationID());
        assertEquals("b@x", db.getLocation(4).getSupportEmail());
        // Only the known version name is stored: "special" reads back as "5", and "unknown" gives
        // null.
        assertEquals("5", db.getVersion("special").getValue());
        assertNull(db.getVersion("unknown"));
        db.close();
    }

    @Test
    public void contactsByIdAndPriority() throws Exception {
        update.updateContacts(new JSONArray("[{ContactID:2,Name:'Bo',Title:'t',Phone:'1',Email:'bo@x',Content:'',ImageExt:'',Priority:'2'},"
                + "{ContactID:1,Name:'Al',Title:'t',Phone:'2',Email:'al@x',Content:'',ImageExt:'',Priority:'1'}]"));
        ContactDB db = new ContactDB(RuntimeEnvironment.getApplication());
        db.open();
        // Al has priority '1', so Al is first even though Al was written second.
        assertEquals("Al", db.getContacts().get(0).getName());
        assertEquals("bo@x", db.getContact(2).getEmail());
        // No Hours was sent, and the contact reads it back as "".
        assertEquals("", db.getContact(2).getHours());
        db.close();
    }

    @Test
    public void recommendEmailIsNotASubject() throws Exception {
        update.updateEmails(new JSONArray("[{EmailID:1,Value:'recommend',Subject:'Try us',Body:'<b>Hi</b>',Priority:'1'},"
                + "{EmailID:2,Value:'subject',Subject:'Billing',Body:'',Priority:'2'}]"));
        EmailDB db = new EmailDB(RuntimeEnvironment.getApplication());
        db.open();
        assertEquals("Try us", db.getRecommend().getSubject());
        // The recommend email is read through getRecommend and left out of the subjects, which
        // leaves only Billing.
        assertEquals(1, db.getSubjects().size());
        assertEquals("Billing", db.getSubjects().get(0).getSubject());
        db.close();
    }

    @Test
    public void feedbackInPriorityOrderEndsAfterTheLast() throws Exception {
        update.updateFeedback(new JSONArray("[{FeedbackID:9,Question:'Q2',Type:'open',Priority:'2',MenuID:'5'},"
                + "{FeedbackID:8,Question:'Q1',Type:'yesno',Priority:'1',MenuID:'5'},"
                + "{FeedbackID:7,Question:'Other',Type:'rating',Priority:'3',MenuID:'6'}]"), "feedback");
        FeedbackDB db = new FeedbackDB(RuntimeEnvironment.getApplication());
        db.open();
        // Only menu 5's two questions are returned, in priority order, so Q1 comes first.
        assertEquals(2, db.getFeedbackByMenuId(5).size());
        assertEquals("Q1", db.getFeedbackByMenuId(5).get(0).getQuestion());
        // After priority 1 comes Q2; after 3, the last priority, there is none, so the result is
        // null.
        assertEquals("Q2", db.getNextFeedback(1).getQuestion());
        assertNull(db.getNextFeedback(3));
        assertEquals("rating", db.getFeedbackById(7).getType());
        db.close();
    }
}
