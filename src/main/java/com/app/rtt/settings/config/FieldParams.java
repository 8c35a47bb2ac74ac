/*
 * Holds one configuration field's metadata: its type, default value, preference key, description,
 * length and value bounds, and title and summary lists. Every field starts with a non-null default
 * and is exposed through a getter and setter pair.
 */
package com.app.rtt.settings.config;

import java.util.ArrayList;

public class FieldParams {
	private String             fieldType    = "";
	private String             defaultValue = "";
	private String             prefName     = "";
	private String             description  = "";
	/**
	 * Length bounds start at -1 and value bounds, kept as strings, at an empty string until a
	 * setter assigns them.
	 */
	private int                minLength    = -1;
	private int                maxLength    = -1;
	private String             minValue     = "";
	private String             maxValue     = "";
	/**
	 * Both lists start empty. setTitle and setSummary store the caller's list itself, so later
	 * changes to that list show here, and a null argument makes the getter return null.
	 */
	private ArrayList<String> title        = new ArrayList<>();
	private ArrayList<String> summary      = new ArrayList<>();

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public String getFieldType() {
		return fieldType;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public int getMinLength() {
		return minLength;
	}

	public String getMinValue() {
		return minValue;
	}

	public String getPrefName() {
		return prefName;
	}

	public ArrayList<String> getSummary() {
		return summary;
	}

	public ArrayList<String> getTitle() {
		return title;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public void setPrefName(String prefName) {
		this.prefName = prefName;
	}

	public void setSummary(ArrayList<String> summary) {
		this.summary = summary;
	}

	public void setTitle(ArrayList<String> title) {
		this.title = title;
	}
}
