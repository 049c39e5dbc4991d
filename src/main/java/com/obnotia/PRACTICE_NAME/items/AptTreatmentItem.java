/*
 * Treatment entry for an appointment that holds a list of AptTreatmentNote objects. The first
 * constructor starts with a new empty list. The second keeps the caller's list reference, so later
 * changes to that list appear here. getNotes returns that same list.
 */
package com.obnotia.PRACTICE_NAME.items;

import java.util.ArrayList;

public class AptTreatmentItem {
  private int accountID = 0;
  private int aptTreatmentID = 0;
  private int aptID = 0;
  private int aptTime = 0;
  private String name = "";
  public ArrayList<AptTreatmentNote> notes;

  public AptTreatmentItem(int aptTreatmentID, int aptID, int aptTime, String name, int accountID) {
    this.accountID = accountID;
    this.aptTreatmentID = aptTreatmentID;
    this.aptID = aptID;
    this.aptTime = aptTime;
    this.name = name;
    notes = new ArrayList<AptTreatmentNote>();
  }

  /**
   * Stores the passed list as it is; passing null leaves notes null, unlike the other constructor.
   */
  public AptTreatmentItem(int aptTreatmentID, int aptID, int aptTime, String name, ArrayList<AptTreatmentNote> notes, int accountID) {
    this.accountID = accountID;
    this.aptTreatmentID = aptTreatmentID;
    this.aptID = aptID;
    this.aptTime = aptTime;
    this.name = name;
    this.notes = notes;
  }

  public int getAccountID() {
    return accountID;
  }

  public int getAptTreatmentID() {
    return aptTreatmentID;
  }
  
  public int getAptID(){
    return aptID;
  }

  public int getAptTime() {
    return aptTime;
  }

  public String getName() {
    return name;
  }

  public ArrayList<AptTreatmentNote> getNotes() {
    return notes;
  }
}
