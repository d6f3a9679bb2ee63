package com.prinorix.common.request;

import java.io.Serializable;

/**
 * The answer of a code query: the submission the server made for the code, its product, and how it
 * links to an earlier submission.
 */
public final class SubmitInfo implements Serializable {

	private String submitId;
	private String submitType;
	private String category;
	private String productName;
	private String areaFlag;
	private String beyondAreas;
	private String initialState;
	private String state;
	private String linkedId;
	private String linkedCategory;
	private String relationType;

	public final String getSubmitId() {
		return this.submitId;
	}

	public final void setSubmitId(String submitId) {
		this.submitId = submitId;
	}

	public final String getSubmitType() {
		return this.submitType;
	}

	public final void setSubmitType(String submitType) {
		this.submitType = submitType;
	}

	public final String getCategory() {
		return this.category;
	}

	public final void setCategory(String category) {
		this.category = category;
	}

	public final String getProductName() {
		return this.productName;
	}

	public final void setProductName(String productName) {
		this.productName = productName;
	}

	public final String getAreaFlag() {
		return this.areaFlag;
	}

	public final void setAreaFlag(String areaFlag) {
		this.areaFlag = areaFlag;
	}

	public final String getBeyondAreas() {
		return this.beyondAreas;
	}

	public final void setBeyondAreas(String beyondAreas) {
		this.beyondAreas = beyondAreas;
	}

	public final String getInitialState() {
		return this.initialState;
	}

	public final void setInitialState(String initialState) {
		this.initialState = initialState;
	}

	public final String getState() {
		return this.state;
	}

	public final void setState(String state) {
		this.state = state;
	}

	public final String getLinkedId() {
		return this.linkedId;
	}

	public final void setLinkedId(String linkedId) {
		this.linkedId = linkedId;
	}

	public final String getLinkedCategory() {
		return this.linkedCategory;
	}

	public final void setLinkedCategory(String linkedCategory) {
		this.linkedCategory = linkedCategory;
	}

	public final String getRelationType() {
		return this.relationType;
	}

	public final void setRelationType(String relationType) {
		this.relationType = relationType;
	}

}
