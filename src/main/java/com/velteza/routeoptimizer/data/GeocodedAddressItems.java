/*
 * Groups geocoding candidates by route destination id and turns them into a sectioned list:
 * destinations with exactly one candidate go under a found header, those with several under
 * review, and those with none under not found. The map is the source of truth; the three category
 * lists are rebuilt from it only inside getItemsWithSectionHeaders, so they can be stale between
 * calls. getItemsWithSectionHeaders and getAddresses both walk destinations in ascending id order,
 * not insertion order.
 */
package com.velteza.routeoptimizer.data;

import com.velteza.routeoptimizer.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/** Container for AddressList groups */
public class GeocodedAddressItems implements Serializable
{
	/**
	 * Keyed by route destination id; adding a group whose id is already present replaces the
	 * earlier group.
	 */
	private Map<Integer, AddressList> addressListMap = new LinkedHashMap<Integer, AddressList>();
	private List<AddressList> foundedAddresses = new ArrayList<AddressList>();
	private List<AddressList> addressesToBeReviewed = new ArrayList<AddressList>();
	private List<AddressList> notFoundAddresses = new ArrayList<AddressList>();
	
	public void addAddressGroup(AddressList addressList)
	{
		addressListMap.put(addressList.getRouteDestinationId(), addressList);
	}
	
	public void clear()
	{
		addressListMap.clear();
		foundedAddresses.clear();
		addressesToBeReviewed.clear();
		notFoundAddresses.clear();
	}
	
	/**
	 * Removes whatever group is stored under this list's id, even if it is a different instance;
	 * the category lists are not updated until the next getItemsWithSectionHeaders.
	 */
	public void deleteAddressList(AddressList addressList)
	{
		if (addressList != null)
		{
			int routeDestinationId = addressList.getRouteDestinationId();
			addressListMap.remove(routeDestinationId);
		}
	}
	
	/**
	 * A section with no groups gets no header, so the result may hold zero to three headers.
	 */
	public List<Object> getItemsWithSectionHeaders()
	{
		populateAddressesFromMap();
		
		List<Object> itemsWithSectionHeaders = new ArrayList<Object>();
		
		if (foundedAddresses.isEmpty() == false)
		{
			HeaderItem foundHeader = new HeaderItem(R.string.found);
			itemsWithSectionHeaders.add(foundHeader);
			itemsWithSectionHeaders.addAll(foundedAddresses);
		}

		if (addressesToBeReviewed.isEmpty() == false)
		{
			HeaderItem reviewedHeader = new HeaderItem(R.string.review);
			itemsWithSectionHeaders.add(reviewedHeader);
			itemsWithSectionHeaders.addAll(addressesToBeReviewed);
		}
		
		if (notFoundAddresses.isEmpty() == false)
		{
			HeaderItem notFoundHeader = new HeaderItem(R.string.not_found);
			itemsWithSectionHeaders.add(notFoundHeader);
			itemsWithSectionHeaders.addAll(notFoundAddresses);
		}
		
		return itemsWithSectionHeaders;
	}

	
	/**
	 * Yields the selected address of each group that has at least one candidate; not-found groups
	 * are skipped, and sequence numbers and category lists are left untouched.
	 */
	public List<Address> getAddresses()
	{
		List<Address> addresses = new ArrayList<Address>();
		
		if (addressListMap != null)
		{
			SortedSet<Integer> addressListSet = getSortedKeySetForMap();
						
			for(Integer key : addressListSet)
			{
				AddressList addressList = addressListMap.get(key);
				int numberOfAddresses = addressList.size();
				
				if (numberOfAddresses > 0)
				{
					addresses.add(addressList.getSelectedAddress());
				}
			}
		}
		
		return addresses;
	}
	
	/**
	 * Copies the keys into a TreeSet on each call, so iteration is ascending by id.
	 */
	private SortedSet<Integer> getSortedKeySetForMap()
	{
		SortedSet<Integer> sortedKeySet = new TreeSet<Integer>();
		Set<Integer> keySet = addressListMap.keySet();
		sortedKeySet.addAll(keySet);
		return sortedKeySet;
	}
	
	/**
	 * Example: groups with sizes 0, 1, 1, 3 at ids 2, 5, 7, 9 get sequence numbers 1 to 4 in that
	 * id order and yield found [5, 7], review [9], not found [2].
	 */
	private void populateAddressesFromMap()
	{
		if (addressListMap != null)
		{
			notFoundAddresses.clear();
			foundedAddresses.clear();
			addressesToBeReviewed.clear();
			
			SortedSet<Integer> addressListSet = getSortedKeySetForMap();
			int sequnceNumber = 1;
			
			for(Integer key : addressListSet)
			{
				AddressList addressList = addressListMap.get(key);
				
				if (addressList == null)  continue;
				
				// Numbering counts every non-null group, not-found ones included, so it follows id
				// order rather than section order.
				addressList.setSequenceNumber(sequnceNumber++);
				int addressOptions = addressList.size();
				
				switch(addressOptions)
				{
					case 0:
						notFoundAddresses.add(addressList);
						break;
					case 1:
						foundedAddresses.add(addressList);
						break;
					default:
						addressesToBeReviewed.add(addressList);
						break;
				}
			}
		}
	}
}
