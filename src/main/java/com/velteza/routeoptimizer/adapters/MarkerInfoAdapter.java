/*
 * Supplies the custom info window for map markers and handles clicks on it. getInfoWindow inflates
 * a new balloon each time, stores its views in fields, and fills it from the marker's own title
 * for a SINGLE_MARKER_TYPE marker, or otherwise from the address whose list index equals the
 * marker snippet. A click on the window, when the current route has an id, records the marker and
 * reports a toggled visited state for that index through the AdapterChecker. refreshInfo then
 * redraws that recorded marker's icon and reopens its window, so setAdapterChecker must precede
 * clicks and a click must precede refreshInfo.
 */
package com.velteza.routeoptimizer.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.ui.fragments.MapFragment;
import com.velteza.routeoptimizer.utils.BitmapUtils;

import java.util.ArrayList;

public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter,
		GoogleMap.OnInfoWindowClickListener {
	private static final String TAG = MarkerInfoAdapter.class.getSimpleName();

	private Activity activity;
	private ArrayList<Address> addresses;
	private TextView title;
	private TextView snippet;
	private CheckBox visited;
	private CheckBox departed;

	/**
	 * Checkbox ids passed to AdapterChecker.onChecked; only CB_ID_VISITED is sent from this class.
	 */
	public final static int CB_ID_VISITED = 1;
	public final static int CB_ID_DEPARTED = 2;

	/**
	 * Snippet value that marks a marker not tied to any address index.
	 */
	public final static String SINGLE_MARKER_TYPE = "SINGLE_MARKER_TYPE";

	private Marker currentMarker;

	public MarkerInfoAdapter(Activity activity, ArrayList<Address> addresses) {
		this.addresses = addresses;
		this.activity = activity;
	}

	/**
	 * With the Maps API, getInfoContents is used only when getInfoWindow returns null, which it
	 * never does here.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View balloon = activity.getLayoutInflater().inflate(
				R.layout.balloon, null);
		title = (TextView) balloon.findViewById(R.id.balloon_item_title);
		// Title and snippet start hidden and are shown only by the fill methods, so a marker with
		// no matching index gets a bare balloon.
		title.setVisibility(View.GONE);
		snippet = (TextView) balloon.findViewById(R.id.balloon_item_snippet);
		snippet.setVisibility(View.GONE);
		visited = (CheckBox) balloon.findViewById(R.id.balloon_visited_cb);
		departed = (CheckBox) balloon.findViewById(R.id.balloon_departed_cb);

		if (marker.getSnippet() != null
				&& marker.getSnippet().equals(SINGLE_MARKER_TYPE))
			initSingTypeView(marker);
		else {
			// the snippet of an address marker holds the address index
			for (int i = 0; i < addresses.size(); i++) {
				// A snippet of "3" matches i = 3 and fills the balloon from addresses.get(3); a
				// snippet matching no index fills nothing.
				if (String.valueOf(i).equals(marker.getSnippet()))
					setData(addresses.get(i));
			}
		}
		return balloon;
	}
	
	/**
	 * Shows the marker title and hides the visited checkbox; departed keeps its inflated
	 * visibility.
	 */
	private void initSingTypeView(Marker marker){
		title.setVisibility(View.VISIBLE);
		title.setText(marker.getTitle());
		visited.setVisibility(View.GONE);
	}

	public void setData(final Address address) {
		MapFragment.isPanNeeded = false;
		// With an alias the title shows the alias and the snippet shows the name; without one the
		// title shows the name and the snippet stays hidden.
		if (!address.getAlias().equals("")) {
			title.setVisibility(View.VISIBLE);
			title.setText(address.getAlias());
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(address.getName());
		}

		if (!address.getAlias().equals("")) {
			snippet.setVisibility(View.VISIBLE);
			snippet.setText(address.getName());
		} else
			snippet.setVisibility(View.GONE);

		// The checkbox is only ever checked here, starting from its inflated state in the new
		// balloon.
		if (address.isVisited()) {
			visited.setChecked(true);
		}

		departed.setVisibility(View.GONE);

		if (addresses != null && addresses.size() > 0) {
			// The first address in the list never shows the visited checkbox, matching the early
			// returns for index 0 in onInfoWindowClick and refreshInfo.
			if (addresses.get(0).getAddressID() == address.getAddressID()) {
				visited.setVisibility(View.GONE);
			}
		}

		// Without a route id both checkboxes are hidden, the same condition under which
		// onInfoWindowClick does nothing.
		if (TextUtils.isEmpty(DataProvider.getInstance().getCurrentRoute()
				.getRouteId())) {
			visited.setVisibility(View.GONE);
			departed.setVisibility(View.GONE);
		}
	}

	@Override
	public void onInfoWindowClick(final Marker marker) {
		if (TextUtils.isEmpty(DataProvider.getInstance().getCurrentRoute()
				.getRouteId())) {
			return;
		}

		currentMarker = marker;

		if (marker.getSnippet().equals(SINGLE_MARKER_TYPE)) {
			return;
		}

		// Only reached for address markers, whose snippet is their numeric list index.
		final int currentClickedAddress = Integer.parseInt(marker.getSnippet());

		if (currentClickedAddress == 0) {
			return;
		}

		// Sends the opposite of the checkbox state in the most recently built balloon, so the
		// callback receives the requested new value.
		getAdapterChecker().onChecked(!visited.isChecked(),
				currentClickedAddress, CB_ID_VISITED);
	}

	public void refreshInfo() {
        // Uses the marker stored by the last onInfoWindowClick.
        int currentClickedAddress = Integer.parseInt(currentMarker.getSnippet());
        if(currentClickedAddress == 0)
            return;
        Address address = addresses.get(currentClickedAddress);
		// Green for unvisited, yellow for visited.
		int bID = R.drawable.green_pin;
		if (address.isVisited()) {
			bID = R.drawable.yellow_pin;
		}

		// The pin label is one-based: index 2 is drawn as "3".
		Bitmap bm = BitmapUtils.drawCenteredText(activity, bID, "" + (currentClickedAddress+1));

		BitmapDescriptor marker = BitmapDescriptorFactory
				.fromBitmap(bm);

		currentMarker.setIcon(marker);

		// Hiding and showing again makes the map ask getInfoWindow for a fresh balloon built from
		// the updated address.
		if (currentMarker.isInfoWindowShown()) {
			currentMarker.hideInfoWindow();
		}

		currentMarker.showInfoWindow();
		visited.setChecked(address.isVisited());
	}

	private AdapterChecker adapterChecker;

	/**
	 * position is an index into the addresses list and checkboxId is one of the CB_ID constants.
	 */
	public interface AdapterChecker {
		public void onChecked(boolean isChecked, int position, int checkboxId);
	}

	public AdapterChecker getAdapterChecker() {
		return adapterChecker;
	}

	public void setAdapterChecker(AdapterChecker adapterChecker) {
		this.adapterChecker = adapterChecker;
	}
}
