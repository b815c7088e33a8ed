/*
 * Mutable holder for one post of a thread: subject, message, author, date and hit count. All five
 * are Strings stored exactly as set, so the date and the hit count are never parsed or validated
 * here, and unset values stay null.
 */
package com.prirero.mj.protocolpedia.domain;

/**
 * @description One post of a discussion thread
 * 
 */

public class DiscussionElement {

	private String subject;
	private String message;
	private String submittedBy;
	private String submittedDate;
	private String numberOfHits;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSubmittedBy() {
		return submittedBy;
	}

	public void setSubmittedBy(String submittedBy) {
		this.submittedBy = submittedBy;
	}

	public String getSubmittedDate() {
		return submittedDate;
	}

	public void setSubmittedDate(String submittedDate) {
		this.submittedDate = submittedDate;
	}

	public String getNumberOfHits() {
		return numberOfHits;
	}

	public void setNumberOfHits(String numberOfHits) {
		this.numberOfHits = numberOfHits;
	}
}
