package com.prinorix.common.request;

import java.io.Serializable;

public final class StringHolder implements Serializable {

	private String firstValue;
	private String secondValue;
	private String thirdValue;
	private String fourthValue;
	private String fifthValue;
	
	public final String getFirstValue() {
		return this.firstValue;
	}

	public final void setFirstValue(String firstValue) {
		this.firstValue = firstValue;
	}

	public final String getSecondValue() {
		return this.secondValue;
	}

	public final void setSecondValue(String secondValue) {
		this.secondValue = secondValue;
	}

	public final String getThirdValue() {
		return this.thirdValue;
	}

	public final void setThirdValue(String thirdValue) {
		this.thirdValue = thirdValue;
	}
	
	public final String getFourthValue() {
		return this.fourthValue;
	}

	public final void setFourthValue(String fourthValue) {
		this.fourthValue = fourthValue;
	}
	
	public final String getFifthValue() {
		return this.fifthValue;
	}

	public final void setFifthValue(String fifthValue) {
		this.fifthValue = fifthValue;
	}

}
