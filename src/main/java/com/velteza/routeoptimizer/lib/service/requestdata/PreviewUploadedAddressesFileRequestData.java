/*
 * Holds the options for previewing an uploaded address file: the upload id, the sheet index, a row
 * limit, whether the first address becomes the depot, an encoding id and the accepted column
 * mapping.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

import com.velteza.routeoptimizer.lib.service.responsedata.UploadAddressesFileResponseData.FileHeaderDetails;

import java.util.Map;

public class PreviewUploadedAddressesFileRequestData implements AbstractRequestData {
	private String uploadId;
	private int sheet;
	private int limit;
	private boolean setFirstAddressAsDepot;
	private int encodingId;
	/**
	 * Keyed by String, with FileHeaderDetails values taken from the upload response. The setter
	 * stores the given map reference itself, so later changes to that map show up here.
	 */
	private Map<String, FileHeaderDetails> validColumns;
	
	/**
	 * Sets only the upload id. sheet, limit and encodingId stay 0, the depot flag stays false and
	 * validColumns stays null until their setters are called.
	 */
	public PreviewUploadedAddressesFileRequestData(String uploadId) {
		this.uploadId = uploadId;
	}

	public String getUploadId() {
		return uploadId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public int getSheet() {
		return sheet;
	}

	public void setSheet(int sheet) {
		this.sheet = sheet;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public boolean isSetFirstAddressAsDepot() {
		return setFirstAddressAsDepot;
	}

	public void setSetFirstAddressAsDepot(boolean setFirstAddressAsDepot) {
		this.setFirstAddressAsDepot = setFirstAddressAsDepot;
	}

	public int getEncodingId() {
		return encodingId;
	}

	public void setEncodingId(int encodingId) {
		this.encodingId = encodingId;
	}

	public Map<String, FileHeaderDetails> getValidColumns() {
		return validColumns;
	}

	public void setValidColumns(Map<String, FileHeaderDetails> validColumns) {
		this.validColumns = validColumns;
	}
	
}
