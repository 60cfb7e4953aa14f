/*
 * A value object for a sticker bar. The constructor fixes its three strings and the getters only
 * read them, so an instance never changes after it is created.
 */
package com.zendania.uicompoent.component;

/**
 * A downloaded sticker bar: its id in the sticker shop, its name and the folder it was unpacked to.
 */
public class ExpressionBar {

	private String id;
	private String name;
	private String path;

	public ExpressionBar(String id, String name, String path) {
		this.id = id;
		this.name = name;
		this.path = path;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
