package com.velteza.routeoptimizer.ui.listeners;

/**
 * A tap on a plan's summary card.
 */
public interface PurchaseSummaryClickListener {

    void onPurchaseSummaryItemCLicked(int position);
}
