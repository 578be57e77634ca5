/*
 * Builds and drives a settings screen with three tab panels: general account and display options,
 * defaults for new routes, and the options of the route currently in use. onCreateView loads the
 * shared data first: two Settings stores, the DBAdapter and the DataProvider's current route. It
 * then binds every row by id, wires click listeners, and registers a receiver that rebinds
 * everything when an ACTION_SETTINGS_CHANGE broadcast arrives. Each group of rows acts as a single
 * choice: a click writes one value and shows only that row's check image. General and
 * default-route choices go to the preferences store, while current-route choices change the Route
 * object and persist it through DBAdapter and then through DataProvider.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.ui.activities.MainActivity;
import com.velteza.routeoptimizer.ui.listeners.AlphaTouchListener;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.Settings;
import com.velteza.routeoptimizer.views.button.ButtonWithIcon;

public class SettingsFragment extends MainFragment
{
	/**
	 * Intent action this fragment listens for while its view exists; the same constant is used for
	 * the IntentFilter at registration and for the action check in the receiver, so both stay in
	 * step.
	 */
	public static final String ACTION_SETTINGS_CHANGE = "ACTION_SETTINGS_CHANGE";

	/**
	 * Tab ids compared by equality in selectTab; any other value makes every tab panel and
	 * indicator GONE.
	 */
	public static final int TAB_GENERAL_SETTINGS = 0;
	public static final int TAB_DEFAULT_ROUTE_SETTINGS = 1;
	public static final int TAB_CURRENT_ROUTE_SETTINGS = 2;
	/**
	 * Static so the chosen tab outlives the fragment instance: selectTab writes it,
	 * setSettingsTabId can preset it, and initViews reopens whatever value it holds when a new
	 * view is built.
	 */
	private static int currentTabId = TAB_GENERAL_SETTINGS;

	/**
	 * Obtained in initSettingsDataProviders and used by invalidateCurrentRoute to write the edited
	 * route.
	 */
	private DBAdapter dbAdapter;

	/**
	 * Tab strip holding the three tab headers; its visibility is set twice during initViews, and
	 * the later call in showHideSettingsBasedOnApp wins.
	 */
	private LinearLayout settingsTabParentLayout;

	// Tab content views
	private View generalSettingsTabIndicatorView;
	private View defaultRouteSettingsTabIndicatorView;
	private View currentRouteSettingsTabIndicatorView;

	private RelativeLayout generalTabRelativeLayout;
	private RelativeLayout defaultRouteTabRelativeLayout;
	private RelativeLayout currentRouteTabRelativeLayout;

	private TextView generalTabTextView;
	private TextView defaultRouteTabTextView;
	private TextView currentRouteTabTextView;

	private ScrollView generalTabContentScrollView;
	private ScrollView defaultRouteTabContentScrollView;
	private ScrollView currentRouteTabContentScrollView;

	/**
	 * Subscription section of the general tab; its account-based visibility from
	 * initGeneralTabView is overridden by showHideSettingsBasedOnApp.
	 */
	private LinearLayout generalSettingsSubscriptionPlanLinearLayout;

	// General Tab variables
	private ButtonWithIcon generalSettingsUpgradeButton;
	private TextView generalSettingsEmailTextView;
	private TextView generalSettingsSubscruptionTitleTextView;
	private TextView generalSettingsSubscriptionValueTextView;
	private TextView generalSettingsDistanceUnitTitleTextView;
	private LinearLayout generalSettingsDistanceUnitLinearLayout;
	private LinearLayout generalSettingsDistanceUnitKmLayout;
	private LinearLayout generalSettingsDistanceUnitMiLayout;
	private ImageView generalSettingsDistanceUnitKmCheck;
	private ImageView generalSettingsDistanceUnitMiCheck;

	private LinearLayout generalSettingsMapTypeNormalLayout;
	private LinearLayout generalSettingsMapTypeSatelliteLayout;
	private LinearLayout generalSettingsMapTypeHybridLayout;
	private LinearLayout generalSettingsMapTypeTerrainLayout;
	private ImageView generalSettingsMapTypeNormalCheck;
	private ImageView generalSettingsMapTypeSatelliteCheck;
	private ImageView generalSettingsMapTypeHybridCheck;
	private ImageView generalSettingsMapTypeTerrainCheck;

	private ButtonWithIcon generalSettingsSignOutButton;

	// Default route Tab variables
	private ImageView defaultRouteRoundtripCheck;
	private ImageView defaultRouteLockLastStopCheck;
	private ImageView defaultRouteEndAnywhereCheck;
	private ImageView defaultRouteDisableOptimizationEndAnywhereCheck;
	private ImageView defaultRouteDisableOptimizationRoundTripCheck;
	private ImageView defaultRouteDistanceCheck;
	private ImageView defaultRouteTimeCheck;
	private ImageView defaultRouteTimeWithTrafficCheck;
	private ImageView defaultRouteNoRestrictionsCheck;
	private ImageView defaultRouteAvoidHighwaysCheck;
	private ImageView defaultRouteAvoidMinimizeHighwaysCheck;
	private ImageView defaultRouteAvoidTollsCheck;
	private ImageView defaultRouteAvoidMinimizeTollsCheck;
	private ImageView defaultRouteTravelModeDrivingCheck;
	private ImageView defaultRouteTravelModeWalkingCheck;

	private LinearLayout defaultRouteRoundtripLayout;
	private LinearLayout defaultRouteLockLastStopLayout;
	private LinearLayout defaultRouteEndAnywhereLayout;
	private LinearLayout defaultRouteDisableOptimizationEndAnywhereLayout;
	private LinearLayout defaultRouteDisableOptimizationRoundTripLayout;
	private LinearLayout defaultRouteDistanceLayout;
	private LinearLayout defaultRouteTimeLayout;
	private LinearLayout defaultRouteTimeWithTrafficLayout;
	private LinearLayout defaultRouteNoRestrictionsLayout;
	private LinearLayout defaultRouteAvoidHighwaysLayout;
	private LinearLayout defaultRouteAvoidMinimizeHighwaysLayout;
	private LinearLayout defaultRouteAvoidTollsLayout;
	private LinearLayout defaultRouteAvoidMinimizeTollsLayout;
	private LinearLayout defaultRouteTravelModeDrivingLayout;
	private LinearLayout defaultRouteTravelModeWalkingLayout;

	// Current route Tab variables
	private ImageView currentRouteRoundtripCheck;
	private ImageView currentRouteLockLastStopCheck;
	private ImageView currentRouteEndAnywhereCheck;
	private ImageView currentRouteDisableOptimizationEndAnywhereCheck;
	private ImageView currentRouteDisableOptimizationRoundTripCheck;
	private ImageView currentRouteDistanceCheck;
	private ImageView currentRouteTimeCheck;
	private ImageView currentRouteTimeWithTrafficCheck;
	private ImageView currentRouteNoRestrictionsCheck;
	private ImageView currentRouteAvoidHighwaysCheck;
	private ImageView currentRouteAvoidMinimizeHighwaysCheck;
	private ImageView currentRouteAvoidTollsCheck;
	private ImageView currentRouteAvoidMinimizeTollsCheck;
	private ImageView currentRouteTravelModeDrivingCheck;
	private ImageView currentRouteTravelModeWalkingCheck;

	private LinearLayout currentRouteRoundtripLayout;
	private LinearLayout currentRouteLockLastStopLayout;
	private LinearLayout currentRouteEndAnywhereLayout;
	private LinearLayout currentRouteDisableOptimizationEndAnywhereLayout;
	private LinearLayout currentRouteDisableOptimizationRoundTripLayout;
	private LinearLayout currentRouteDistanceLayout;
	private LinearLayout currentRouteTimeLayout;
	private LinearLayout currentRouteTimeWithTrafficLayout;
	private LinearLayout currentRouteNoRestrictionsLayout;
	private LinearLayout currentRouteAvoidHighwaysLayout;
	private LinearLayout currentRouteAvoidMinimizeHighwaysLayout;
	private LinearLayout currentRouteAvoidTollsLayout;
	private LinearLayout currentRouteAvoidMinimizeTollsLayout;
	private LinearLayout currentRouteTravelModeDrivingLayout;
	private LinearLayout currentRouteTravelModeWalkingLayout;

	/**
	 * Reference taken from DataProvider when data providers are initialised and replaced on each
	 * settings broadcast; the current-route tab reads and mutates this object directly.
	 */
	private Route currentRoute;
	/**
	 * Store for display and default-route choices, keyed by the literal strings used in the read
	 * and write calls below.
	 */
	private Settings settingsUserPreferences;
	/**
	 * Store read only for the account email shown on the general tab.
	 */
	private Settings settingsUserAccount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflated with no parent and no attachment, so layout parameters of the root come from
		// the container the framework later adds it to.
		View routeView = inflater.inflate(R.layout.settings_fragment, null,
				false);

		// Must run before initViews, because the listener setup reads settingsUserPreferences and
		// currentRoute and would hit null fields otherwise.
		initSettingsDataProviders();
		initViews(routeView);

		// Registered on the hosting activity after the views exist, since onReceive rebinds view
		// state; the matching unregister is in onDestroyView.
		getActivity().registerReceiver(settingsChangeBroadcastReceiver,
				new IntentFilter(ACTION_SETTINGS_CHANGE));

		trackScreen();

		return routeView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Unregisters on the same activity used for registration, so broadcasts after the view is
		// gone never touch released views.
		getActivity().unregisterReceiver(settingsChangeBroadcastReceiver);
	}

	/**
	 * Order matters: tab navigation must be bound first because the per-tab lookups search inside
	 * the scroll views it finds, and showHideSettingsBasedOnApp must come last so its visibility
	 * choices override the earlier ones.
	 */
	@Override
	public void initViews(View rootView)
	{
		initTabNavigation(rootView);
		initGeneralTabView();
		initDefaultTabView();
		initCurrentTabView();

		// Reopens the tab stored in the static currentTabId, which may have been preset through
		// setSettingsTabId before this view was created.
		selectTab(currentTabId);
		initViewsFunctionality();

		showHideSettingsBasedOnApp();
	}

	/**
	 * Final visibility pass: hides the tab strip, so only the general panel stays reachable
	 * through the UI, and hides the subscription section regardless of account type.
	 */
	private void showHideSettingsBasedOnApp()
	{
		// The tab bar is hidden, so only the general settings are shown
		settingsTabParentLayout.setVisibility(View.GONE);

		// The subscription plan section is hidden
		generalSettingsSubscriptionPlanLinearLayout.setVisibility(View.GONE);

		// Always makes the distance unit title and choices visible.
		setDistanceUnitSectionVisibility();
	}

	/**
	 * Every lookup is scoped to the general tab's scroll view, so ids shared with other panels
	 * cannot resolve to a view in another tab.
	 */
	private void initGeneralTabView()
	{
		generalSettingsSubscriptionPlanLinearLayout = (LinearLayout) generalTabContentScrollView.findViewById(R.id.general_settings_account_subscription_linear_layout);
		generalSettingsUpgradeButton = (ButtonWithIcon) generalTabContentScrollView.findViewById(R.id.settings_upgrade_button);
		generalSettingsEmailTextView = (TextView) generalTabContentScrollView.findViewById(R.id.settings_fragment_email);
		generalSettingsSubscruptionTitleTextView = (TextView) generalTabContentScrollView.findViewById(R.id.settings_fragment_account_subscription_title);
		generalSettingsSubscriptionValueTextView = (TextView) generalTabContentScrollView.findViewById(R.id.settings_fragment_account_subscription_value);
		generalSettingsDistanceUnitTitleTextView = (TextView) generalTabContentScrollView.findViewById(R.id.distance_unit_title_text_view);
		generalSettingsDistanceUnitLinearLayout = (LinearLayout) generalTabContentScrollView.findViewById(R.id.distance_unit_linear_layout);
		generalSettingsDistanceUnitKmLayout = (LinearLayout) generalTabContentScrollView.findViewById(R.id.settings_fragment_distance_unit_km_layout);
		generalSettingsDistanceUnitMiLayout = (LinearLayout) generalTabContentScrollView.findViewById(R.id.settings_fragment_distance_unit_mi_layout);
		generalSettingsDistanceUnitKmCheck = (ImageView) generalTabContentScrollView.findViewById(R.id.settings_fragment_distance_unit_km_check);
		generalSettingsDistanceUnitMiCheck = (ImageView) generalTabContentScrollView.findViewById(R.id.settings_fragment_distance_unit_mi_check);

		generalSettingsMapTypeNormalLayout = (LinearLayout) generalTabContentScrollView.findViewById(R.id.settings_fragment_normal_map_type_layout);
		generalSettingsMapTypeSatelliteLayout = (LinearLayout) generalTabContentScrollView.findViewById(R.id.settings_fragment_satellite_map_type_layout);
		generalSettingsMapTypeHybridLayout = (LinearLayout) generalTabContentScrollView.findViewById(R.id.settings_fragment_hybrid_map_type_layout);
		generalSettingsMapTypeTerrainLayout = (LinearLayout) generalTabContentScrollView.findViewById(R.id.settings_fragment_terrain_map_type_layout);
		generalSettingsMapTypeNormalCheck = (ImageView) generalTabContentScrollView.findViewById(R.id.settings_fragment_normal_map_type_check);
		generalSettingsMapTypeSatelliteCheck = (ImageView) generalTabContentScrollView.findViewById(R.id.settings_fragment_satellite_map_type_check);
		generalSettingsMapTypeHybridCheck = (ImageView) generalTabContentScrollView.findViewById(R.id.settings_fragment_hybrid_map_type_check);
		generalSettingsMapTypeTerrainCheck = (ImageView) generalTabContentScrollView.findViewById(R.id.settings_fragment_terrain_map_type_check);

		generalSettingsSignOutButton = (ButtonWithIcon) generalTabContentScrollView.findViewById(R.id.settings_fragment_sign_out_button);

		// The subscription section shows only for a primary account that is not read-only, e.g.
		// read-only false and primary true gives VISIBLE; showHideSettingsBasedOnApp later sets it
		// GONE anyway.
		generalSettingsSubscriptionPlanLinearLayout.setVisibility((!AccountUtils.isReadOnlyUser() && AccountUtils.isPrimaryAccount()) ?
				View.VISIBLE : View.GONE);
	}

	/**
	 * The default and current panels contain rows with identical ids, so each lookup goes through
	 * defaultRouteTabContentScrollView to get this panel's copy rather than the first match in the
	 * whole layout.
	 */
	private void initDefaultTabView()
	{
		defaultRouteRoundtripCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_roundtrip_check);
		defaultRouteLockLastStopCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_lock_last_detination_check);
		defaultRouteEndAnywhereCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_end_anywhere_check);
		defaultRouteDisableOptimizationEndAnywhereCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_disable_optimization_end_anywhere_check);
		defaultRouteDisableOptimizationRoundTripCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_disable_optimization_round_trip_check);
		defaultRouteDistanceCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_distance_check);
		defaultRouteTimeCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_time_check);
		defaultRouteTimeWithTrafficCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_time_with_traffic_check);
		defaultRouteNoRestrictionsCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_no_restrictions_check);
		defaultRouteAvoidHighwaysCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_highways_check);
		defaultRouteAvoidMinimizeHighwaysCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_minimize_highways_check);
		defaultRouteAvoidTollsCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_tolls_check);
		defaultRouteAvoidMinimizeTollsCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_minimize_tolls_check);
		defaultRouteTravelModeDrivingCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_travel_mode_driving_check);
		defaultRouteTravelModeWalkingCheck = (ImageView) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_travel_mode_walking_check);

		defaultRouteDistanceLayout = (LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_distance_layout);
		defaultRouteTimeLayout = (LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_time_layout);
		defaultRouteTimeWithTrafficLayout = (LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_time_with_traffic_layout);

		defaultRouteRoundtripLayout = (LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_roundtrip_layout);
		defaultRouteLockLastStopLayout = (LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_lock_last_destination_layout);
		defaultRouteEndAnywhereLayout = (LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_end_anywhere_layout);
		defaultRouteDisableOptimizationEndAnywhereLayout =
				(LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_disable_optimization_end_anywhere_layout);
		defaultRouteDisableOptimizationRoundTripLayout =
				(LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_disable_optimization_round_trip_layout);

		defaultRouteNoRestrictionsLayout = (LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_no_restrictions_layout);
		defaultRouteAvoidHighwaysLayout = (LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_highways_layout);
		defaultRouteAvoidMinimizeHighwaysLayout =
				(LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_minimize_highways_layout);
		defaultRouteAvoidTollsLayout = (LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_tolls_layout);
		defaultRouteAvoidMinimizeTollsLayout =
				(LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_minimize_tolls_layout);

		defaultRouteTravelModeDrivingLayout =
				(LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_travel_mode_driving_layout);
		defaultRouteTravelModeWalkingLayout =
				(LinearLayout) defaultRouteTabContentScrollView.findViewById(R.id.settings_fragment_travel_mode_walking_layout);
	}

	/**
	 * Same ids as the default panel, resolved inside currentRouteTabContentScrollView so these
	 * fields point at the current-route copies of each row.
	 */
	private void initCurrentTabView()
	{
		currentRouteRoundtripCheck = (ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_roundtrip_check);
		currentRouteLockLastStopCheck = (ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_lock_last_detination_check);
		currentRouteEndAnywhereCheck = (ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_end_anywhere_check);
		currentRouteDisableOptimizationEndAnywhereCheck =
				(ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_disable_optimization_end_anywhere_check);
		currentRouteDisableOptimizationRoundTripCheck =
				(ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_disable_optimization_round_trip_check);
		currentRouteDistanceCheck = (ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_distance_check);
		currentRouteTimeCheck = (ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_time_check);
		currentRouteTimeWithTrafficCheck = (ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_time_with_traffic_check);
		currentRouteNoRestrictionsCheck = (ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_no_restrictions_check);
		currentRouteAvoidHighwaysCheck = (ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_highways_check);
		currentRouteAvoidMinimizeHighwaysCheck =
				(ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_minimize_highways_check);
		currentRouteAvoidTollsCheck = (ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_tolls_check);
		currentRouteAvoidMinimizeTollsCheck =
				(ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_minimize_tolls_check);
		currentRouteTravelModeDrivingCheck =
				(ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_travel_mode_driving_check);
		currentRouteTravelModeWalkingCheck =
				(ImageView) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_travel_mode_walking_check);

		currentRouteDistanceLayout = (LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_distance_layout);
		currentRouteTimeLayout = (LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_time_layout);
		currentRouteTimeWithTrafficLayout =
				(LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_time_with_traffic_layout);

		currentRouteRoundtripLayout = (LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_roundtrip_layout);
		currentRouteLockLastStopLayout =
				(LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_lock_last_destination_layout);
		currentRouteEndAnywhereLayout =
				(LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_end_anywhere_layout);
		currentRouteDisableOptimizationEndAnywhereLayout =
				(LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_disable_optimization_end_anywhere_layout);
		currentRouteDisableOptimizationRoundTripLayout =
				(LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_disable_optimization_round_trip_layout);

		currentRouteNoRestrictionsLayout =
				(LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_no_restrictions_layout);
		currentRouteAvoidHighwaysLayout =
				(LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_highways_layout);
		currentRouteAvoidMinimizeHighwaysLayout =
				(LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_minimize_highways_layout);
		currentRouteAvoidTollsLayout =
				(LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_tolls_layout);
		currentRouteAvoidMinimizeTollsLayout =
				(LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_avoid_minimize_tolls_layout);

		currentRouteTravelModeDrivingLayout =
				(LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_travel_mode_driving_layout);
		currentRouteTravelModeWalkingLayout =
				(LinearLayout) currentRouteTabContentScrollView.findViewById(R.id.settings_fragment_travel_mode_walking_layout);
	}

	/**
	 * Binds the tab headers, indicators, labels and content panels, and installs the tab click
	 * handlers; the content scroll views found here are the roots that the per-tab lookups search.
	 */
	private void initTabNavigation(View rootView)
	{
		settingsTabParentLayout = (LinearLayout) rootView.findViewById(R.id.settings_tab_linear_layout);
		generalTabRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.general_settings_tab_relative_layout);
		defaultRouteTabRelativeLayout =
				(RelativeLayout) rootView.findViewById(R.id.default_route_settings_tab_relative_layout);
		generalSettingsTabIndicatorView = rootView.findViewById(R.id.general_settings_tab_indicator_view);
		defaultRouteSettingsTabIndicatorView =
				rootView.findViewById(R.id.default_route_settings_tab_indicator_view);
		currentRouteSettingsTabIndicatorView =
				rootView.findViewById(R.id.current_route_settings_tab_indicator_view);
		currentRouteTabRelativeLayout =
				(RelativeLayout) rootView.findViewById(R.id.current_route_settings_tab_relative_layout);

		generalTabTextView = (TextView) rootView.findViewById(R.id.general_settings_tab_text_view);
		defaultRouteTabTextView = (TextView) rootView.findViewById(R.id.default_route_settings_tab_text_view);
		currentRouteTabTextView = (TextView) rootView.findViewById(R.id.current_route_settings_tab_text_view);

		generalTabContentScrollView = (ScrollView) rootView.findViewById(R.id.general_settings_tab_content_linear_layout);
		defaultRouteTabContentScrollView =
				(ScrollView) rootView.findViewById(R.id.default_route_settings_tab_content_scroll_view);
		currentRouteTabContentScrollView =
				(ScrollView) rootView.findViewById(R.id.current_route_settings_tab_content_scroll_view);

		generalTabRelativeLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTab(TAB_GENERAL_SETTINGS);
			}
		});

		defaultRouteTabRelativeLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTab(TAB_DEFAULT_ROUTE_SETTINGS);
			}
		});

		// The current-route tab opens only when DataProvider reports a current route; otherwise a
		// warning dialog is shown and the selected tab stays as it was.
		currentRouteTabRelativeLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (DataProvider.getInstance().isThereAnyCurrentRoute())
				{
					selectTab(TAB_CURRENT_ROUTE_SETTINGS);
				}
				else
				{
					showNoCurrentRouteAlertDialog();
				}
			}
		});

		// Read-only users get no tab strip; showHideSettingsBasedOnApp later hides it for
		// everyone.
		settingsTabParentLayout.setVisibility(AccountUtils.isReadOnlyUser()? View.GONE : View.VISIBLE);
	}

	/**
	 * Shows exactly one tab's indicator and panel and colours its label as selected, leaving the
	 * other two GONE and normal-coloured. Example: tabId 1 makes the default-route indicator and
	 * scroll view VISIBLE and its label use tab_selected_text_color, while general and current are
	 * GONE.
	 */
	private void selectTab(int tabId)
	{
		// Stored before any view work so the next view creation reopens this tab.
		currentTabId = tabId;

		// Colours are resolved from resources on each call through ContextCompat, which needs the
		// fragment to be attached to a context.
		int tabSelectedTextColor =
				ContextCompat.getColor(getContext(), R.color.tab_selected_text_color);
		int tabNormalTextColor =
				ContextCompat.getColor(getContext(), R.color.tab_normal_text_color);

		generalSettingsTabIndicatorView.setVisibility(tabId ==
		                                              TAB_GENERAL_SETTINGS? View.VISIBLE : View.GONE);
		defaultRouteSettingsTabIndicatorView.setVisibility(tabId ==
		                                                   TAB_DEFAULT_ROUTE_SETTINGS? View.VISIBLE : View.GONE);
		currentRouteSettingsTabIndicatorView.setVisibility(tabId ==
		                                                   TAB_CURRENT_ROUTE_SETTINGS? View.VISIBLE : View.GONE);

		generalTabContentScrollView.setVisibility(tabId ==
		                                          TAB_GENERAL_SETTINGS? View.VISIBLE : View.GONE);
		defaultRouteTabContentScrollView.setVisibility(tabId ==
		                                               TAB_DEFAULT_ROUTE_SETTINGS? View.VISIBLE : View.GONE);
		currentRouteTabContentScrollView.setVisibility(tabId ==
		                                               TAB_CURRENT_ROUTE_SETTINGS? View.VISIBLE : View.GONE);

		generalTabTextView.setTextColor(tabId ==
		                                TAB_GENERAL_SETTINGS? tabSelectedTextColor : tabNormalTextColor);
		defaultRouteTabTextView.setTextColor(tabId ==
		                                     TAB_DEFAULT_ROUTE_SETTINGS? tabSelectedTextColor : tabNormalTextColor);
		currentRouteTabTextView.setTextColor(tabId ==
		                                     TAB_CURRENT_ROUTE_SETTINGS? tabSelectedTextColor : tabNormalTextColor);
	}

	/**
	 * Called at creation and again on each settings broadcast; each call creates fresh Settings
	 * objects and re-reads the current route, so later reads see the latest stored values and
	 * route.
	 */
	private void initSettingsDataProviders()
	{
		dbAdapter = DBAdapter.getInstance(getActivity());
		// May be a different Route instance after a broadcast; listeners read the field at click
		// time, so they follow the replacement.
		currentRoute = DataProvider.getInstance().getCurrentRoute();

		settingsUserPreferences = new Settings(getActivity(), "settingsUserPreferences");
		settingsUserAccount = new Settings(getActivity(), "settingsUserAccount");
	}

	/**
	 * Each step hides its checks first and then shows those matching stored state, so it can be
	 * re-run from the broadcast receiver without leaving stale checks visible.
	 */
	private void initViewsFunctionality()
	{
		initGeneralTabViewFunctionality();
		initDefaultRouteTabViewFunctionality();
		initCurrentRouteTabViewFunctionality();
	}

	/**
	 * Fills the general tab from stored values and sets its click handlers; setOnClickListener
	 * replaces any earlier listener, so re-running on a broadcast does not stack handlers.
	 */
	private void initGeneralTabViewFunctionality()
	{
		setupUpgradeButton();

		// Null means the user type matched no known case, and the subscription text is then left
		// with whatever it already shows.
		String subscriptionPlan = getCurrentPlanUpgradeDescription();
		if (subscriptionPlan != null)
		{
			generalSettingsSubscriptionValueTextView.setText(subscriptionPlan);
		}

		// Shows the stored account email, or an empty text when none is stored.
		generalSettingsEmailTextView.setText(settingsUserAccount.getString("device_email", ""));

		// Both distance checks are cleared before the stored unit is applied further down, so a
		// refresh never leaves both visible.
		generalSettingsDistanceUnitKmCheck.setVisibility(View.INVISIBLE);
		generalSettingsDistanceUnitMiCheck.setVisibility(View.INVISIBLE);

		// Choosing miles stores 0 and choosing kilometres stores 1 under the same key that is read
		// below; changing one side means changing both.
		generalSettingsDistanceUnitMiLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putInt("keySettingsDisntnceUnit", 0);
				generalSettingsDistanceUnitMiCheck.setVisibility(View.VISIBLE);
				generalSettingsDistanceUnitKmCheck.setVisibility(View.INVISIBLE);
			}
		});

		generalSettingsDistanceUnitKmLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putInt("keySettingsDisntnceUnit", 1);
				generalSettingsDistanceUnitMiCheck.setVisibility(View.INVISIBLE);
				generalSettingsDistanceUnitKmCheck.setVisibility(View.VISIBLE);
			}
		});

		// Defaults to 0 when nothing is stored, which selects the first map type row; the four row
		// listeners below store 0 to 3 under the same key.
		int mapTypeId = settingsUserPreferences.getInt("KEY_SETTINGS_MAP_TYPE", 0);
		setGeneralSettingsMapTypeCheckboxVisibilities(mapTypeId);

		generalSettingsMapTypeNormalLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				settingsUserPreferences.putInt("KEY_SETTINGS_MAP_TYPE", 0);
				setGeneralSettingsMapTypeCheckboxVisibilities(0);
			}
		});

		generalSettingsMapTypeSatelliteLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				settingsUserPreferences.putInt("KEY_SETTINGS_MAP_TYPE", 1);
				setGeneralSettingsMapTypeCheckboxVisibilities(1);
			}
		});

		generalSettingsMapTypeHybridLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				settingsUserPreferences.putInt("KEY_SETTINGS_MAP_TYPE", 2);
				setGeneralSettingsMapTypeCheckboxVisibilities(2);
			}
		});

		generalSettingsMapTypeTerrainLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				settingsUserPreferences.putInt("KEY_SETTINGS_MAP_TYPE", 3);
				setGeneralSettingsMapTypeCheckboxVisibilities(3);
			}
		});

		// Read after the listeners are set; with no stored value the default 0 shows the miles
		// check, and any value other than 0 or 1 leaves both checks hidden.
		int distanceUnit = settingsUserPreferences.getInt("keySettingsDisntnceUnit", 0);
		switch (distanceUnit)
		{
			case 0: // mi
				generalSettingsDistanceUnitMiCheck.setVisibility(View.VISIBLE);
				break;
			case 1: // km
				generalSettingsDistanceUnitKmCheck.setVisibility(View.VISIBLE);
				break;
		}

		// Sign out is handed to the host activity, which is cast to MainActivity without a type
		// check, unlike the upgrade handler.
		generalSettingsSignOutButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final MainActivity mainActivity = (MainActivity) mParentActivity;
				mainActivity.handleLogout();
			}
		});
	}

	// Map types: 0 normal, 1 satellite, 2 hybrid, 3 terrain
	private void setGeneralSettingsMapTypeCheckboxVisibilities(int mapTypeId)
	{
		// Exactly one check is VISIBLE for ids 0 to 3; any other id leaves all four INVISIBLE,
		// which keeps each row's space in the layout.
		generalSettingsMapTypeNormalCheck.setVisibility((mapTypeId == 0) ? View.VISIBLE
				: View.INVISIBLE);
		generalSettingsMapTypeSatelliteCheck.setVisibility((mapTypeId == 1) ? View.VISIBLE
				: View.INVISIBLE);
		generalSettingsMapTypeHybridCheck.setVisibility((mapTypeId == 2) ? View.VISIBLE
				: View.INVISIBLE);
		generalSettingsMapTypeTerrainCheck.setVisibility((mapTypeId == 3) ? View.VISIBLE
				: View.INVISIBLE);
	}

	/**
	 * Turns three stored flags (round trip, lock last stop, optimization enabled) into one of five
	 * mutually exclusive mode rows, and shows single-choice checks for optimization target, avoid
	 * option and travel mode.
	 */
	private void initDefaultRouteTabViewFunctionality()
	{
		// Hiding all checkmarks
		defaultRouteRoundtripCheck.setVisibility(View.INVISIBLE);
		defaultRouteLockLastStopCheck.setVisibility(View.INVISIBLE);
		defaultRouteEndAnywhereCheck.setVisibility(View.INVISIBLE);
		defaultRouteDisableOptimizationEndAnywhereCheck.setVisibility(View.INVISIBLE);
		defaultRouteDisableOptimizationRoundTripCheck.setVisibility(View.INVISIBLE);
		defaultRouteDistanceCheck.setVisibility(View.INVISIBLE);
		defaultRouteTimeCheck.setVisibility(View.INVISIBLE);
		defaultRouteTimeWithTrafficCheck.setVisibility(View.INVISIBLE);
		defaultRouteNoRestrictionsCheck.setVisibility(View.INVISIBLE);
		defaultRouteAvoidHighwaysCheck.setVisibility(View.INVISIBLE);
		defaultRouteAvoidMinimizeHighwaysCheck.setVisibility(View.INVISIBLE);
		defaultRouteAvoidTollsCheck.setVisibility(View.INVISIBLE);
		defaultRouteAvoidMinimizeTollsCheck.setVisibility(View.INVISIBLE);
		defaultRouteTravelModeDrivingCheck.setVisibility(View.INVISIBLE);
		defaultRouteTravelModeWalkingCheck.setVisibility(View.INVISIBLE);

		// setting checks visibility meaningfully based on settings
		boolean checkRoundtrip = false;
		// One flag per mode row; at most one of them becomes true because the conditions below
		// cover disjoint flag combinations.
		boolean checkLockLastStop = false;
		boolean checkEndAnywhere = false;
		boolean checkDisableOptimizationEndAnywhere = false;
		boolean checkDisableOptimizationRoundtrip = false;

		// Missing keys default to round trip off, last stop unlocked and optimization enabled, so
		// a fresh install shows the end-anywhere mode.
		boolean roundTrip = settingsUserPreferences.getBoolean("keySettingsRountrip", false);
		boolean lockStop = settingsUserPreferences.getBoolean("keySettingsLastStop", false);
		// Stored as an enabled flag and inverted here, so true means optimization is turned off.
		boolean disableOptimization = !settingsUserPreferences.getBoolean("keySettingsOptimizationEnabled", true);

		// Round trip and locked last stop together are resolved in favour of round trip, and the
		// resolved pair is written back so the stored values stop conflicting.
		if (roundTrip && lockStop)
		{
			roundTrip = true;
			lockStop = false;
			settingsUserPreferences.putBoolean("keySettingsRountrip", roundTrip);
			settingsUserPreferences.putBoolean("keySettingsLastStop", lockStop);
		}

		// Trace: roundTrip true, lockStop false, optimization enabled gives the round-trip row;
		// roundTrip false, lockStop false, optimization disabled gives the disable-optimization
		// end-anywhere row.
		if (roundTrip && !lockStop && !disableOptimization)
			checkRoundtrip = true;

		if (!roundTrip && lockStop && !disableOptimization)
			checkLockLastStop = true;

		// Locked last stop with optimization disabled matches none of these conditions, so no mode
		// row is checked in that case.
		if (!roundTrip && disableOptimization && !lockStop)
			checkDisableOptimizationEndAnywhere = true;

		if (roundTrip && disableOptimization && !lockStop)
			checkDisableOptimizationRoundtrip = true;

		if (!roundTrip && !lockStop && !disableOptimization)
			checkEndAnywhere = true;

		if (checkRoundtrip)
			defaultRouteRoundtripCheck.setVisibility(View.VISIBLE);

		if (checkLockLastStop)
			defaultRouteLockLastStopCheck.setVisibility(View.VISIBLE);

		if (checkDisableOptimizationEndAnywhere)
			defaultRouteDisableOptimizationEndAnywhereCheck.setVisibility(View.VISIBLE);

		if (checkDisableOptimizationRoundtrip)
			defaultRouteDisableOptimizationRoundTripCheck.setVisibility(View.VISIBLE);

		if (checkEndAnywhere)
			defaultRouteEndAnywhereCheck.setVisibility(View.VISIBLE);

		// Missing key defaults to 0, the distance row; 1 and 2 select the time rows, and any other
		// value shows no check.
		int optimizedFor = settingsUserPreferences.getInt("keySettingsOptimizationFor", 0);
		switch (optimizedFor)
		{
			case 0: // Distance
				defaultRouteDistanceCheck.setVisibility(View.VISIBLE);
				break;
			case 1:
				defaultRouteTimeCheck.setVisibility(View.VISIBLE);
				break;
			case 2:
				defaultRouteTimeWithTrafficCheck.setVisibility(View.VISIBLE);
				break;
		}

		// Missing key defaults to 4, the no-restrictions row; 0 to 3 pick the avoid rows in the
		// order below, and other values show no check.
		int avoid = settingsUserPreferences.getInt("keySettingsAvoid", 4);
		switch (avoid)
		{
			case 0:
				defaultRouteAvoidHighwaysCheck.setVisibility(View.VISIBLE);
				break;
			case 1:
				defaultRouteAvoidMinimizeHighwaysCheck.setVisibility(View.VISIBLE);
				break;
			case 2:
				defaultRouteAvoidTollsCheck.setVisibility(View.VISIBLE);
				break;
			case 3:
				defaultRouteAvoidMinimizeTollsCheck.setVisibility(View.VISIBLE);
				break;
			case 4:
				defaultRouteNoRestrictionsCheck.setVisibility(View.VISIBLE);
				break;
		}

		// Missing key defaults to 0, driving; 1 is walking.
		int travelMode =
				settingsUserPreferences.getInt("keySettingsTravelMode", 0);
		switch (travelMode)
		{
			case 0:
				defaultRouteTravelModeDrivingCheck.setVisibility(View.VISIBLE);
				break;
			case 1:
				defaultRouteTravelModeWalkingCheck.setVisibility(View.VISIBLE);
				break;
		}

		// change value
		defaultRouteRoundtripLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each mode row writes all three flags together so the stored combination always
				// matches exactly one row, and never stores round trip and locked last stop both
				// true.
				settingsUserPreferences.putBoolean("keySettingsRountrip", true);
				settingsUserPreferences.putBoolean("keySettingsLastStop", false);
				settingsUserPreferences.putBoolean("keySettingsOptimizationEnabled", true);
				defaultRouteRoundtripCheck.setVisibility(View.VISIBLE);
				defaultRouteLockLastStopCheck.setVisibility(View.INVISIBLE);
				defaultRouteEndAnywhereCheck.setVisibility(View.INVISIBLE);
				defaultRouteDisableOptimizationEndAnywhereCheck.setVisibility(View.INVISIBLE);
				defaultRouteDisableOptimizationRoundTripCheck.setVisibility(View.INVISIBLE);
			}
		});

		defaultRouteLockLastStopLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putBoolean("keySettingsRountrip", false);
				settingsUserPreferences.putBoolean("keySettingsLastStop", true);
				settingsUserPreferences.putBoolean("keySettingsOptimizationEnabled", true);
				defaultRouteRoundtripCheck.setVisibility(View.INVISIBLE);
				defaultRouteLockLastStopCheck.setVisibility(View.VISIBLE);
				defaultRouteEndAnywhereCheck.setVisibility(View.INVISIBLE);
				defaultRouteDisableOptimizationEndAnywhereCheck.setVisibility(View.INVISIBLE);
				defaultRouteDisableOptimizationRoundTripCheck.setVisibility(View.INVISIBLE);
			}
		});

		defaultRouteEndAnywhereLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putBoolean("keySettingsRountrip", false);
				settingsUserPreferences.putBoolean("keySettingsLastStop", false);
				settingsUserPreferences.putBoolean("keySettingsOptimizationEnabled", true);
				defaultRouteRoundtripCheck.setVisibility(View.INVISIBLE);
				defaultRouteLockLastStopCheck.setVisibility(View.INVISIBLE);
				defaultRouteEndAnywhereCheck.setVisibility(View.VISIBLE);
				defaultRouteDisableOptimizationEndAnywhereCheck.setVisibility(View.INVISIBLE);
				defaultRouteDisableOptimizationRoundTripCheck.setVisibility(View.INVISIBLE);
			}
		});

		// The two disable-optimization rows store the enabled flag as false and differ only in the
		// round-trip flag.
		defaultRouteDisableOptimizationEndAnywhereLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putBoolean("keySettingsRountrip", false);
				settingsUserPreferences.putBoolean("keySettingsLastStop", false);
				settingsUserPreferences.putBoolean("keySettingsOptimizationEnabled", false);
				defaultRouteRoundtripCheck.setVisibility(View.INVISIBLE);
				defaultRouteLockLastStopCheck.setVisibility(View.INVISIBLE);
				defaultRouteEndAnywhereCheck.setVisibility(View.INVISIBLE);
				defaultRouteDisableOptimizationEndAnywhereCheck.setVisibility(View.VISIBLE);
				defaultRouteDisableOptimizationRoundTripCheck.setVisibility(View.INVISIBLE);
			}
		});

		defaultRouteDisableOptimizationRoundTripLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putBoolean("keySettingsRountrip", true);
				settingsUserPreferences.putBoolean("keySettingsLastStop", false);
				settingsUserPreferences.putBoolean("keySettingsOptimizationEnabled", false);
				defaultRouteRoundtripCheck.setVisibility(View.INVISIBLE);
				defaultRouteLockLastStopCheck.setVisibility(View.INVISIBLE);
				defaultRouteEndAnywhereCheck.setVisibility(View.INVISIBLE);
				defaultRouteDisableOptimizationEndAnywhereCheck.setVisibility(View.INVISIBLE);
				defaultRouteDisableOptimizationRoundTripCheck.setVisibility(View.VISIBLE);
			}
		});

		// The optimization target rows store 0, 1 and 2, the same values the switch above maps
		// back to checks.
		defaultRouteDistanceLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putInt("keySettingsOptimizationFor", 0);
				defaultRouteDistanceCheck.setVisibility(View.VISIBLE);
				defaultRouteTimeCheck.setVisibility(View.INVISIBLE);
				defaultRouteTimeWithTrafficCheck.setVisibility(View.INVISIBLE);
			}
		});

		defaultRouteTimeLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putInt("keySettingsOptimizationFor", 1);
				defaultRouteDistanceCheck.setVisibility(View.INVISIBLE);
				defaultRouteTimeCheck.setVisibility(View.VISIBLE);
				defaultRouteTimeWithTrafficCheck.setVisibility(View.INVISIBLE);
			}
		});

		defaultRouteTimeWithTrafficLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putInt("keySettingsOptimizationFor", 2);
				defaultRouteDistanceCheck.setVisibility(View.INVISIBLE);
				defaultRouteTimeCheck.setVisibility(View.INVISIBLE);
				defaultRouteTimeWithTrafficCheck.setVisibility(View.VISIBLE);
			}
		});

		// The avoid rows store 4 for no restrictions and 0 to 3 for the others, matching the
		// switch that restores the checks.
		defaultRouteNoRestrictionsLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putInt("keySettingsAvoid", 4);
				defaultRouteNoRestrictionsCheck.setVisibility(View.VISIBLE);
				defaultRouteAvoidHighwaysCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidMinimizeHighwaysCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidTollsCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidMinimizeTollsCheck.setVisibility(View.INVISIBLE);
			}
		});

		defaultRouteAvoidHighwaysLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putInt("keySettingsAvoid", 0);
				defaultRouteNoRestrictionsCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidHighwaysCheck.setVisibility(View.VISIBLE);
				defaultRouteAvoidMinimizeHighwaysCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidTollsCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidMinimizeTollsCheck.setVisibility(View.INVISIBLE);
			}
		});

		defaultRouteAvoidMinimizeHighwaysLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putInt("keySettingsAvoid", 1);
				defaultRouteNoRestrictionsCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidHighwaysCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidMinimizeHighwaysCheck.setVisibility(View.VISIBLE);
				defaultRouteAvoidTollsCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidMinimizeTollsCheck.setVisibility(View.INVISIBLE);
			}
		});

		defaultRouteAvoidTollsLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putInt("keySettingsAvoid", 2);
				defaultRouteNoRestrictionsCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidHighwaysCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidMinimizeHighwaysCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidTollsCheck.setVisibility(View.VISIBLE);
				defaultRouteAvoidMinimizeTollsCheck.setVisibility(
						View.INVISIBLE);
			}
		});

		defaultRouteAvoidMinimizeTollsLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putInt("keySettingsAvoid", 3);
				defaultRouteNoRestrictionsCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidHighwaysCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidMinimizeHighwaysCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidTollsCheck.setVisibility(View.INVISIBLE);
				defaultRouteAvoidMinimizeTollsCheck.setVisibility(View.VISIBLE);
			}
		});

		// Travel mode rows store 0 for driving and 1 for walking.
		defaultRouteTravelModeDrivingLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putInt("keySettingsTravelMode", 0);
				defaultRouteTravelModeDrivingCheck.setVisibility(View.VISIBLE);
				defaultRouteTravelModeWalkingCheck.setVisibility(View.INVISIBLE);
			}
		});

		defaultRouteTravelModeWalkingLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settingsUserPreferences.putInt("keySettingsTravelMode", 1);
				defaultRouteTravelModeDrivingCheck.setVisibility(View.INVISIBLE);
				defaultRouteTravelModeWalkingCheck.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Mirrors the default tab but reads from and writes to the Route object: flags and string
	 * fields of currentRoute pick the checks, and each click mutates the route and persists it.
	 */
	private void initCurrentRouteTabViewFunctionality()
	{
		// Hiding all checkmarks
		currentRouteRoundtripCheck.setVisibility(View.INVISIBLE);
		currentRouteLockLastStopCheck.setVisibility(View.INVISIBLE);
		currentRouteEndAnywhereCheck.setVisibility(View.INVISIBLE);
		currentRouteDisableOptimizationEndAnywhereCheck.setVisibility(View.INVISIBLE);
		currentRouteDisableOptimizationRoundTripCheck.setVisibility(View.INVISIBLE);
		currentRouteDistanceCheck.setVisibility(View.INVISIBLE);
		currentRouteTimeCheck.setVisibility(View.INVISIBLE);
		currentRouteTimeWithTrafficCheck.setVisibility(View.INVISIBLE);
		currentRouteNoRestrictionsCheck.setVisibility(View.INVISIBLE);
		currentRouteAvoidHighwaysCheck.setVisibility(View.INVISIBLE);
		currentRouteAvoidMinimizeHighwaysCheck.setVisibility(View.INVISIBLE);
		currentRouteAvoidTollsCheck.setVisibility(View.INVISIBLE);
		currentRouteAvoidMinimizeTollsCheck.setVisibility(View.INVISIBLE);
		currentRouteTravelModeDrivingCheck.setVisibility(View.INVISIBLE);
		currentRouteTravelModeWalkingCheck.setVisibility(View.INVISIBLE);

		// setting checks visibility meaningfully based on settings
		currentRouteRoundtripCheck.setVisibility(View.INVISIBLE);
		currentRouteLockLastStopCheck.setVisibility(View.INVISIBLE);
		currentRouteEndAnywhereCheck.setVisibility(View.INVISIBLE);

		// At most one of these five flags ends up true for any combination of the three route
		// flags read below.
		boolean checkRoundTrip = false;
		boolean checkLockLastStop = false;
		boolean checkEndAnyWhere = false;
		boolean checkDisableOptimizationEndAnyWhere = false;
		boolean checkDisableOptimizationRoundTrip = false;

		// All fields are read straight from currentRoute, so this method relies on DataProvider
		// having returned a route when the data providers were last initialised.
		final boolean roundTrip = currentRoute.isRoundTrip();
		final boolean lockStop = currentRoute.isLockLast();
		final boolean disableOptimization = currentRoute.isOptimizationDisabled();

		// When optimization is disabled only the round-trip flag chooses the row and the lock-last
		// flag is ignored; e.g. disabled with roundTrip false checks the disable-optimization
		// end-anywhere row.
		if (disableOptimization && !currentRoute.isRoundTrip())
		{
			checkDisableOptimizationEndAnyWhere = true;
		}

		if (disableOptimization && currentRoute.isRoundTrip())
		{
			checkDisableOptimizationRoundTrip = true;
		}

		// These three enabled-optimization rows follow the default tab's rules, except that a
		// route with round trip and lock last both set and optimization enabled checks no mode
		// row, since no normalisation is done here.
		if (roundTrip && !lockStop && !disableOptimization)
		{
			checkRoundTrip = true;
		}

		if (!roundTrip && lockStop && !disableOptimization)
		{
			checkLockLastStop = true;
		}

		if (!roundTrip && !lockStop && !disableOptimization)
		{
			checkEndAnyWhere = true;
		}

		// Every mode check is set explicitly, visible or invisible, from the computed flags.
		currentRouteRoundtripCheck.setVisibility((checkRoundTrip? View.VISIBLE : View.INVISIBLE));
		currentRouteLockLastStopCheck.setVisibility(
				(checkLockLastStop? View.VISIBLE : View.INVISIBLE));
		currentRouteDisableOptimizationEndAnywhereCheck.setVisibility(
				(checkDisableOptimizationEndAnyWhere? View.VISIBLE : View.INVISIBLE));
		currentRouteEndAnywhereCheck.setVisibility(
				(checkEndAnyWhere? View.VISIBLE : View.INVISIBLE));
		currentRouteDisableOptimizationRoundTripCheck.setVisibility((checkDisableOptimizationRoundTrip? View.VISIBLE
				: View.INVISIBLE));

		// A null travel mode shows no check; the exact string "Driving" checks driving and any
		// other non-null value checks walking.
		final String travelMode = currentRoute.getTravelMode();
		if (travelMode != null)
		{
			if (travelMode.equals("Driving"))
			{
				currentRouteTravelModeDrivingCheck.setVisibility(View.VISIBLE);
			}
			else
			{
				currentRouteTravelModeWalkingCheck.setVisibility(View.VISIBLE);
			}
		}

		// Values are compared case-sensitively: "timeWithTraffic" and "Time" pick the time rows,
		// and any other non-null string, not only "Distance", falls back to the distance check.
		final String optimize = currentRoute.getOptimize();
		if (optimize != null)
		{
			if (optimize.equals("timeWithTraffic"))
			{
				currentRouteTimeWithTrafficCheck.setVisibility(View.VISIBLE);
			}
			else if (optimize.equals("Time"))
			{
				currentRouteTimeCheck.setVisibility(View.VISIBLE);
			}
			else
			{
				currentRouteDistanceCheck.setVisibility(View.VISIBLE);
			}
		}

		// Only the five exact strings written by the click handlers below get a check; an unknown
		// or null avoid value leaves every avoid check hidden.
		final String avoid = currentRoute.getAvoid();
		if (avoid != null)
		{
			if (avoid.equals("Highways"))
			{
				currentRouteAvoidHighwaysCheck.setVisibility(View.VISIBLE);
			}
			else if (avoid.equals("Tolls"))
			{
				currentRouteAvoidTollsCheck.setVisibility(View.VISIBLE);
			}
			else if (avoid.equals("minimizeHighways"))
			{
				currentRouteAvoidMinimizeHighwaysCheck.setVisibility(View.VISIBLE);
			}
			else if (avoid.equals("minimizeTolls"))
			{
				currentRouteAvoidMinimizeTollsCheck.setVisibility(View.VISIBLE);
			}
			else if (avoid.equals(""))
			{
				// An empty avoid string means no restrictions, the same value the no-restrictions
				// row stores.
				currentRouteNoRestrictionsCheck.setVisibility(View.VISIBLE);
			}
		}

		// change value
		currentRouteRoundtripLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Mode rows set all three route flags at once, so the route always matches one
				// mode row after a click.
				currentRoute.setRoundTrip(true);
				currentRoute.setLockLast(false);
				// Each handler in this tab calls setOptimization(false) before saving, whatever
				// field it changes.
				currentRoute.setOptimization(false);
				currentRoute.setOptimizationAsDisabled(false);

				// The route is written through DBAdapter before the checks change;
				// changeCurrentRouteSettings then saves it again through DataProvider.
				invalidateCurrentRoute();

				currentRouteRoundtripCheck.setVisibility(View.VISIBLE);
				currentRouteLockLastStopCheck.setVisibility(View.INVISIBLE);
				currentRouteEndAnywhereCheck.setVisibility(View.INVISIBLE);
				currentRouteDisableOptimizationEndAnywhereCheck.setVisibility(View.INVISIBLE);
				currentRouteDisableOptimizationRoundTripCheck.setVisibility(View.INVISIBLE);

				// Passes the activity as context for DBAdapter; the fragment must still be
				// attached when the click arrives.
				changeCurrentRouteSettings(getActivity());
			}
		});

		currentRouteLockLastStopLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentRoute.setRoundTrip(false);
				currentRoute.setLockLast(true);
				currentRoute.setOptimization(false);
				currentRoute.setOptimizationAsDisabled(false);

				invalidateCurrentRoute();

				currentRouteRoundtripCheck.setVisibility(View.INVISIBLE);
				currentRouteLockLastStopCheck.setVisibility(View.VISIBLE);
				currentRouteEndAnywhereCheck.setVisibility(View.INVISIBLE);
				currentRouteDisableOptimizationEndAnywhereCheck.setVisibility(View.INVISIBLE);
				currentRouteDisableOptimizationRoundTripCheck.setVisibility(View.INVISIBLE);

				changeCurrentRouteSettings(getActivity());
			}
		});

		currentRouteEndAnywhereLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentRoute.setRoundTrip(false);
				currentRoute.setLockLast(false);
				currentRoute.setOptimization(false);
				currentRoute.setOptimizationAsDisabled(false);

				invalidateCurrentRoute();

				currentRouteRoundtripCheck.setVisibility(View.INVISIBLE);
				currentRouteLockLastStopCheck.setVisibility(View.INVISIBLE);
				currentRouteEndAnywhereCheck.setVisibility(View.VISIBLE);
				currentRouteDisableOptimizationEndAnywhereCheck.setVisibility(View.INVISIBLE);
				currentRouteDisableOptimizationRoundTripCheck.setVisibility(View.INVISIBLE);

				changeCurrentRouteSettings(getActivity());
			}
		});

		// Disable-optimization rows differ from the enabled ones only by
		// setOptimizationAsDisabled(true), with round trip chosen by the row.
		currentRouteDisableOptimizationEndAnywhereLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentRoute.setRoundTrip(false);
				currentRoute.setLockLast(false);
				currentRoute.setOptimization(false);
				currentRoute.setOptimizationAsDisabled(true);

				invalidateCurrentRoute();

				currentRouteRoundtripCheck.setVisibility(View.INVISIBLE);
				currentRouteLockLastStopCheck.setVisibility(View.INVISIBLE);
				currentRouteEndAnywhereCheck.setVisibility(View.INVISIBLE);
				currentRouteDisableOptimizationEndAnywhereCheck.setVisibility(View.VISIBLE);
				currentRouteDisableOptimizationRoundTripCheck.setVisibility(View.INVISIBLE);

				changeCurrentRouteSettings(getActivity());
			}
		});

		currentRouteDisableOptimizationRoundTripLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentRoute.setRoundTrip(true);
				currentRoute.setLockLast(false);
				currentRoute.setOptimization(false);
				currentRoute.setOptimizationAsDisabled(true);

				invalidateCurrentRoute();

				currentRouteRoundtripCheck.setVisibility(View.INVISIBLE);
				currentRouteLockLastStopCheck.setVisibility(View.INVISIBLE);
				currentRouteEndAnywhereCheck.setVisibility(View.INVISIBLE);
				currentRouteDisableOptimizationEndAnywhereCheck.setVisibility(View.INVISIBLE);
				currentRouteDisableOptimizationRoundTripCheck.setVisibility(View.VISIBLE);

				changeCurrentRouteSettings(getActivity());
			}
		});

		currentRouteDistanceLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The strings written here are the same ones the read-back above compares against;
				// renaming one side breaks the restored check.
				currentRoute.setOptimize("Distance");
				currentRoute.setOptimization(false);
				invalidateCurrentRoute();

				currentRouteDistanceCheck.setVisibility(View.VISIBLE);
				currentRouteTimeCheck.setVisibility(View.INVISIBLE);
				currentRouteTimeWithTrafficCheck.setVisibility(View.INVISIBLE);

				changeCurrentRouteSettings(getActivity());
			}
		});

		currentRouteTimeLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentRoute.setOptimize("Time");
				currentRoute.setOptimization(false);
				invalidateCurrentRoute();

				currentRouteDistanceCheck.setVisibility(View.INVISIBLE);
				currentRouteTimeCheck.setVisibility(View.VISIBLE);
				currentRouteTimeWithTrafficCheck.setVisibility(View.INVISIBLE);

				changeCurrentRouteSettings(getActivity());
			}
		});

		currentRouteTimeWithTrafficLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentRoute.setOptimize("timeWithTraffic");
				currentRoute.setOptimization(false);
				invalidateCurrentRoute();

				currentRouteDistanceCheck.setVisibility(View.INVISIBLE);
				currentRouteTimeCheck.setVisibility(View.INVISIBLE);
				currentRouteTimeWithTrafficCheck.setVisibility(View.VISIBLE);

				changeCurrentRouteSettings(getActivity());
			}
		});

		// Writes an empty string, which the read-back above maps to the no-restrictions check.
		currentRouteNoRestrictionsLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentRoute.setAvoid("");
				currentRoute.setOptimization(false);
				invalidateCurrentRoute();

				currentRouteNoRestrictionsCheck.setVisibility(View.VISIBLE);
				currentRouteAvoidHighwaysCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidMinimizeHighwaysCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidTollsCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidMinimizeTollsCheck.setVisibility(View.INVISIBLE);

				changeCurrentRouteSettings(getActivity());
			}
		});

		currentRouteAvoidHighwaysLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentRoute.setAvoid("Highways");
				currentRoute.setOptimization(false);
				invalidateCurrentRoute();

				currentRouteNoRestrictionsCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidHighwaysCheck.setVisibility(View.VISIBLE);
				currentRouteAvoidMinimizeHighwaysCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidTollsCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidMinimizeTollsCheck.setVisibility(View.INVISIBLE);

				changeCurrentRouteSettings(getActivity());
			}
		});

		currentRouteAvoidMinimizeHighwaysLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentRoute.setAvoid("minimizeHighways");
				currentRoute.setOptimization(false);
				invalidateCurrentRoute();

				currentRouteNoRestrictionsCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidHighwaysCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidMinimizeHighwaysCheck.setVisibility(View.VISIBLE);
				currentRouteAvoidTollsCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidMinimizeTollsCheck.setVisibility(View.INVISIBLE);

				changeCurrentRouteSettings(getActivity());
			}
		});

		currentRouteAvoidTollsLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentRoute.setAvoid("Tolls");
				currentRoute.setOptimization(false);
				invalidateCurrentRoute();

				currentRouteNoRestrictionsCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidHighwaysCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidMinimizeHighwaysCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidTollsCheck.setVisibility(View.VISIBLE);
				currentRouteAvoidMinimizeTollsCheck.setVisibility(View.INVISIBLE);

				changeCurrentRouteSettings(getActivity());
			}
		});

		currentRouteAvoidMinimizeTollsLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentRoute.setAvoid("minimizeTolls");
				currentRoute.setOptimization(false);
				invalidateCurrentRoute();

				currentRouteNoRestrictionsCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidHighwaysCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidMinimizeHighwaysCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidTollsCheck.setVisibility(View.INVISIBLE);
				currentRouteAvoidMinimizeTollsCheck.setVisibility(View.VISIBLE);

				changeCurrentRouteSettings(getActivity());
			}
		});

		// Stores "Driving" or "Walking"; on reload only "Driving" is matched exactly and anything
		// else shows the walking check.
		currentRouteTravelModeDrivingLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentRoute.setTravelMode("Driving");
				currentRoute.setOptimization(false);
				invalidateCurrentRoute();

				currentRouteTravelModeDrivingCheck.setVisibility(View.VISIBLE);
				currentRouteTravelModeWalkingCheck.setVisibility(View.INVISIBLE);

				changeCurrentRouteSettings(getActivity());
			}
		});

		currentRouteTravelModeWalkingLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				currentRoute.setTravelMode("Walking");
				currentRoute.setOptimization(false);
				invalidateCurrentRoute();

				currentRouteTravelModeDrivingCheck.setVisibility(View.INVISIBLE);
				currentRouteTravelModeWalkingCheck.setVisibility(View.VISIBLE);

				changeCurrentRouteSettings(getActivity());
			}
		});
	}

	/**
	 * Rebinds the general, current and default tabs from fresh data whenever the settings-change
	 * broadcast arrives, without reselecting the tab or rerunning showHideSettingsBasedOnApp.
	 */
	private BroadcastReceiver settingsChangeBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The action is checked again even though the filter already limits delivery, so other
			// intents reaching this receiver are ignored.
			if (ACTION_SETTINGS_CHANGE.equals(intent.getAction()))
			{
				// Data providers are reloaded first so the tab setup below reads the latest
				// preferences and current route.
				initSettingsDataProviders();
				initGeneralTabViewFunctionality();
				initCurrentRouteTabViewFunctionality();
				initDefaultRouteTabViewFunctionality();
			}
		}
	};

	/**
	 * Invalidates and saves the route that DataProvider holds now, which it fetches again instead
	 * of using the currentRoute field.
	 */
	private void changeCurrentRouteSettings(Context context)
	{
		DataProvider.getInstance().getCurrentRoute().invalidate();
		DataProvider.getInstance().saveCurrentRoute(DBAdapter.getInstance(context));
	}

	/**
	 * Does nothing; no server response is handled by this fragment.
	 */
	@Override
	public void onOkResponseResult(ServerResponse response)
	{
	}

	/**
	 * Sets the tab to open on the next view creation; it does not change a view that is already
	 * shown.
	 */
	public static void setSettingsTabId(int tabId)
	{
		currentTabId = tabId;
	}

	/**
	 * Warning with a single OK button that only dismisses the dialog, leaving the current tab
	 * selection unchanged.
	 */
	private void showNoCurrentRouteAlertDialog()
	{
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.warning)
				.setMessage(R.string.settings_no_route_selected_warning)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Marks the route invalid in the database, then writes it: a route with a non-null route id
	 * goes through addOrUpdateRoute, and one without goes through updateRoute keyed by its table
	 * id.
	 */
	private void invalidateCurrentRoute()
	{
		dbAdapter.invalidateRoute(currentRoute);

		if (currentRoute.getRouteId() != null)
		{
			dbAdapter.addOrUpdateRoute(currentRoute);
		}
		else
		{
			dbAdapter.updateRoute(currentRoute, currentRoute.getTableId());
		}
	}

	private void setDistanceUnitSectionVisibility()
	{
		generalSettingsDistanceUnitTitleTextView.setVisibility(View.VISIBLE);
		generalSettingsDistanceUnitLinearLayout.setVisibility(View.VISIBLE);
	}

	private void setupUpgradeButton()
	{
		// The return value of canUserUpgrade is not used; the visibility below comes from the
		// fixed flag.
		AccountUtils.canUserUpgrade();
		// The upgrade button is always hidden
		boolean isUpgradeButtonVisible = false;
		generalSettingsUpgradeButton.setVisibility(isUpgradeButtonVisible? View.VISIBLE : View.GONE);

		// Inside this block the label is built from the next plan's name formatted into
		// upgrade_to, and the click opens the purchase screen only when the host activity is a
		// MainActivity.
		if (isUpgradeButtonVisible)
		{
			String nextPlanToUpgradeDescription = getNextPlanToUpgradeDescription();
			final String upgradeButtonText = getString(R.string.upgrade_to, nextPlanToUpgradeDescription);
			generalSettingsUpgradeButton.setText(upgradeButtonText);

			generalSettingsUpgradeButton.setOnTouchListener(new AlphaTouchListener());
			generalSettingsUpgradeButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (mParentActivity != null && mParentActivity instanceof MainActivity)
					{
						final MainActivity mainActivity = (MainActivity) mParentActivity;
						mainActivity.openPurchaseScreen();
						// Records the purchase-screen event with the same label text shown on the
						// button.
						AppUsageStatisticsUtils.recordEvent("Purchase Screen Opened from Settings", upgradeButtonText, 0L);
					}
				}
			});
		}
	}

	/**
	 * Maps the next plan id from AccountUtils to a plan name string, e.g. 27 gives the team
	 * string; any id not listed keeps the mobile_unlimited default.
	 */
	private String getNextPlanToUpgradeDescription()
	{
		int nextPlanToUpgradeStringResourceId = R.string.mobile_unlimited;
		final int nextPlanToUpgrade = AccountUtils.getNextPlanIdToUpgrade();

		switch (nextPlanToUpgrade)
		{
			case 124:
				nextPlanToUpgradeStringResourceId = R.string.independent_professional;
				break;

			case 27:
				nextPlanToUpgradeStringResourceId = R.string.team;
				break;

			case 117:
				nextPlanToUpgradeStringResourceId = R.string.mobile_unlimited;
				break;

		}
		return getString(nextPlanToUpgradeStringResourceId);
	}

	/*
	 * Returns the description of the user's current subscription plan, or
	 * null for an unknown plan
	 */
	private String getCurrentPlanUpgradeDescription()
	{
		String currentPlanDescription = null;

		// Several user types share one description, e.g. 118 falls into the last group and returns
		// the mobile_unlimited string, while a type not listed in any case returns null.
		int currentPlanId = AccountUtils.getUserType();
		switch (currentPlanId)
		{
			case 14:
			case 30:
				currentPlanDescription = getString(R.string.mobile_free);
				break;

			case 24:
			case 126:
				currentPlanDescription = getString(R.string.enterprise);
				break;

			case 124:
				currentPlanDescription = getString(R.string.independent_professional);
				break;

			case 27:
				currentPlanDescription = getString(R.string.team);
				break;

			case 26:
			case 127:
				currentPlanDescription = getString(R.string.business);
				break;

			case 117:
			case 118:
			case 119:
			case 120:
			case 121:
			case 122:
				currentPlanDescription = getString(R.string.mobile_unlimited);
		}
		return currentPlanDescription;
	}
}
