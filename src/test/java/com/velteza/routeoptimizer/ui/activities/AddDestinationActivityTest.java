package com.velteza.routeoptimizer.ui.activities;

import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_DESTINATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.drive.DriveId;
import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.AddressList;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.Store;
import standin.host.AndroidHost;

/**
 * Adding stops from the launcher: sign in, Stops, Add, then each way of adding: search,
 * zip code, an uploaded CSV, a Dropbox or Drive file, a scanned document; against the backend
 * and geocoding stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDestinationActivityTest {

    // ---- search

    @Test
    public void aPickedSearchMatchIsAddedWithItsAliasToTheDraftRouteAndToRecents() throws Exception {
        AddDestinationActivity add = openAddStops(AppFlow.signInOwner());

        search(add, "oak");
        ListView matches = add.findViewById(R.id.listAddreses);
        assertEquals(Arrays.asList("12 Oak Ave, Springfield, IL 62701", "88 Oak Ave, Springfield, IL 62701"), names(matches));
        shadowOf(matches).performItemClick(1);
        ((EditText) add.findViewById(R.id.textAlias)).setText("Garage");
        add.findViewById(R.id.button_save_and_close).performClick();
        AndroidHost.follow();

        assertTrue(add.isFinishing());
        Route route = DataProvider.getInstance().getCurrentRoute();
        assertNull(route.getRouteId());
        assertEquals(Arrays.asList("88 Oak Ave, Springfield, IL 62701"), names(route.getAddresses()));
        assertEquals("Garage", route.getAddresses().get(0).getAlias());
        AppFlow.waitUntil(() -> !DBAdapter.getInstance(add).getRecentDestinations().isEmpty());
        assertEquals("88 Oak Ave, Springfield, IL 62701", DBAdapter.getInstance(add).getRecentDestinations().get(0).getName());
    }

    @Test
    public void onASyncedRouteThePickedMatchIsAddedOnTheServer() throws Exception {
        MainTabActivity main = AppFlow.signInOwner();
        AppFlow.openRoute(main, "Office supplies");
        AddDestinationActivity add = openAddStops(main);

        search(add, "mill ln");
        shadowOf((ListView) add.findViewById(R.id.listAddreses)).performItemClick(0);
        ((EditText) add.findViewById(R.id.textAlias)).setText("Warehouse");
        add.findViewById(R.id.button_save_and_close).performClick();
        AndroidHost.follow();

        List<String> stops = Arrays.asList("301 Elm St, Springfield, IL 62702", "77 Lake Rd, Springfield, IL 62702",
                "9 Lake Rd, Springfield, IL 62702", "5 Mill Ln, Chatham, IL 62629");
        assertEquals(stops, names(DataProvider.getInstance().getCurrentRoute().getAddresses()));
        synchronized (AppFlow.backend().store()) {
            Store.Stop added = AppFlow.backend().store().routes.get("2002").stops.get(3);
            assertEquals("5 Mill Ln, Chatham, IL 62629", added.address);
            assertEquals("Warehouse", added.alias);
        }
    }

    @Test
    public void anEmptySearchFieldAddsNothingAndShortTextIsNotSearched() {
        AddDestinationActivity add = openAddStops(AppFlow.signInOwner());

        assertEquals(View.VISIBLE, add.findViewById(R.id.pickLayout).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.layoutAddDestination).getVisibility());
        add.findViewById(R.id.button_save_and_close).performClick();
        search(add, "oa");
        AndroidHost.follow();

        assertFalse(add.isFinishing());
        assertEquals(0, add.<ListView>findViewById(R.id.listAddreses).getCount());
        assertTrue(DataProvider.getInstance().getCurrentRoute().getAddresses().isEmpty());
    }

    @Test
    public void aFailedSearchHidesTheSpinner() {
        AddDestinationActivity add = openAddStops(AppFlow.signInOwner());
        AppFlow.backend().stop();

        search(add, "oak");

        assertEquals(View.GONE, add.findViewById(R.id.progressBarLoading).getVisibility());
        assertEquals(0, add.<ListView>findViewById(R.id.listAddreses).getCount());
    }

    // ---- zip code

    @Test
    public void zipCodeThenHouseNumberThenStreetAddsThatHouse() {
        placeDeviceInSpringfield();
        AddDestinationActivity add = openAddStops(AppFlow.signInOwner());

        add.findViewById(R.id.zip_code_address_tab_relative_layout).performClick();
        ((EditText) add.findViewById(R.id.zip_code_edit_text)).setText("62701");
        add.findViewById(R.id.confirm_zip_code_button).performClick();
        AndroidHost.settle();
        ((EditText) add.findViewById(R.id.house_number_edit_text)).setText("12");
        add.findViewById(R.id.confirm_house_number_button).performClick();
        AndroidHost.settle();
        ListView streets = add.findViewById(R.id.zip_code_tab_street_address_list_view);
        assertEquals(1, streets.getCount());
        shadowOf(streets).performItemClick(0);
        AndroidHost.settle();
        assertEquals("12 Oak Ave, Springfield, IL 62701",
                ((EditText) add.findViewById(R.id.zip_code_tab_destination_edit_text)).getText().toString());
        ((EditText) add.findViewById(R.id.zip_code_tab_alias_edit_text)).setText("Bakery");
        add.findViewById(R.id.zip_code_tab_add_address_and_close_button).performClick();
        AndroidHost.follow();

        Address stop = DataProvider.getInstance().getCurrentRoute().getAddresses().get(0);
        assertEquals("12 Oak Ave, Springfield, IL 62701", stop.getName());
        assertEquals("Bakery", stop.getAlias());
    }

    // ---- upload and import

    @Test
    public void anUploadedCsvIsGeocodedReviewedAndEveryFoundRowAdded() throws Exception {
        AppFlow.startGeocoding();
        MainTabActivity main = signInOwnerOnProfessionalPlan();
        AddDestinationActivity add = openAddStops(main);
        File csv = file(add, "stops.csv", "Name,Address,City,State,Zip\n"
                + "Bakery,12 Oak Ave,Springfield,IL,62701\n"
                + "Office,301 Elm St,Springfield,IL,62702\n"
                + "Lake,Lake Rd,Springfield,IL,62702\n"
                + "Moon,1 Crater Way,Tranquility,XX,00000\n");

        importAddresses(add, R.id.upload_local_addresses_button_with_icon, new Intent().setData(Uri.fromFile(csv)));

        // Found, then to review (two Lake Rd houses), then not found.
        ListView review = add.findViewById(R.id.upload_tab_geocoded_addresses_list_view);
        assertEquals(Arrays.asList("Found", "1. 12 Oak Ave, Springfield, IL 62701", "2. 301 Elm St, Springfield, IL 62702",
                "Review", "3. 9 Lake Rd, Springfield, IL 62702", "Not found", "4. 1 Crater Way, Tranquility, XX, 00000"), rows(review));
        shadowOf(review).performItemClick(4);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        add.findViewById(R.id.upload_tab_button_save_and_close).performClick();
        AndroidHost.follow();

        assertTrue(add.isFinishing());
        List<String> added = Arrays.asList("12 Oak Ave, Springfield, IL 62701", "301 Elm St, Springfield, IL 62702",
                "77 Lake Rd, Springfield, IL 62702");
        assertEquals(added, names(DataProvider.getInstance().getCurrentRoute().getAddresses()));
        // The stops screen, back in front, shows them.
        assertEquals(added, names((ListView) main.findViewById(R.id.listDestinations)));
    }

    @Test
    public void aFileTheBackendCannotReadCannotBeImported() throws Exception {
        AddDestinationActivity add = openAddStops(signInOwnerOnProfessionalPlan());
        File binary = file(add, "stops.csv", "PK\u0003\u0004\u0000\u0000");

        pickFile(add, R.id.upload_local_addresses_button_with_icon, new Intent().setData(Uri.fromFile(binary)));
        String cannot = add.getString(R.string.file_cannot_be_imported);
        AppFlow.waitUntil(() -> cannot.equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDropboxFileIsImportedLikeAnUpload() throws Exception {
        AppFlow.startGeocoding();
        AddDestinationActivity add = openAddStops(signInOwnerOnProfessionalPlan());
        File picked = file(add, "dropbox.csv", "Address\n517 Elm St, Springfield, IL 62702\n");

        importAddresses(add, R.id.import_from_dropbox_button_with_icon, new Intent().setData(Uri.fromFile(picked)));
        add.findViewById(R.id.upload_tab_button_save_and_close).performClick();
        AndroidHost.follow();

        assertEquals(Arrays.asList("517 Elm St, Springfield, IL 62702"), names(DataProvider.getInstance().getCurrentRoute().getAddresses()));
    }

    @Test
    public void aGoogleDriveFileIsDownloadedAndImportedLikeAnUpload() throws Exception {
        AppFlow.startGeocoding();
        MainTabActivity main = signInOwnerOnProfessionalPlan();
        shadowOf(AccountManager.get(main)).addAccount(new Account("owner@example.com", "com.google"));
        synchronized (AppFlow.backend().store()) {
            AppFlow.backend().store().driveFiles.put("drive-file-7", "Address\n9 Lake Rd, Springfield, IL 62702\n".getBytes(StandardCharsets.UTF_8));
        }
        AddDestinationActivity add = openAddStops(main);

        importAddresses(add, R.id.import_from_google_drive_button_with_icon,
                new Intent().putExtra("response_drive_id", new DriveId("drive-file-7", "csv")));
        add.findViewById(R.id.upload_tab_button_save_and_close).performClick();
        AndroidHost.follow();

        assertEquals(Arrays.asList("9 Lake Rd, Springfield, IL 62702"), names(DataProvider.getInstance().getCurrentRoute().getAddresses()));
    }

    // ---- scan

    @Test
    public void aScannedManifestPdfAddsItsAddresses() throws Exception {
        scanManifest("5 Mill Ln, Chatham, IL 62629");

        assertEquals(Arrays.asList("301 Elm St, Springfield, IL 62702", "5 Mill Ln, Chatham, IL 62629"),
                names(DataProvider.getInstance().getCurrentRoute().getAddresses()));
    }

    @Test
    public void aScannedAddressThatIsNotFoundIsLeftOut() throws Exception {
        scanManifest("1 Crater Way, Tranquility, XX 00000");

        assertEquals(Arrays.asList("301 Elm St, Springfield, IL 62702"), names(DataProvider.getInstance().getCurrentRoute().getAddresses()));
    }

    @Test
    public void aScannedLabelFillsInTheReceiverAsTheAlias() throws Exception {
        placeDeviceInSpringfield();
        AddDestinationActivity add = openAddStops(AppFlow.signInOwner());
        File label = pdf(add, "label.pdf", "Betty Baker", "12 Oak Ave", "Springfield, IL 62701");

        add.findViewById(R.id.scan_tab_relative_layout).performClick();
        add.findViewById(R.id.upload_pdf_button).performClick();
        answerPicker(add, new Intent().setData(Uri.fromFile(label)));
        AppFlow.waitUntil(() -> add.findViewById(R.id.scan_tab_save_addresses_buttons_linear_layout).getVisibility() == View.VISIBLE);

        assertEquals("12 Oak Ave, Springfield, IL 62701", text(add, R.id.scan_tab_destination_edit_text));
        assertEquals("Betty Baker", text(add, R.id.scan_tab_alias_edit_text));
        add.findViewById(R.id.scan_tab_button_save_and_close).performClick();
        AndroidHost.follow();
        assertEquals("Betty Baker", DataProvider.getInstance().getCurrentRoute().getAddresses().get(0).getAlias());
    }

    @Test
    public void aPictureWithNoTextFindsNoAddressAndSaysSo() throws Exception {
        placeDeviceInSpringfield();
        AddDestinationActivity add = openAddStops(AppFlow.signInOwner());

        add.findViewById(R.id.scan_tab_relative_layout).performClick();
        add.findViewById(R.id.take_picture_button).performClick();
        AndroidHost.settle();
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes a photo (a JPEG with no text) where it is told, and returns no data.
        try (OutputStream photo = add.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        String noAddress = add.getString(R.string.no_address_found_in_the_selected_file);
        AppFlow.waitUntil(() -> noAddress.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(noAddress, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, add.findViewById(R.id.scan_tab_file_selector_layout).getVisibility());
        assertTrue(DataProvider.getInstance().getCurrentRoute().getAddresses().isEmpty());
    }

    // ---- steps

    /** Uploads and imports need Independent Professional or above: the owner buys it first. */
    private static MainTabActivity signInOwnerOnProfessionalPlan() {
        MainTabActivity main = AppFlow.signInOwner();
        AppFlow.buyBusinessPlan(main, AppFlow.PROFESSIONAL_PLAN);
        return main;
    }

    /** Signs in, scans a PDF manifest of 301 Elm St and the given address, and saves what it found. */
    private static void scanManifest(String secondAddress) throws Exception {
        AppFlow.startGeocoding();
        placeDeviceInSpringfield();
        AddDestinationActivity add = openAddStops(AppFlow.signInOwner());
        File manifest = pdf(add, "manifest.pdf", "Delivery manifest", "301 Elm St, Springfield, IL 62702",
                secondAddress);

        add.findViewById(R.id.scan_tab_relative_layout).performClick();
        add.findViewById(R.id.upload_pdf_button).performClick();
        answerPicker(add, new Intent().setData(Uri.fromFile(manifest)));
        AppFlow.waitUntil(() -> add.findViewById(R.id.scan_tab_show_addresses_linear_layout).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.scan_tab_button_save_and_close).performClick();
        AndroidHost.follow();
    }

    /** Stops in the drawer, then its Add button: the add-stops screen. */
    private static AddDestinationActivity openAddStops(MainTabActivity main) {
        AppFlow.openDrawerPosition(main, TAB_TYPE_DESTINATIONS);
        main.findViewById(R.id.buttonAddDestination).performClick();
        return (AddDestinationActivity) AndroidHost.follow();
    }

    /** Types into the search field and lets the search run. */
    private static void search(AddDestinationActivity add, String text) {
        ((EditText) add.findViewById(R.id.autoCompleteAddr)).setText(text);
        AndroidHost.settle();
    }

    /** On the upload tab, taps the import button; the picker answers with the file. */
    private static void pickFile(AddDestinationActivity add, int buttonId, Intent picked) {
        add.findViewById(R.id.upload_tab_relative_layout).performClick();
        add.findViewById(buttonId).performClick();
        answerPicker(add, picked);
    }

    /** Picks the file to import; its rows come back geocoded. */
    private static void importAddresses(AddDestinationActivity add, int buttonId, Intent picked) throws InterruptedException {
        pickFile(add, buttonId, picked);
        AppFlow.waitUntil(() -> add.findViewById(R.id.upload_tab_geocoded_addresses_linear_layout).getVisibility() == View.VISIBLE);
    }

    /** The picker the screen opened answers with this result. */
    private static void answerPicker(Activity screen, Intent result) {
        AndroidHost.settle();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    /** The device has a GPS fix in Springfield, Illinois (zip code and scan are offered in the USA). */
    private static void placeDeviceInSpringfield() {
        AppFlow.locate(39.80, -89.64, System.currentTimeMillis());
    }

    private static File file(Context context, String name, String text) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A PDF whose text layer holds the lines. */
    private static File pdf(Context context, String name, String... lines) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                text.newLineAtOffset(50, 700);
                for (String line : lines) {
                    text.showText(line);
                    text.newLineAtOffset(0, -20);
                }
                text.endText();
            }
            document.save(file);
        }
        return file;
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(list.getItemAtPosition(i).toString());
        }
        return names;
    }

    private static List<String> names(List<Address> addresses) {
        List<String> names = new ArrayList<>();
        for (Address address : addresses) {
            names.add(address.getName());
        }
        return names;
    }

    /** The review list as shown: section titles and numbered rows. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(list.getItemAtPosition(i) instanceof AddressList
                    ? ((android.widget.TextView) row.findViewById(R.id.uploaded_address_item_primary_text_view)).getText().toString()
                    : ((android.widget.TextView) row.findViewById(R.id.list_view_header_text_view)).getText().toString());
        }
        return rows;
    }
}
