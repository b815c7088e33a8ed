/*
 * Plain data holder for one protocol entry: a title, a numeric id, a star count and a favourite
 * flag, each read and written through its own getter and setter with no checks on the values.
 */
package com.prirero.mj.protocolpedia.domain;

/**
 * @description Protocol related data lists
 * 
 */

public class Protocol {

	private String title;
	private int protocolId;
	private int stars;
	private boolean favouriteFlag = false;

	/**
	 * The no-argument form starts every field at a neutral value: an empty title, id 0, 0 stars
	 * and not a favourite.
	 */
	public Protocol() {
		this.title = "";
		this.protocolId = 0;
		this.stars = 0;
		this.favouriteFlag = false;
	}
	
	/**
	 * The protocol_id argument is stored in protocolId, and the other values are copied as given,
	 * nulls included.
	 */
	public Protocol(String title, int protocol_id, int stars, boolean favouriteFlag) {
		super();
		this.title = title;
		this.protocolId = protocol_id;
		this.stars = stars;
		this.favouriteFlag = favouriteFlag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getProtocolId() {
		return protocolId;
	}

	public void setProtocolId(int protocolId) {
		this.protocolId = protocolId;
	}

	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public boolean isFavouriteFlag() {
		return favouriteFlag;
	}

	public void setFavouriteFlag(boolean favouriteFlag) {
		this.favouriteFlag = favouriteFlag;
	}
}
