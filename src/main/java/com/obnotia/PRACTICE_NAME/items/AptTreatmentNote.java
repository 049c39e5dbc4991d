/*
 * Named note text linked to its treatment through aptTreatmentID. Its values are set once by the
 * constructor and read through getters; it has no setters.
 */
package com.obnotia.PRACTICE_NAME.items;

public class AptTreatmentNote {
  private int aptTreatmentNoteID = 0;
  private int aptTreatmentID = 0;
  private String name = "";
  private String content = "";

  public AptTreatmentNote(int aptTreatmentNoteID, int aptTreatmentID, String name, String content) {
    this.aptTreatmentNoteID = aptTreatmentNoteID;
    this.aptTreatmentID = aptTreatmentID;
    this.name = name;
    this.content = content;
  }

  public int getAptTreatmentNoteID() {
    return aptTreatmentNoteID;
  }

  public int getAptTreatmentID() {
    return aptTreatmentID;
  }

  public String getName() {
    return name;
  }

  public String getContent() {
    return content;
  }
}
