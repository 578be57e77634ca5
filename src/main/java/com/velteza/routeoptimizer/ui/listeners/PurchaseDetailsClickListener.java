/*
 * Callbacks for the plan cards. Only subscribing and the quick tour carry data: a plan id and a
 * details item position.
 */
package com.velteza.routeoptimizer.ui.listeners;

/**
 * The buttons of the upgrade screen's plan cards.
 */
public interface PurchaseDetailsClickListener {

    void onRestoreSubscriptionClicked();

    void onCancelSubscriptionInfoClicked();

    void onSubscribeButtonClicked(int subscriptionPlanId);

    void onLearnAboutBusinessPlanClicked();

    void onLearnAboutTeamPlanClicked();

    void onLearnAboutEnterprisePlanClicked();

    void onContactUsClicked();

    void onQuickTourClicked(int detailsItemPosition);
}
