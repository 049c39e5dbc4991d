package com.obnotia.PRACTICE_NAME.items;

import java.util.ArrayList;

/**
 * One question of the Invisalign evaluator. select is the most options the user may pick.
 */
public class InvisalignQuestionItem {

	// class properties
	private String question = "";
	private int select = 0;
	private ArrayList<InvisalignOptionItem> options = new ArrayList<InvisalignOptionItem>();

	// getters & setters
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public int getSelect() {
		return select;
	}
	public void setSelect(int select) {
		this.select = select;
	}
	public ArrayList<InvisalignOptionItem> getOptions() {
		return options;
	}
	public void setOptions(ArrayList<InvisalignOptionItem> options) {
		this.options = options;
	}
}
