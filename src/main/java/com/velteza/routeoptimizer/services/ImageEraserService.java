/*
 * Deletes the app's images from external storage each time it runs, but only when both read and
 * write storage permissions are granted; it sends no work, so its result handlers are empty and it
 * has no action.
 */
package com.velteza.routeoptimizer.services;

import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.utils.BitmapUtils;

/**
 * This service removes all Velteza-related images from external storage
 */
public class ImageEraserService extends AbstractService {

    @Override
    protected void performAction() {
        if (checkReadWriteExternalStoragePermission())
            BitmapUtils.eraseAllVelteZaImages(this);
    }

    @Override
    protected void onErrorHandle(AbstractServerResponse data) {}

    @Override
    protected void onOkHandle(AbstractServerResponse data) {}

    @Override
    protected String getAction() {
        return null;
    }
}
