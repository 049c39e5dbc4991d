/*
 * Reminder option for an appointment with a name, a numeric value and a dim string. Its selection
 * flag starts false and is switched by select and unselect.
 */
package com.obnotia.PRACTICE_NAME.items;

public class AptReminderItem {
  private int aptReminderID,aptID;
  private String name = "";
  /**
   * The 2 and "" initial values never survive, because the only constructor overwrites value, name
   * and dim.
   */
  private int value = 2;
  private String dim = "";
  private boolean selected = false;
  
  public AptReminderItem(int aptReminderID,int aptID, String name,int value,String dim){
    this.aptReminderID = aptReminderID;
    this.aptID = aptID;
    this.name = name;
    this.value = value;
    this.dim = dim; 
  }

  public int getAptReminderID() {
    return aptReminderID;
  }

  public int getAptID() {
    return aptID;
  }

  public String getName() {
    return name;
  }

  public int getValue() {
    return value;
  }

  public String getDim() {
    return dim;
  }

  public void select() {
    selected = true;
  }
  
  public void unselect(){
    selected = false;
  }
  
  public boolean isSelected() {
    return selected;
  }
}
