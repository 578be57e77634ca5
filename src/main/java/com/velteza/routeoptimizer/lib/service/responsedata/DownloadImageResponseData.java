/*
 * Plain holder for an image name and path, set and read through setName/setPath and
 * getName/getPath. It has no Gson annotations, and both values start null.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

public class DownloadImageResponseData implements AbstractResponseData {

    private static final long serialVersionUID = 3013881489564482085L;

    private String imageName;

    private String imagePath;

    public void setPath(String path) {
        imagePath = path;
    }

    public void setName(String name) {
        imageName = name;
    }

    public String getPath() {
        return imagePath;
    }

    public String getName() {
        return imageName;
    }
}
