/*
 * Mutable holder for one entry of a category list: a name, a number kept as text, a category type
 * string, an image id and a prevCatId value. Each has a getter and a setter that store values as
 * given, with no checks or defaults, so the strings start null and the ints start at 0.
 */
package com.prirero.mj.protocolpedia.domain;

/**
 * @description A protocol, video or forum category shown in a category list
 * 
 */

public class Category {

	private String name;
	private String number;
	private String categoryType;
	private int imageId;
	private int prevCatId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public int getPrevCatId() {
		return prevCatId;
	}

	public void setPreCatId(int prevCatId) {
		this.prevCatId = prevCatId;
	}
}
