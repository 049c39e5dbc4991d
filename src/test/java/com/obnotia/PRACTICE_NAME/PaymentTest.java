/*
 * Tests walk the bill payment screens, covering one-time card payments, quick pay with a saved
 * card and PIN, payment plans, and the Braintree drop-in link, and check the result pages and the
 * parameters PracticeServer recorded. card() and billing() fill those screens in that order,
 * done() waits for a processing screen and takes the screen after it, and page() reads the HTML
 * loaded into the review or completion WebView. PracticeServer declines until setApprove(true) is
 * called, so each flow is submitted once and shows the declined page, then is submitted again from
 * the same review screen. sent() reads the Param object of the newest recorded payment.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.TextView;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.obnotia.PRACTICE_NAME.data.BillingDB;
import com.obnotia.PRACTICE_NAME.data.Database;
import com.obnotia.PRACTICE_NAME.items.BillingItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

import host.Host;
import practiceserver.PracticeServer;

import static com.obnotia.PRACTICE_NAME.App.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * VISA is a widely used test card number; the first test shows that the same digits with the
     * last changed to 2 are rejected.
     */
    static final String VISA = "4111111111111111", MAIL = "pat@lee.com";

    /** Taps Pay Your Bill; returns the screen BillPayStart routes to. */
    static Activity pay(MobileDentist home) throws Exception {
        App.menu(home, "payment");
        return Host.next();
    }

    static Activity card(Activity cc, String number) throws Exception {
        App.type(cc, R.id.inp_Credit_Card_Number, number);
        App.type(cc, R.id.inp_Exp_Date_Month, "12");
        // Month 12 and year 30 are sent as 12/30 for a one-time payment and as 30-12 when a card
        // is saved or a plan is set up.
        App.type(cc, R.id.inp_Exp_Date_Year, "30");
        App.type(cc, R.id.inp_Security_Code, "123");
        App.type(cc, R.id.inp_Last_Name, "Lee");
        return App.click(cc, R.id.btn_CC_Save);
    }

    static Activity billing(Activity billing) throws Exception {
        App.type(billing, R.id.inp_Address, "1 Elm St");
        App.type(billing, R.id.inp_Zip_Code, "62701");
        App.type(billing, R.id.inp_email, MAIL);
        App.type(billing, R.id.inp_Contact_Phone_Number, "5551234567");
        return App.click(billing, R.id.btn_Billing_Next);
    }

    /** Waits for a processing screen; returns the screen that follows it. */
    static Activity done(Activity processing) throws Exception {
        App.sync(processing);
        return Host.next();
    }

    /** Taps the left button (submit) and returns the text of the result screen. */
    static String submit(Activity screen) throws Exception {
        // The left button starts a processing screen; done waits for it, and page reads the
        // resulting HTML.
        return page(done(App.click(screen, R.id.btnLeft)));
    }

    static String page(Activity a) {
        // Review screens show their HTML in billPayReview and all other screens in
        // billPayComplete.
        WebView view = a.findViewById(a instanceof Review ? R.id.billPayReview : R.id.billPayComplete);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    static JSONObject sent() throws Exception {
        List<JSONObject> p = PracticeServer.payments();
        // Throws when no payment was recorded; otherwise the last entry's Param object holds the
        // fields the app sent.
        return p.get(p.size() - 1).getJSONObject("Param");
    }

    @Test
    public void oneTimePaymentIsDeclinedThenPaid() throws Exception {
        MobileDentist home = home();
        // Menu position 1 is the one-time payment, and its left button opens the amount screen.
        Activity howMuch = App.click(App.pick(pay(home), 1), R.id.btnLeft);
        App.type(howMuch, R.id.inp_how_Much, "125.50");
        Activity cc = App.click(howMuch, R.id.btn_How_Much);
        // A card number that fails validation is refused with an alert and no next screen.
        assertNull(card(cc, "4111111111111112"));
        assertEquals("Please enter a valid credit card number.", App.alert());
        Activity review = billing(card(cc, VISA));
        // The server is still declining, so this submit shows the not-processed page; the next
        // one, from the same review screen, succeeds after approval is turned on.
        assertTrue(submit(review).contains("Your payment has not been processed."));
        PracticeServer.setApprove(true);
        assertTrue(submit(review).contains("Transaction #: T"));
        JSONObject p = sent();
        // Amount keeps the typed 125.50, the expiry becomes month/year, and FirstName comes from
        // the account, since only the last name is typed on the card screen.
        assertEquals("125.50 12/30 123 single Pat", p.getString("Amount") + " " + p.getString("ExpDate") + " "
                + p.getString("CardCode") + " " + p.getString("PaymentType") + " " + p.getString("FirstName"));
        // On a German device the amount kept from that payment is taken as it was paid.
        Locale.setDefault(Locale.GERMANY);
        App.click(App.pick(pay(home), 1), R.id.btn_How_Much); // paid once, it opens at the amount
        Locale.setDefault(Locale.US);
        BillingDB db = new BillingDB(home);
        db.open();
        // The stored amount is still 125.50, with a point, after the screen was opened under the
        // German locale.
        assertEquals("125.50", db.getBilling().lastAmount);
        db.close();
        // A practice without quick pay or plans goes straight to the splash.
        new Database(home) {{ open(); db.execSQL("update client set quick_pay=0, pay_plan=0"); close(); }};
        // With both options off, pay() lands on the splash, whose left button opens the amount
        // screen directly.
        howMuch = App.click(pay(home), R.id.btnLeft);
        App.type(howMuch, R.id.inp_how_Much, "20");
        assertTrue(submit(billing(card(App.click(howMuch, R.id.btn_How_Much), VISA))).contains("Payment Successful"));
    }

    @Test
    public void quickPaySavesTheCardPaysWithItVerifiesAndResets() throws Exception {
        MobileDentist home = home();
        // Position 2 is quick pay: PIN 1234 is set, then the card and billing details are saved
        // with it.
        Activity pin = App.click(App.pick(pay(home), 2), R.id.btnLeft);
        App.type(pin, R.id.inp_pin, "1234");
        Activity review = billing(card(App.click(pin, R.id.btn_quick_pin_next), VISA));
        assertTrue(submit(review).contains("This transaction has been declined."));
        PracticeServer.setApprove(true);
        assertTrue(submit(review).contains("Card Saved!"));
        // Saving a card sends the expiry as year-month, 30-12, unlike the one-time payment's
        // 12/30.
        assertEquals("30-12", sent().getString("ExpDate"));
        pin = App.pick(pay(home), 2);
        App.type(pin, R.id.inp_pin, "4321");
        // A wrong PIN shows an alert and starts no screen.
        assertNull(App.click(pin, R.id.btn_quick_pin_next));
        assertEquals("You have entered the incorrect pin.", App.alert());
        App.type(pin, R.id.inp_pin, "1234");
        Activity howMuch = App.click(pin, R.id.btn_quick_pin_next);
        App.type(howMuch, R.id.inp_how_Much, "40");
        Activity note = App.click(howMuch, R.id.btn_How_Much);
        App.type(note, R.id.inp_Payment_Notes, "Adjustment visit copay");
        // With a saved card, the note screen's next button goes through a processing screen before
        // the review.
        review = done(App.click(note, R.id.btn_Billing_Next));
        assertTrue(submit(review).contains("Payment Successful"));
        JSONObject p = sent();
        // The saved card is sent masked down to its last four digits, and no security code is
        // sent.
        assertEquals("quickpay 40 XXXXXXXXXXXX1111 Adjustment visit copay", p.getString("PaymentType") + " " + p.getString("Amount")
                + " " + p.getString("CardNumber") + " " + p.getString("Comments"));
        assertFalse(p.has("CardCode"));
        // On a new install the PIN is verified against the saved card.
        BillingDB db = new BillingDB(home);
        db.open();
        BillingItem bill = db.getBilling();
        // With pin 0 and an empty billingKey stored, the PIN screen's reset button leads to the
        // verify screen, where the email and PIN are checked with the server.
        bill.pin = 0;
        bill.billingKey = "";
        db.saveBilling(bill);
        db.close();
        Activity verify = App.click(App.click(App.pick(pay(home), 2), R.id.btnLeft), R.id.btn_quick_pin_reset);
        App.type(verify, R.id.inpVerifyPinEmail, MAIL);
        App.type(verify, R.id.inpVerifyPin, "1234");
        assertTrue(page(done(App.click(verify, R.id.btnVerifyNext))).contains("Verification Successful"));
        // Reset on the PIN screen asks for confirmation; answering it starts a processing screen
        // whose result reports the card removed.
        App.pick(pay(home), 2).findViewById(R.id.btn_quick_pin_reset).performClick();
        App.alert();
        assertTrue(page(done(Host.next())).contains("Your payment information has been removed from our system."));
    }

    @Test
    public void planIsDeclinedThenSetUpViewedAndCanceled() throws Exception {
        MobileDentist home = home();
        // Position 3 is the payment plan, which also sits behind the PIN.
        Activity pin = App.click(App.pick(pay(home), 3), R.id.btnLeft);
        App.type(pin, R.id.inp_pin, "1234");
        Activity plan = App.click(pin, R.id.btn_quick_pin_next);
        // Both amounts are read as whole dollars, so the fields take digits only.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((TextView) plan.findViewById(R.id.inp_how_Much)).getInputType()
                | ((TextView) plan.findViewById(R.id.inp_custom_monthly)).getInputType());
        App.type(plan, R.id.inp_how_Much, "600");
        // A total of 600 at 100 a month gives Months 6 and Amount 100.0 in the request.
        App.click(plan, R.id.btn_amount_to_pay_100);
        Activity review = billing(card(App.click(plan, R.id.btn_how_much_plan_next), VISA));
        assertTrue(submit(review).contains("Your payment has not been processed."));
        // After the declined attempt, the payment menu still offers to set up a plan.
        assertTrue(Host.texts(pay(home)).contains("Setup Payment Plan"));
        PracticeServer.setApprove(true);
        assertTrue(submit(review).contains("Your payment plan has been processed."));
        JSONObject p = sent();
        assertEquals("6 100.0 30-12 planpay", p.getInt("Months") + " " + p.getString("Amount") + " "
                + p.getString("ExpDate") + " " + p.getString("PaymentType"));
        pin = App.pick(pay(home), 3);
        App.type(pin, R.id.inp_pin, "1234");
        // With a plan in place, the PIN leads through a processing screen to the plan's review;
        // after one of six payments, 5 remain.
        review = done(App.click(pin, R.id.btn_quick_pin_next));
        assertTrue(page(review).contains("Remaining Payments:</b> 5"));
        // The review's left button cancels the plan after a confirmation alert, and the menu then
        // offers setup again.
        review.findViewById(R.id.btnLeft).performClick();
        App.alert();
        assertTrue(page(done(Host.next())).contains("Payment Plan Canceled"));
        assertTrue(Host.texts(pay(home)).contains("Setup Payment Plan"));
    }

    /** Taps Next on the Braintree screen, hands the drop-in's answer back and returns the result text. */
    static String dropIn(Activity pay) throws Exception {
        TextView result = pay.findViewById(R.id.tv_payment_result);
        // The result view is emptied first so that the wait below sees only the text from this
        // attempt.
        result.setText("");
        // Next starts the drop-in screen; finishing it back to the pay screen delivers the
        // drop-in's result, and the outcome text is set later.
        Host.finish(App.click(pay, R.id.btn_next), pay);
        assertTrue(Host.await(() -> result.getText().length() > 0, 10000));
        return result.getText().toString();
    }

    @Test
    public void braintreeLinkPostsTheDropInNonce() throws Exception {
        // With no nonce set, the drop-in hands back nothing to pay with, so the first attempt
        // fails.
        BraintreePaymentActivity.setNonce(null);
        // The client token is cleared so the wait below proves that opening the link screen
        // fetched a new one.
        ObnoTiaApplication.braintree_clientToken = "";
        Activity pay = App.menu(home(), "links");
        assertTrue(Host.await(() -> !ObnoTiaApplication.braintree_clientToken.isEmpty(), 10000));
        // An empty amount is refused with an alert and no screen.
        assertNull(App.click(pay, R.id.btn_next));
        assertEquals("Please enter an amount greater than zero.", App.alert());
        App.type(pay, R.id.inp_how_Much, "45");
        App.type(pay, R.id.et_description, "Cleaning");
        String fail = "Payment was not successful.\nPlease try again.";
        assertEquals(fail, dropIn(pay));
        BraintreePaymentActivity.setNonce("nonce-1");
        assertEquals(fail, dropIn(pay));
        PracticeServer.setApprove(true);
        assertEquals("Payment was successful!\nThank you.", dropIn(pay));
        JSONObject p = sent();
        // The amount is sent with two decimals, so 45 becomes 45.00, together with the nonce, the
        // description and the client id.
        assertEquals("nonce-1 45.00 Cleaning 1", p.getString("payment_method_nonce") + " " + p.getString("amount")
                + " " + p.getString("description") + " " + p.getString("client_id"));
    }
}
