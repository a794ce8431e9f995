package com.norvetra.base.model;

/**
 * Common part of every response model: the server's ResultCode and, when the call failed, its
 * ErrorInfo text. Both stay at their defaults (0 and null) until a parser sets them.
 */
public class BaseModel {

	private int code;
	private String errorInfo;

	public BaseModel() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

}
