/*
 * Data holder for a city name and its root value, as read from the city table.
 */
package com.zaaach.citypicker.model;

public class City {
	private String name;
	private String root;

	public void setName(String name) {
		this.name = name;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}
}
