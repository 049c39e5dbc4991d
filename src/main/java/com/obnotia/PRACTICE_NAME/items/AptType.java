/*
 * Appointment type described by value, name, service and content strings, all supplied to the
 * constructor.
 */
package com.obnotia.PRACTICE_NAME.items;

public class AptType {
  private String value = "";
  private String name = "";
  private String service = "";
  /**
   * icon and iconSmall are never assigned, so their getters always return the empty string.
   */
  private String icon = "";
  private String iconSmall = "";
  private String content = "";

  public AptType(String value, String name, String service, String content) {
    this.value = value;
    this.name = name;
    this.service = service;
    this.content = content;
  }
  
  public String getValue() {
    return value;
  }

  public String getName() {
    return name;
  }

  public String getService() {
    return service;
  }

  public String getIcon() {
    return icon;
  }

  public String getIconSmall() {
    return iconSmall;
  }
  
  public String getContent(){
    return content;
  }
}
