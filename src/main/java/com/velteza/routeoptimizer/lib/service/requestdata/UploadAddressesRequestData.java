/*
 * Describes a source for uploading addresses in one of two forms, a local file path or a service,
 * file id and token, chosen by which constructor is used.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

public class UploadAddressesRequestData implements AbstractRequestData {
	private String filePath;
	private String service;
	private String fileId;
	private String customToken;
	
	/**
	 * Only filePath is set; service, fileId and customToken stay null.
	 */
	public UploadAddressesRequestData(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * The token argument is stored as customToken; filePath stays null.
	 */
	public UploadAddressesRequestData(String service, String fileId, String token) {
		this.service = service;
		this.fileId = fileId;
		this.customToken = token;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public String getService() {
		return service;
	}

	public String getFileId() {
		return fileId;
	}

	public String getCustomToken() {
		return customToken;
	}
	
}
