/*
 * Appointment record whose private fields are set only by the constructor and read through
 * getters, so changing it means building a new instance.
 */
package com.obnotia.PRACTICE_NAME.items;

public class AptItem {
  private int accountID,aptTime,aptTreatmentID,aptID;
  private String notes,treatmentName;
  
  /**
   * accountID is declared first but comes last in the arguments, so callers must follow this
   * parameter order.
   */
  public AptItem(int aptID, int aptTime, String notes, String treatmentName, int aptTreatmentID,int accountID){
    this.accountID = accountID;
    this.aptID = aptID;
    this.aptTime = aptTime;
    this.notes = notes;
    this.treatmentName = treatmentName;
    this.aptTreatmentID = aptTreatmentID;
  }
  
  public int getAccountID(){
    return accountID;
  }
  
  public int getAptID(){
    return aptID;
  }
  
  public int getAptTime(){
    return aptTime;
  }
  
  public String getNotes(){
    return notes;
  }
  
  public String getTreatmentName(){
    return treatmentName;
  }
  
  public int getAptTreatmentID(){
    return aptTreatmentID;
  }
}
