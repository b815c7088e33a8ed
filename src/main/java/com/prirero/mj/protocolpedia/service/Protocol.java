package com.prirero.mj.protocolpedia.service;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Protocol implements KvmSerializable {
	public String protocolId;
	public String title;
	public String text;
	public String credit;
	public String stars;
	public int numReviews;

	public Protocol() {
		super();
	}

	public Protocol(String protocolId, String title, String text, String credit, String stars, int numReviews) {
		super();
		this.protocolId = protocolId;
		this.title = title;
		this.text = text;
		this.credit = credit;
		this.stars = stars;
		this.numReviews = numReviews;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getStars() {
		return stars;
	}

	public void setStars(String stars) {
		this.stars = stars;
	}

	public int getNumReviews() {
		return numReviews;
	}

	public void setNumReviews(int numReviews) {
		this.numReviews = numReviews;
	}

	public void setProtocolId(String protocolId) {
		this.protocolId = protocolId;
	}

	public String getProtocolId() {
		return protocolId;
	}

	/**
	 * Returns the field at an index, with numReviews boxed as Integer. Any index outside 0 to 5
	 * yields null.
	 */
	public Object getProperty(int index) {
		Object result = null;
		switch (index) {
		case 0:
			result = protocolId;
			break;
		case 1:
			result = title;
			break;
		case 2:
			result = text;
			break;
		case 3:
			result = credit;
			break;
		case 4:
			result = stars;
			break;
		case 5:
			result = numReviews;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * One more than the last index, 5, handled by the switches.
	 */
	public int getPropertyCount() {
		return 6;
	}

	@SuppressWarnings("unchecked")
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			// Index 0 holds protocolId under this element name, so this string, not the field
			// name, decides the XML element.
			info.name = "PropertyId";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Title";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Text";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Credit";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Stars";
			break;
		case 5:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "NumberOfReviews";
			break;
		}
	}

	/**
	 * Stores decoded values as text. A null value throws NullPointerException at toString, and a
	 * non-numeric review count throws NumberFormatException from Integer.parseInt.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			protocolId = value.toString();
			break;
		case 1:
			title = value.toString();
			break;
		case 2:
			text = value.toString();
			break;
		case 3:
			credit = value.toString();
			break;
		case 4:
			stars = value.toString();
			break;
		case 5:
			numReviews = Integer.parseInt(value.toString());
			break;
		}
	}
}
