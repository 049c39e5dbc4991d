/*
 * A treatment, identified by ID and name, with its list of notes.
 */
package com.obnotia.PRACTICE_NAME.items;

import java.util.ArrayList;

public class TreatmentItem {

	// class properties
	private int treatmentID = 0;
	private String name = "";
	/**
	 * Public, and returned directly by getNotes, so callers can change the list in place.
	 */
	public ArrayList<TreatmentNote> notes;
	
	
	// constructor
	public TreatmentItem(int treatmentID, String name) {
		this.treatmentID = treatmentID;
		this.name = name;
		notes = new ArrayList<TreatmentNote>();
	}
	/**
	 * Stores the given list reference without copying it; a null argument leaves notes null.
	 */
	public TreatmentItem(int treatmentID, String name, ArrayList<TreatmentNote> notes) {
		this.treatmentID = treatmentID;
		this.name = name;
		this.notes = notes;
	}
	
	// getters
	public int getTreatmentID() {
		return treatmentID;
	}
	public String getName() {
		return name;
	}
	public ArrayList<TreatmentNote> getNotes() {
		return notes;
	}
	
	
}
