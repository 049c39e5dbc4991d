/*
 * Serializable billing and payment record with public fields. Every string starts empty except
 * amount, which starts as "0".
 */
package com.obnotia.PRACTICE_NAME.items;

import java.io.Serializable;

public class BillingItem implements Serializable {
  /**
   * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
   * class.
   */
  private static final long serialVersionUID = -414026484516599976L;
  public int billingID = 0;
  public String billingKey = "", firstName = "", lastName = "", address = "", zip = "", phone = "", email = "", cards = "", cardNumber = "",
      cardCode = "", cardExp = "", lastAmount = "", lastComments = "",paymentType = "";
  public String amount = "0", comments = "", quickNotes = "",planNotes="";
  public int pin = 0,numberOfPayments = 0;
  public String startDate = "", endDate = "";
  public String status = "";
  public String payments = "";
}
