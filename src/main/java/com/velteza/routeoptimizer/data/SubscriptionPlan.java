/*
 * Mutable holder for the display data of one subscription plan: flags for free, current and most
 * popular, text for name, description, period, price and price prefix, an icon drawable id and an
 * id fixed at construction. Only the id is set by the constructor, so every other field stays
 * false, null or 0 until its setter is called. Price and period are kept as ready-made strings and
 * are never parsed here. The id is also what isMonthlySubscription reads.
 */
package com.velteza.routeoptimizer.data;

public class SubscriptionPlan
{
	private boolean isFreePlan;
	private boolean isCurrentSubscription;
	private boolean isMostPopular;

	private String name;
	private String description;
	private String subscriptionPriod;
	private String price;
	private boolean isMobileOnly;
	private boolean isCurrencyVisible;
	private boolean isContactUsVisible;
	private String pricePrefix;
	private int planIconDrawableId;
	private int subscriptionId;
	
	/**
	 * The id cannot change after construction because there is no setter for it.
	 */
	public SubscriptionPlan(int subscriptionId)
	{
		this.subscriptionId = subscriptionId;
	}

	public boolean isFreePlan()
	{
		return isFreePlan;
	}

	public void setFreePlan(boolean isFreePlan)
	{
		this.isFreePlan = isFreePlan;
	}

	public boolean isMostPopular()
	{
		return isMostPopular;
	}

	public void setMostPopular(boolean isMostPopular)
	{
		this.isMostPopular = isMostPopular;
	}

	public boolean isCurrentSubscription()
	{
		return isCurrentSubscription;
	}

	public void setCurrentSubscription(boolean isCurrentSubscription)
	{
		this.isCurrentSubscription = isCurrentSubscription;
	}

	public int getPlanIconDrawableId()
	{
		return planIconDrawableId;
	}

	public void setPlanIconDrawableId(int planIconDrawableId)
	{
		this.planIconDrawableId = planIconDrawableId;
	}

	public String getPricePrefix()
	{
		return pricePrefix;
	}

	public void setPricePrefix(String pricePrefix)
	{
		this.pricePrefix = pricePrefix;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getSubscriptionPriod()
	{
		return subscriptionPriod;
	}

	public void setSubscriptionPriod(String subscriptionPriod)
	{
		this.subscriptionPriod = subscriptionPriod;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public boolean isMobileOnly()
	{
		return isMobileOnly;
	}

	public void setMobileOnly(boolean isMobileOnly)
	{
		this.isMobileOnly = isMobileOnly;
	}

	public boolean isCurrencyVisible()
	{
		return isCurrencyVisible;
	}

	public void setCurrencyVisible(boolean isCurrencyVisible)
	{
		this.isCurrencyVisible = isCurrencyVisible;
	}

	public boolean isContactUsVisible()
	{
		return isContactUsVisible;
	}

	public void setContactUsVisible(boolean isContactUsVisible)
	{
		this.isContactUsVisible = isContactUsVisible;
	}
	
	/**
	 * Returns true for every id except 2. For example, ids 0, 1 and 3 give true and only 2 gives
	 * false, so any new id counts as monthly unless this check changes.
	 */
	public boolean isMonthlySubscription()
	{
		return !(subscriptionId == 2);
	}

	public int getSubscriptionId()
	{
		return subscriptionId;
	}
}
