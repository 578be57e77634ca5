/*
 * Lists recent destinations read from the database and lets the user add one to the current route
 * or delete it. Each onResume re-reads the table into a new RecentsAdapter. A tap opens a two-item
 * chooser whose index is matched against ADD_TO_ROUTE and DELETE_DESTINATIONS. Adding asks for
 * confirmation when the chosen name equals the last address on the current route. It then appends
 * the address, saves the route, refreshes the activity UI and shows a toast. Deleting removes the
 * row by id and rebuilds the list.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.ui.activities.UpdateUIListener;

import java.util.ArrayList;

public class RecentsFragment extends MainFragment implements OnItemClickListener {

	private ListView listView;
	private RecentsAdapter adapter;
	/**
	 * These indexes must match the order of dialogItems built in onCreateView: add first, delete
	 * second.
	 */
	private final static int ADD_TO_ROUTE = 0;
	private final static int DELETE_DESTINATIONS = 1;
	private CharSequence[] dialogItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.recents, container, false);
		// Item order here defines which index the chooser reports for each action.
		dialogItems = new CharSequence[] { getString(R.string.ksAddToRoute),
				getString(R.string.ksBtnDelete) };
		initViews(v);
		trackScreen();
		return v;
	}

	@Override
	public void initViews(View v) {
		listView = (ListView) v.findViewById(R.id.listRecents);
		listView.bringToFront();
		listView.setOnItemClickListener(this);
	}

	private void refreshList() {
		// Builds a fresh adapter from a new database read each time, so deletions show up without
		// patching the old adapter.
		adapter = new RecentsAdapter(getActivity(), DBAdapter
				.getInstance(getActivity()).getRecentDestinations());
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		// If the database returns null, the list keeps its previous adapter and no empty view is
		// attached.
		if (DBAdapter.getInstance(getActivity()).getRecentDestinations() != null) {
			refreshList();
			// The empty-state text is shown automatically whenever the adapter has no rows.
			listView.setEmptyView(getView().findViewById(R.id.textRecentsEmpty));
		}
		super.onResume();
	}

	/**
	 * Persists the DataProvider's current route and asks the activity to redraw. The host activity
	 * must implement UpdateUIListener or the cast throws.
	 */
	private void save(Activity activity) {
		DataProvider.getInstance().saveCurrentRoute(
				DBAdapter.getInstance(getActivity()));
		((UpdateUIListener) getActivity()).updateUI();
	}

	@Override
	public void onOkResponseResult(ServerResponse response) {
	}

	private class RecentsAdapter extends ArrayAdapter<Address> {

		public RecentsAdapter(Context context, ArrayList<Address> array) {
			super(context, R.layout.favorite_list_item, array);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final View row;
			// Reuses a recycled row when the list offers one and inflates only when there is none.
			if (v == null) {
				row = getActivity().getLayoutInflater().inflate(
						R.layout.favorite_list_item, parent, false);
			} else {
				row = v;
			}
			TextView name = (TextView) row.findViewById(R.id.textName);
			TextView alias = (TextView) row.findViewById(R.id.textAlias);
			Address currentAdress = getItem(position);
			// With an alias, the alias goes on the top line and the name below. With alias
			// "Office" and name "5 Main St", the rows read "Office" / "5 Main St". An empty alias
			// puts "5 Main St" on the top line and hides the lower line.
			alias.setText(!TextUtils.isEmpty(currentAdress.getAlias()) ? currentAdress
					.getAlias() : currentAdress.getName());
			name.setText(!TextUtils.isEmpty(currentAdress.getAlias()) ? currentAdress
					.getName() : "");
			name.setVisibility(!TextUtils.isEmpty(currentAdress.getAlias()) ? View.VISIBLE
					: View.GONE);
			return row;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		AlertDialog.Builder dialogChooser = new AlertDialog.Builder(
				getActivity());
		dialogChooser.setTitle(getString(R.string.ksTtlChooseAction));
		dialogChooser.setItems(dialogItems,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The address is looked up when an action is chosen, using the position of
						// the tapped row.
						final Address address = adapter.getItem(position);

						switch (which) {
						case ADD_TO_ROUTE:
							addAdressToRoute(address, position);
							break;
						case DELETE_DESTINATIONS:
							DBAdapter.getInstance(getActivity())
									.deleteRecentDestinationWithId(
											address.getId());
							// Re-reading the table removes the deleted entry from the list.
							refreshList();
							break;
						default:
							break;
						}
					}
				});
		dialogChooser.show();
	}

	protected void addAdressToRoute(final Address address, final int position) {
		String lastAddressName = "";

		// Only the route's last address is compared. lastAddressName stays empty when the route
		// has no addresses, and the address list is assumed non-null here.
		if (DataProvider.getInstance().getCurrentRoute().getAddresses().size() > 0) {
			final DataProvider dp = DataProvider.getInstance();
			final Route currentRoute = dp.getCurrentRoute();
			lastAddressName = currentRoute.getAddresses()
					.get(currentRoute.getAddresses().size() - 1).getName();
		}
		// Without an alias the name is shown, as in getView.
		final String selectedName = TextUtils.isEmpty(adapter.getItem(position).getAlias()) ? adapter
				.getItem(position).getName() : adapter.getItem(position)
				.getAlias();
		// Matching is by name only. If the route ends with "5 Main St" and that recent is chosen,
		// Yes adds it again and No just closes the dialog.
		if (address.getName().equals(lastAddressName)) {
			AlertDialog.Builder dialogAlert = new AlertDialog.Builder(
					getActivity());
			dialogAlert
					.setMessage(getString(R.string.ksMsgAskAddressAlreadyInListAddAnyway));
			dialogAlert.setPositiveButton(getString(R.string.ksBtnYes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addAddressToRoute(position, selectedName);
						}
					});
			dialogAlert.setNegativeButton(getString(R.string.ksBtnNo), null);
			dialogAlert.show();
		} else {
			addAddressToRoute(position, selectedName);
		}
	}

	/**
	 * The second argument is only the display text for the toast. The address added is re-read
	 * from the adapter at this position.
	 */
	private void addAddressToRoute(int position, String address) {
		DataProvider.getInstance().getCurrentRoute()
				.addAddressToRoute(adapter.getItem(position));
		save(getActivity());
		String msg = getString(R.string.ksMsgAddedToCurrentRoute, address);
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

}
