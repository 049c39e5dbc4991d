package com.obnotia.PRACTICE_NAME.items;

/**
 * One answer option. image is a URL or "" for none; weight adds to the score when selected.
 */
public class InvisalignOptionItem {

	// class properties
	private String text = "";
	private String image = "";
	private int weight = 0;
	private boolean userSelected = false;

	// getters & setters
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public boolean getUserSelected() {
		return userSelected;
	}
	public void setUserSelected(boolean userSelected) {
		this.userSelected = userSelected;
	}
}
