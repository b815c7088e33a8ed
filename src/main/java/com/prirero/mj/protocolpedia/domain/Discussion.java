/*
 * Mutable holder that pairs a thread id, kept as a String, with its subject; both start null and
 * are stored unchecked.
 */
package com.prirero.mj.protocolpedia.domain;

/**
 * @description A discussion (thread) of a sub-forum
 * 
 */

public class Discussion {

	private String threadId;
	private String subject;

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
