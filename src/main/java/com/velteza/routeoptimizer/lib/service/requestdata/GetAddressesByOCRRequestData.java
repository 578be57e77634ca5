/*
 * Request payload for reading addresses from an uploaded manifest file. It holds the file, its
 * extension and a parsing type code, and getContentType turns the extension into a MIME type.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

import java.io.File;

public class GetAddressesByOCRRequestData implements AbstractRequestData {

    // ------------------------------------------------------
    // Private static const members
    //-------------------------------------------------------

    private static final long serialVersionUID = 4882707497240298940L;

    // ------------------------------------------------------
    // Private members
    //-------------------------------------------------------

    private File addressManifestFile;
    private String fileExtension;
    /**
     * The only field with a setter, so it is the only one that can change after construction.
     */
    private int parsingType;

    // ------------------------------------------------------
    // Constructors
    //-------------------------------------------------------

    public GetAddressesByOCRRequestData(File imageFile, String fileExtension, int parsingType) {
        // The constructor's image file is stored as the manifest file; getContentType shows the
        // same field can also hold a PDF.
        this.addressManifestFile = imageFile;
        this.fileExtension = fileExtension;
        this.parsingType = parsingType;
    }

    // ------------------------------------------------------
    // Public methods
    //-------------------------------------------------------

    public File getAddressManifestFile() {
        return addressManifestFile;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public int getParsingType() {
        return parsingType;
    }

    public void setParsingType(int parsingType) {
        this.parsingType = parsingType;
    }

    public String getContentType() {

        // Default for any extension not matched below, including null, since equalsIgnoreCase
        // returns false for null; for example "gif" gives image/jpg.
        String type = "image/jpg";

        if ("jpg".equalsIgnoreCase(fileExtension)) {
            type = "image/jpg";
        }

        // Matching ignores case, so "PNG" gives image/png; the three checks exclude each other, so
        // their order does not change the result.
        if ("png".equalsIgnoreCase(fileExtension)) {
            type = "image/png";
        }

        if ("pdf".equalsIgnoreCase(fileExtension)) {
            type = "application/pdf";
        }

        return type;

    }
}
