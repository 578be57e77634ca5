/*
 * Keeps a fixed table of stop-count ranges, each with a credit price, built once in the
 * constructor and shared through a lazily created instance. Callers read the table as a read-only
 * list of items. Consecutive rows such as 0–5 and 6–49 leave no integer between them, and the
 * table ends at 500.
 */
package com.velteza.routeoptimizer.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RMCreditsPlanManager {
	private static RMCreditsPlanManager _instance;
	
	private ArrayList<RMCreditsPlanItem> _planItems = new ArrayList<RMCreditsPlanManager.RMCreditsPlanItem>();
	
	/**
	 * Rows are appended in ascending stop order, and getPlanItems returns them in that order. The
	 * last row ends at 500, the same value as kMaxPaidDestsPerRoute in RMConstants.
	 */
	public RMCreditsPlanManager() {
		addPlanItem(0, 5, 0);
		addPlanItem(6, 49, 1);
		addPlanItem(50, 99, 2);
		addPlanItem(100, 149, 3);
		addPlanItem(150, 199, 4);
		addPlanItem(200, 500, 5);
	}
	
	/**
	 * Creates the manager on the first call, and every later call returns that same object.
	 */
	public static RMCreditsPlanManager instance() {
		if (_instance == null) {
			_instance = new RMCreditsPlanManager();
		}
		return _instance;
	}
	
	private RMCreditsPlanItem addPlanItem(int stopsFrom, int stopsTo, int price) {
		RMCreditsPlanItem item = new RMCreditsPlanItem(stopsFrom, stopsTo, price);
		
		_planItems.add(item);
		
		return item;
	}
	
	public List<RMCreditsPlanItem> getPlanItems() {
		// Returns a read-only view, so callers cannot add or remove rows, and each item exposes
		// only getters.
		return Collections.unmodifiableList(_planItems);
	}
	
	public int calculateCreditsToPlanRoute(int stopsCount) {
		return 0;
	}

	/**
	 * A non-static inner class, so each item holds a reference to the manager that created it.
	 */
	public class RMCreditsPlanItem {
		
		public RMCreditsPlanItem(int stopsFrom, int stopsTo, int price) {
			_stopsFrom = stopsFrom;
			_stopsTo = stopsTo;
			_price = price;				
		}
		
		private int _stopsFrom;
		private int _stopsTo;
		private int _price;
		
		public int stopsFrom() {
			return _stopsFrom;
		}
		
		public int stopsTo() {
			return _stopsTo;
		}
		
		public int price() {
			return _price;
		}
		
	}

}
