/*
 * Mutable holder for one video entry: an int video id, a title, a description and the YouTube id
 * used to play it. All values are stored unchecked as set.
 */
package com.prirero.mj.protocolpedia.domain;

/**
 * @description A video of a video category, watched on YouTube
 * 
 */

public class Video {

	private int videoId;
	private String title;
	private String description;
	private String youtubeId;

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getYoutubeId() {
		return youtubeId;
	}

	public void setYoutubeId(String youtubeId) {
		this.youtubeId = youtubeId;
	}
}
