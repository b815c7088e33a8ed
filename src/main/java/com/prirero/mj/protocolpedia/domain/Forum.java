/*
 * Mutable holder for one sub-forum row: the id and type of its category, a name, a description and
 * an item count. All are Strings stored as given, so the count arrives as text, for example "1",
 * and is shown without parsing.
 */
package com.prirero.mj.protocolpedia.domain;

/**
 * @description A sub-forum of a forum category
 * 
 */

public class Forum {

	private String categoryId;
	private String categoryType;
	private String name;
	private String description;
	private String numberOfItems;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNumberOfItems() {
		return numberOfItems;
	}

	public void setNumberOfItems(String numberOfItems) {
		this.numberOfItems = numberOfItems;
	}
}
