/*
 * Pairs a billing Purchase with its subscription term string for a purchase notification.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

import com.velteza.routeoptimizer.billing.util.Purchase;

public class PurchaseNotificationRequestData implements AbstractRequestData
{
    private static final long serialVersionUID = -4783386155775607484L;

    /**
     * These fields are package-private, so code in the same package can read or replace them
     * without going through the accessors.
     */
    Purchase purchase;
    String subscriptionTerm;

    public Purchase getPurchase()
    {
        return purchase;
    }

    public void setPurchase( Purchase purchase )
    {
        this.purchase = purchase;
    }

    public String getSubscriptionTerm()
    {
        return subscriptionTerm;
    }

    public void setSubscriptionTerm( String subscriptionTerm )
    {
        this.subscriptionTerm = subscriptionTerm;
    }
}
