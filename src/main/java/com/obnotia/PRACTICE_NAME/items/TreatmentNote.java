/*
 * Read-only note belonging to a treatment, linked by treatmentID, with its own ID, a note-type ID,
 * a name and content. All values are set by the constructor.
 */
package com.obnotia.PRACTICE_NAME.items;

public class TreatmentNote {

	// class properties
	private int noteID = 0;
	private int treatmentID = 0;
	private int noteTypeID = 0;
	private String name = "";
	private String content = "";
	
	// constructor
	public TreatmentNote(int noteID, int treatmentID, int noteTypeID, String name, String content) {
		this.noteID = noteID;
		this.treatmentID = treatmentID;
		this.noteTypeID = noteTypeID;
		this.name = name;
		this.content = content;
	}
	
	// getters
	public int getNoteID() {
		return noteID;
	}
	public int getTreatmentID() {
		return treatmentID;
	}
	public int getNoteTypeID() {
		return noteTypeID;
	}
	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
	
	
}
