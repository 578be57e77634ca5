package com.velteza.routeoptimizer.ui.activities;

/**
 * Base of the screens that add stops to the current route. Everything they use (works, progress,
 * keyboard, permission helpers, upselling) comes from BaseActivity.
 */
public abstract class DestinationBaseActivity extends BaseActivity {
}
