/*
 * Holds one category record as nine plain fields and exposes them to the ksoap2 serialization
 * layer through the KvmSerializable index contract. The serializer reads getPropertyCount, then
 * asks getPropertyInfo for the element name and type at each index and getProperty for its value;
 * when decoding, it hands each value back through setProperty. All three switch methods share one
 * index order, 0 for CategoryType through 8 for TimeLastMessage, so changing the order in one of
 * them without the others would put values into the wrong fields.
 */
package com.prirero.mj.protocolpedia.service;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Categories implements KvmSerializable {
	public String categoryType;
	public String categoryId;
	public String parentId;
	public String name;
	public String description;
	public int numberOfItems;
	public int numberOfPosts;
	public String idLastMessage;
	public int timeLastMessage;

	public Categories(String categoryType, String categoryId, String parentId, String name, String description, int numberOfItems, int numberOfPosts, String idLastMessage, int timeLastMessage) {
		super();
		this.categoryType = categoryType;
		this.categoryId = categoryId;
		this.parentId = parentId;
		this.name = name;
		this.description = description;
		this.numberOfItems = numberOfItems;
		this.numberOfPosts = numberOfPosts;
		this.idLastMessage = idLastMessage;
		this.timeLastMessage = timeLastMessage;
	}

	/**
	 * Leaves the strings null and the counts at zero until setProperty fills them one index at a
	 * time.
	 */
	public Categories() {
		super();
	}

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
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

	public int getNumberOfItems() {
		return numberOfItems;
	}

	public void setNumberOfItems(int numberOfItems) {
		this.numberOfItems = numberOfItems;
	}

	public int getNumberOfPosts() {
		return numberOfPosts;
	}

	public void setNumberOfPosts(int numberOfPosts) {
		this.numberOfPosts = numberOfPosts;
	}

	public String getIdLastMessage() {
		return idLastMessage;
	}

	public void setIdLastMessage(String idLastMessage) {
		this.idLastMessage = idLastMessage;
	}

	public int getTimeLastMessage() {
		return timeLastMessage;
	}

	public void setTimeLastMessage(int timeLastMessage) {
		this.timeLastMessage = timeLastMessage;
	}

	/**
	 * Returns the field at a wire index. The int fields come back boxed as Integer, and any index
	 * outside 0 to 8 yields null.
	 */
	public Object getProperty(int index) {
		Object result = null;
		switch (index) {
		case 0:
			result = categoryType;
			break;
		case 1:
			result = categoryId;
			break;
		case 2:
			result = parentId;
			break;
		case 3:
			result = name;
			break;
		case 4:
			result = description;
			break;
		case 5:
			result = numberOfItems;
			break;
		case 6:
			result = numberOfPosts;
			break;
		case 7:
			result = idLastMessage;
			break;
		case 8:
			result = timeLastMessage;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Equals the last index handled in the switches plus one: index 8 is the last, so 9.
	 */
	public int getPropertyCount() {
		return 9;
	}

	/**
	 * Fills the caller's PropertyInfo with the element name and type for an index. These names,
	 * not the Java field names, are what the serializer writes and matches. An index outside 0 to
	 * 8 leaves info unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CategoryType";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CategoryId";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ParentId";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Name";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Description";
			break;
		case 5:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "NumberOfItems";
			break;
		case 6:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "NumberOfPosts";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "IdLastMessage";
			break;
		case 8:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "TimeLastMessage";
			break;
		}
	}

	/**
	 * Converts each decoded value to text before storing it, so a null value throws
	 * NullPointerException at toString. An index outside 0 to 8 is ignored.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			categoryType = value.toString();
			break;
		case 1:
			categoryId = value.toString();
			break;
		case 2:
			parentId = value.toString();
			break;
		case 3:
			name = value.toString();
			break;
		case 4:
			description = value.toString();
			break;
		case 5:
			// Integer.parseInt on the text means a value such as "42" becomes 42 whatever object
			// the decoder supplied, while text such as "4.2" or "" throws NumberFormatException.
			numberOfItems = Integer.parseInt(value.toString());
			break;
		case 6:
			numberOfPosts = Integer.parseInt(value.toString());
			break;
		case 7:
			idLastMessage = value.toString();
			break;
		case 8:
			timeLastMessage = Integer.parseInt(value.toString());
			break;
		}
	}
}
