/*
 * One account's identity, contact, agreement, location, device-token and push settings, held in
 * public mutable fields. The constructor fills these fields in one call.
 */
package com.obnotia.PRACTICE_NAME.items;

public class AccountItem {
  public int accountID = 0;
  public String name, key, email, phone, firstName, lastName, deviceToken;
  public boolean agreement, locationSelected;
  public int ageType,locationID,externalID;
  /**
   * allowGPS is not set by the constructor, so it stays 0 until it is assigned directly.
   */
  public int allowGPS,pushQuickfill,pushSpecials;

  /**
   * The argument order differs from the field order: key comes after phone, and ls and aT fill
   * locationSelected and ageType.
   */
  public AccountItem(int id, String name, String email, String phone, String key, boolean agreement,boolean ls,int aT,int locationID,
      String firstName, String lastName,String deviceToken,int externalID,int pushQuickfill,int pushSpecials) {
    this.accountID = id;
    this.name = name;
    this.email = email;
    this.phone = phone;
    this.key = key;
    this.agreement = agreement;
    this.locationSelected = ls;
    this.ageType = aT;
    this.locationID = locationID;
    this.firstName = firstName;
    this.lastName = lastName;
    this.deviceToken = deviceToken;
    this.externalID = externalID;
    this.pushQuickfill = pushQuickfill;
    this.pushSpecials = pushSpecials;
  }
  
  public int getID(){
    return accountID;
  }
  
  public int getLocationID(){
    return locationID;
  }
  
  public String getName(){
    return name;
  }
  
  /**
   * Joins the two names with a single space; a null part is printed as "null", so "Sam" with a
   * null last name gives "Sam null".
   */
  public String getFullName(){
    return firstName + " " + lastName;
  }
  
  public String getEmail(){
    return email;
  }
  
  public String getPhone(){
    return phone;
  }
  
  public String getKey(){
    return key;
  }
  
  public boolean getAgreement(){
    return agreement;
  }
  
  public boolean getLocationSelected(){
    return locationSelected;
  }
  
  public int getAgeType(){
    return ageType;
  }
  
  public String getFirstName(){
    return firstName;
  }
  
  public String getLastName(){
    return lastName;
  }
  
  public String getDeviceToken(){
    return deviceToken;
  }
  
  public int getExternalID(){
    return externalID;
  }
  
  public int getPushQuickfill(){
    return pushQuickfill;
  }
  
  public int getPushSpecials(){
    return pushSpecials;
  }
}
