/*
 * Holds one attachment option as two strings, a display label and a drawable name. The constructor
 * sets them once, and afterwards they are only read.
 */
package com.zendania.uicompoent.component;

/**
 * An attachment choice: its label and the name of its drawable.
 */
public class Attachment {
	private String name;
	private String picName;

	public Attachment(String name, String picName) {
		this.name = name;
		this.picName = picName;
	}

	public String getName() {
		return name;
	}

	/**
	 * A drawable resource name, resolved with ResourceUtil.getDrawableId.
	 */
	public String getPicName() {
		return picName;
	}
}
