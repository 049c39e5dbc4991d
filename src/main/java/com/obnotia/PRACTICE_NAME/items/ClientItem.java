/*
 * Holds a client's contact, address, website, display and feature settings in public fields, with
 * type codes 1 to 7 available for typeID. The four constructors fill larger and larger sets of
 * fields. Any field a constructor leaves out keeps its initial value, which is "" for strings and
 * 0 for ints. Getters cover every field except quickPay and payPlan, which can only be reached as
 * public fields.
 */
package com.obnotia.PRACTICE_NAME.items;

public class ClientItem {
  /**
   * Codes for typeID. Only the 20- and 22-argument constructors set typeID; the others leave it 0,
   * which matches none of these codes.
   */
  public static final int CLIENT_TYPE_GENERAL = 1;
  public static final int CLIENT_TYPE_ORTHO = 2;
  public static final int CLIENT_TYPE_PEDO = 3;
  public static final int CLIENT_TYPE_ORAL_SURGEON = 4;
  public static final int CLIENT_TYPE_PERIODONTIC = 5;
  public static final int CLIENT_TYPE_HALLOWEEN = 6;
  public static final int CLIENT_TYPE_MED_SPA = 7;
  public int clientID = 0;
  public String name = "";
  public String supportEmail = "";
  public String emergencyEmail = "";
  public String aptEmail = "";
  public String emergencyPhone = "";
  public String emergencySms = "";
  public String companyName = "";
  public String address = "";
  public String city = "";
  public String state = "";
  public String zip = "";
  public String website = "";
  public int updateInterval = 0;
  public String fileExt = "";
  public String hours = "";
  public String supportPhone = "";
  public String displayName = "";
  public String homeExt = "";
  public int typeID = 0;
  /**
   * quickPay and payPlan are set only by the 22-argument constructor and stay 0 otherwise.
   */
  public int quickPay = 0;
  public int payPlan = 0;

  /**
   * Sets only clientID; every other field keeps its initial value.
   */
  public ClientItem(int id) {
    this.clientID = id;
  }

  /**
   * Sets the id, name, address parts and fileExt. The contact, website, interval, display and type
   * fields stay at their initial values.
   */
  public ClientItem(int id, String name, String address, String city, String state, String zip, String fileExt) {
    this.clientID = id;
    this.name = name;
    this.address = address;
    this.city = city;
    this.zip = zip;
    this.state = state;
    this.fileExt = fileExt;
  }

  /**
   * Sets every field except quickPay and payPlan, which stay 0.
   */
  public ClientItem(int clientID, String name, String supportEmail, String emergencyEmail, String aptEmail, String emergencyPhone,
      String emergencySms, String companyName, String address, String city, String state, String zip, String website, int updateInterval,
      String fileExt, String hours, String supportPhone, String displayName, String homeExt, int typeID) {
    this.clientID = clientID;
    this.name = name;
    this.supportEmail = supportEmail;
    this.emergencyEmail = emergencyEmail;
    this.aptEmail = aptEmail;
    this.emergencyPhone = emergencyPhone;
    this.emergencySms = emergencySms;
    this.companyName = companyName;
    this.address = address;
    this.city = city;
    this.state = state;
    this.zip = zip;
    this.website = website;
    this.updateInterval = updateInterval;
    this.fileExt = fileExt;
    this.hours = hours;
    this.supportPhone = supportPhone;
    this.displayName = displayName;
    this.homeExt = homeExt;
    this.typeID = typeID;
  }
  
  /**
   * The only constructor that sets all 22 fields: the 20 from the previous constructor plus
   * quickPay and payPlan.
   */
  public ClientItem(int clientID, String name, String supportEmail, String emergencyEmail, String aptEmail, String emergencyPhone,
      String emergencySms, String companyName, String address, String city, String state, String zip, String website, int updateInterval,
      String fileExt, String hours, String supportPhone, String displayName, String homeExt, int typeID,int quickPay,int payPlan) {
    this.clientID = clientID;
    this.name = name;
    this.supportEmail = supportEmail;
    this.emergencyEmail = emergencyEmail;
    this.aptEmail = aptEmail;
    this.emergencyPhone = emergencyPhone;
    this.emergencySms = emergencySms;
    this.companyName = companyName;
    this.address = address;
    this.city = city;
    this.state = state;
    this.zip = zip;
    this.website = website;
    this.updateInterval = updateInterval;
    this.fileExt = fileExt;
    this.hours = hours;
    this.supportPhone = supportPhone;
    this.displayName = displayName;
    this.homeExt = homeExt;
    this.typeID = typeID;
    this.quickPay = quickPay;
    this.payPlan = payPlan;
  }

  public int getClientID() {
    return clientID;
  }

  public String getName() {
    return name;
  }

  public String getSupportEmail() {
    return supportEmail;
  }

  public String getEmergencyEmail() {
    return emergencyEmail;
  }

  /**
   * Returns the aptEmail field under a longer name.
   */
  public String getAppointmentEmail() {
    return aptEmail;
  }

  public String getEmergencyPhone() {
    return emergencyPhone;
  }

  public String getEmergencySms() {
    return emergencySms;
  }

  public String getCompanyName() {
    return companyName;
  }

  public String getAddress() {
    return address;
  }

  public String getCity() {
    return city;
  }

  public String getState() {
    return state;
  }

  public String getZip() {
    return zip;
  }

  public String getWebsite() {
    return website;
  }

  public int getUpdateInterval() {
    return updateInterval;
  }

  public String getFileExt() {
    return fileExt;
  }

  public String getHours() {
    return hours;
  }

  public String getSupportPhone() {
    return supportPhone;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getHomeExt() {
    return homeExt;
  }

  public int getTypeID() {
    return typeID;
  }
}
