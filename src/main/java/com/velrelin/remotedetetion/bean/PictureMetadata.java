/*
 * Serializable description of one picture slot: its group and key, display text, least and most
 * limits, sample, requirement, mask, and a thumbnail byte array. It also tracks whether the slot
 * is filled and which picture fills it. Every field, including the arrays, goes through Java
 * serialization.
 */
package com.velrelin.remotedetetion.bean;

import java.io.Serializable;

public class PictureMetadata implements Serializable {
	/**
	 * The getter and setter hand over this same array, not a copy, so a caller's changes show up
	 * here.
	 */
	private String[] picture_groups;

	private String group;

	private String key;
	private String display;
	/**
	 * least and most are kept as strings; any numeric meaning is left to the code that reads them.
	 */
	private String least;
	private String most;
	private String sample;
	/**
	 * Raw thumbnail bytes, serialized along with the rest of the object.
	 */
	private byte[] bytes_thum;
	private String todo;
	public String[] getPicture_groups() {
		return picture_groups;
	}

	public void setPicture_groups(String[] picture_groups) {
		this.picture_groups = picture_groups;
	}
	private String mask;
	private String require;
	private boolean isFill;
	/**
	 * Defaults to 0 and isFill to false until set.
	 */
	private int fillPicId;

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getRequire() {
		return require;
	}

	public void setRequire(String require) {
		this.require = require;
	}

	public boolean isFill() {
		return isFill;
	}

	public void setFill(boolean fill) {
		isFill = fill;
	}

	public int getFillPicId() {
		return fillPicId;
	}

	public void setFillPicId(int fillPicId) {
		this.fillPicId = fillPicId;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getLeast() {
		return least;
	}

	public void setLeast(String least) {
		this.least = least;
	}

	public String getMost() {
		return most;
	}

	public void setMost(String most) {
		this.most = most;
	}

	public String getSample() {
		return sample;
	}

	public void setSample(String sample) {
		this.sample = sample;
	}

	public byte[] getBytes_thum() {
		return bytes_thum;
	}

	public void setBytes_thum(byte[] bytes_thum) {
		this.bytes_thum = bytes_thum;
	}

	public String getTodo() {
		return todo;
	}

	public void setTodo(String todo) {
		this.todo = todo;
	}

}
