/*
 * Downloads a Google Drive file into a fixed folder under the public Downloads directory, always
 * naming it Addresses plus an extension. downloadGoogleDriveFile reads the file's metadata on a
 * new thread and passes the extension to executeGoogleDriveFileDownload. That method gets its
 * target file from getGoogleDriveAddressesFile and reports the outcome to a FileDownloadListener
 * on the activity's UI thread. getDownloadedGoogleDriveFilePath rebuilds the same path so callers
 * can open the result.
 */
package com.velteza.routeoptimizer.utils;

import android.app.Activity;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.api.services.drive.Drive;
import com.velteza.routeoptimizer.listeners.FileDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    private static final String FILE_EXTENSION_XLSX = "xlsx";
    private static final String FILE_EXTENSION_CSV = "csv";
    private static final String FILE_EXTENSION_XLS = "xls";

    /**
     * Shared base name for every downloaded file; the path getter and the file factory both use
     * it, so the path given to callers matches the file written.
     */
    public static final String DOWNLOADED_ADDRESSES_FILE_NAME_WITHOUT_EXTENSION = "Addresses";
    /**
     * Relative to the public Downloads directory, not to app-private storage.
     */
    private static final String DOWNLOADED_GOOGLE_DRIVE_FOLDER = "Route4Me/GoogleDrive";

    /**
     * Resolves to the "VelteZa/GoogleDrive" folder inside the public Downloads directory. Both
     * the path getters and the file creation below build on it.
     */
    private static String getDownloadedGoogleDriveFolderPath() {
        String pathFirstPart = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        pathFirstPart += "/" + DOWNLOADED_GOOGLE_DRIVE_FOLDER;
        return pathFirstPart;
    }

    /**
     * Applies the same null-to-csv default as the download, so passing the extension the listener
     * received, even null, yields the written file; for "xlsx" the path ends in /Addresses.xlsx.
     */
    public static String getDownloadedGoogleDriveFilePath(String fileExtension) {
        String pathFirstPart = getDownloadedGoogleDriveFolderPath();
        pathFirstPart += "/" + DOWNLOADED_ADDRESSES_FILE_NAME_WITHOUT_EXTENSION +
                "." + (fileExtension == null ? FILE_EXTENSION_CSV : fileExtension);
        return pathFirstPart;
    }

    public static void downloadGoogleDriveFile(final GoogleApiClient googleDriveClient, final DriveId driveId, final com.google.api.services.drive.Drive drive, final FileDownloadListener fileDownloadListener, final Activity activity) {
        // The metadata call blocks on await(), so the work runs on its own thread instead of the
        // caller's.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final DriveFile driveFile = driveId.asDriveFile();
                final String fileId = driveId.getResourceId();
                DriveResource.MetadataResult result = driveFile.getMetadata(googleDriveClient).await();
                // Without metadata the extension stays null, which sends the download down the CSV
                // export route.
                if (result != null && result.getMetadata() != null) {
                    Metadata metaData = result.getMetadata();

                    String extension = metaData.getFileExtension();
                    executeGoogleDriveFileDownload(fileId, drive, extension, fileDownloadListener, activity);
                } else {
                    executeGoogleDriveFileDownload(fileId, drive, null, fileDownloadListener, activity);
                }
            }
        });
        thread.start();
    }

    private static
    void executeGoogleDriveFileDownload(final String fileId, final com.google.api.services.drive.Drive drive, final String fileExtension, final FileDownloadListener fileDownloadListener, final Activity activity) {
        // A null extension is saved as .csv because the request below then asks for text/csv.
        final File fileToBeDownloaded = getGoogleDriveAddressesFile(fileExtension == null ? FILE_EXTENSION_CSV : fileExtension);
        try {
            fileToBeDownloaded.createNewFile();
            OutputStream outputStream = new FileOutputStream(fileToBeDownloaded);
            try {
                // A known extension downloads the stored bytes unchanged; a null one asks Drive to
                // export the file converted to text/csv.
                if (fileExtension != null) {
                    Drive.Files.Get downloadedFileRequest = drive.files().get(fileId);
                    downloadedFileRequest.executeMediaAndDownloadTo(outputStream);
                } else {
                    Drive.Files.Export dowloadedFileRequest = drive.files().export(fileId,
                            "text/csv");
                    dowloadedFileRequest.executeAndDownloadTo(outputStream);
                }
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream.flush();
                }
            }

            // This method runs on the background thread, so callbacks are posted to the UI thread;
            // the extension passed on may be null even though the file was saved as .csv.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fileDownloadListener.onDownloadSuccess(fileExtension);
                }
            });
        } catch (final IOException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fileDownloadListener.onDownloadFailed(fileExtension, e);
                }
            });
        }
    }

    @NonNull
    private static File getGoogleDriveAddressesFile(String fileExtension) {
        String downloadsPublicDirectoryPath = getDownloadedGoogleDriveFolderPath();
        File downloadsPublicDirectory = new File(downloadsPublicDirectoryPath);
        // Builds the whole folder chain on first use, since createNewFile fails when the parent
        // folder is missing.
        if (!downloadsPublicDirectory.exists()) {
            downloadsPublicDirectory.mkdirs();
        }
        File fileToBeDownloaded = new File(downloadsPublicDirectoryPath, DOWNLOADED_ADDRESSES_FILE_NAME_WITHOUT_EXTENSION + "." + fileExtension);
        // Removing an earlier download leaves one Addresses file per extension, replaced on each
        // run.
        if (fileToBeDownloaded.exists()) {
            fileToBeDownloaded.delete();
        }
        return fileToBeDownloaded;
    }
}
