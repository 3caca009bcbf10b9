/*
 * Pairs a key with an array of URL strings, with constructors, getters and setters.
 */
package com.velrelin.remotedetetion.bean;

public class UploadPictureJsonBean {
	private String key;
	private String[] qnUrls;

	public UploadPictureJsonBean() {
	}

	/**
	 * The array is stored as given, not copied.
	 */
	public UploadPictureJsonBean(String key, String[] qnUrls) {
		this.key = key;
		this.qnUrls = qnUrls;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String[] getQnUrls() {
		return qnUrls;
	}

	public void setQnUrls(String[] qnUrls) {
		this.qnUrls = qnUrls;
	}

}
