/*
 * Serializable ordered list of Class objects; add returns this so calls can be chained, and
 * getList returns the internal list itself.
 */
package com.obnotia.PRACTICE_NAME.items;

import java.io.Serializable;
import java.util.ArrayList;

public class ChoiceList implements Serializable {
  private ArrayList<Class> classes;

  public ChoiceList() {
    classes = new ArrayList<Class>();
  }

  public ChoiceList add(Class activity) {
    classes.add(activity);
    return this;
  }

  public ArrayList<Class> getList() {
    return classes;
  }
}
