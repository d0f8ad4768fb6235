/*
 * Describes one tone box with twelve String properties, each behind a plain getter and setter that
 * neither checks nor converts values. It is Serializable through BaseModel, so Java serialization
 * can write a whole instance. Every field stays null until its setter runs.
 */
package com.nortevo.ufonerbt.restclient;

/**
 * Model class for a single album (tone box).
 * 
 */
public class AlbumsModel extends BaseModel{
	/**
	 * Counts such as downloadTimes and setTimes are kept as text. A caller that compares or sums
	 * them must parse them first and handle null or non-numeric values.
	 */
	private String downloadTimes;
	private String languageID;
	private String ownerID;
	private String ownerType;
	private String setTimes;
	private String spCode;
	private String spName;
	private String toneBoxCode;
	private String toneBoxDescription;
	private String toneBoxID;
	private String toneBoxName;
	/**
	 * With no serialVersionUID declared, adding or renaming a field such as this one changes the
	 * computed serial form. Bytes written by the older class then cannot be read back.
	 */
	private String personId;
	
	public String getDownloadTimes() {
		return downloadTimes;
	}
	public void setDownloadTimes(String downloadTimes) {
		this.downloadTimes = downloadTimes;
	}
	public String getLanguageID() {
		return languageID;
	}
	public void setLanguageID(String languageID) {
		this.languageID = languageID;
	}
	public String getOwnerID() {
		return ownerID;
	}
	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}
	public String getOwnerType() {
		return ownerType;
	}
	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}
	public String getSetTimes() {
		return setTimes;
	}
	public void setSetTimes(String setTimes) {
		this.setTimes = setTimes;
	}
	public String getSpCode() {
		return spCode;
	}
	public void setSpCode(String spCode) {
		this.spCode = spCode;
	}
	public String getSpName() {
		return spName;
	}
	public void setSpName(String spName) {
		this.spName = spName;
	}
	public String getToneBoxCode() {
		return toneBoxCode;
	}
	public void setToneBoxCode(String toneBoxCode) {
		this.toneBoxCode = toneBoxCode;
	}
	public String getToneBoxDescription() {
		return toneBoxDescription;
	}
	public void setToneBoxDescription(String toneBoxDescription) {
		this.toneBoxDescription = toneBoxDescription;
	}
	public String getToneBoxID() {
		return toneBoxID;
	}
	public void setToneBoxID(String toneBoxID) {
		this.toneBoxID = toneBoxID;
	}
	public String getToneBoxName() {
		return toneBoxName;
	}
	public void setToneBoxName(String toneBoxName) {
		this.toneBoxName = toneBoxName;
	}
	public String getPersonId() {
		return personId;
	}
	public void setPersonId(String personId) {
		this.personId = personId;
	}
	
	
	
}
