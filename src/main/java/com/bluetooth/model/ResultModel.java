/*
 * Mutable result of one ID card verification: a photo file path, encrypted ID data, a status code
 * and a hash string. Status starts at 3, the code `IdCardVerifier` uses for rejected input.
 */
package com.bluetooth.model;

import java.util.Arrays;

public class ResultModel {

	private String WZPath = "";
	private byte[] IDData = null;
	/**
	 * Codes set by `IdCardVerifier`: 0 success, 1 failure, 2 partial result, 3 rejected request.
	 */
	private Integer status = 3;
	private String dnData="";
	
	public String getDnData() {
		return dnData;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setDnData(String dnData) {
		this.dnData = dnData;
	}

	public void setIdData(byte[] idData) {
		this.IDData = idData;
	}

	public String getWzPath() {
		return WZPath;
	}

	public void setWzPath(String wZPath) {
		WZPath = wZPath;
	}

	public byte[] getIdData() {
		return IDData;
	}

	public Integer getStatus() {
		return status;
	}

	@Override
	public String toString() {
		// `dnData` is not included in this text.
		return "ResultModel [WZPath=" + WZPath + ", IDData="
				+ Arrays.toString(IDData) + ", status=" + status + "]";
	}
}
