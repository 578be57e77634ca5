/*
 * Holds which subscription variants a user has, as boolean flags, and the Purchase record behind
 * each variant. It computes nothing: callers fill it through the setters and read it back through
 * the getters. A flag and its matching Purchase field are stored independently, so setting one
 * leaves the other unchanged. Until a setter runs, the flags are false and the Purchase fields are
 * null.
 */
package com.velteza.routeoptimizer.billing;

import com.velteza.routeoptimizer.billing.util.Purchase;

public class SubscriptionsStatus {

	/**
	 * Flags default to false and change only through their setters. None is derived from the
	 * Purchase fields below, so hasMonthly can be true while monthlySubscriptionPurchase is still
	 * null.
	 */
	private boolean hasMonthly;
	private boolean hasYearly;
	private boolean hasPro;
	private boolean hasTeam;
	private boolean hasMonthlyDoubled;
	private boolean hasYearlyDoubled;
	private boolean hasMonthlyNew;
	private boolean hasYearlyNew;	
	
	/**
	 * Purchase records for the four base plans. Each stays null until its setter is called.
	 */
	private Purchase monthlySubscriptionPurchase;
	private Purchase yearlySubscriptionPurchase;
	private Purchase proSubscriptionPurchase;
	private Purchase teamSubscriptionPurchase;	
	
	/**
	 * The new variants correspond to hasMonthlyNew and hasYearlyNew, but their getters drop the
	 * "Purchase" suffix that the base-plan getters use.
	 */
	private Purchase newMonthlySubscription;
	private Purchase newYearlySubscription;
	
	/**
	 * Pair with hasMonthlyDoubled and hasYearlyDoubled; neither side updates the other.
	 */
	private Purchase doubledMonthlySubscription;
	private Purchase doubledYearlySubscription;
	
	public boolean hasMonthly() {
		return hasMonthly;
	}
	
	public void setHasMonthly(boolean mNewHasMonthly) {
		this.hasMonthly = mNewHasMonthly;
	}
	
	public boolean hasYearly() {
		return hasYearly;
	}
	
	public void setHasYearly(boolean mNewHasYearly) {
		this.hasYearly = mNewHasYearly;
	}
	
	public boolean hasPro() {
		return hasPro;
	}
	
	public void setHasPro(boolean mNewHasPro) {
		hasPro = mNewHasPro;
	}
	
	public boolean hasTeam() {
		return hasTeam;
	}

	public void setHasTeam(boolean mNewHasTeam) {
		hasTeam = mNewHasTeam;
	}
	
	public boolean hasMonthlyNew() {
		return hasMonthlyNew;
	}
	
	public void setHasMonthlyNew(boolean mNewHasMonthlyNew) {
		this.hasMonthlyNew = mNewHasMonthlyNew;
	}

	public boolean hasYearlyNew() {
		return hasYearlyNew;
	}
	
	public void setHasYearlyNew(boolean mNewHasYearlyNew) {
		this.hasYearlyNew = mNewHasYearlyNew;
	}
	
	public boolean hasMonthlyDoubled() {
		return hasMonthlyDoubled;
	}
	
	public void setHasMonthlyDoubled(boolean mNewHasMonthlyDoubled) {
		this.hasMonthlyDoubled = mNewHasMonthlyDoubled;
	}

	public boolean hasYearlyDoubled() {
		return hasYearlyDoubled;
	}
	
	public void setHasYearlyDoubled(boolean mNewHasYearlyDoubled) {
		this.hasYearlyDoubled = mNewHasYearlyDoubled;
	}

	/**
	 * Returns null when no monthly purchase has been stored.
	 */
	public Purchase getMonthlySubscriptionPurchase() {
		return monthlySubscriptionPurchase;
	}
	
	public void setMonthlySubscriptionPurchase(Purchase monthlySubscriptionPurchase) {
		this.monthlySubscriptionPurchase = monthlySubscriptionPurchase;
	}
	
	public Purchase getYearlySubscriptionPurchase() {
		return yearlySubscriptionPurchase;
	}
	
	public void setYearlySubscriptionPurchase(Purchase yearlySubscriptionPurchase) {
		this.yearlySubscriptionPurchase = yearlySubscriptionPurchase;
	}
	
	public Purchase getProSubscriptionPurchase() {
		return proSubscriptionPurchase;
	}
	
	public void setProSubscriptionPurchase(Purchase proSubscriptionPurchase) {
		this.proSubscriptionPurchase = proSubscriptionPurchase;
	}
	
	public Purchase getTeamSubscriptionPurchase() {
		return teamSubscriptionPurchase;
	}
	
	public void setTeamSubscriptionPurchase(Purchase teamSubscriptionPurchase) {
		this.teamSubscriptionPurchase = teamSubscriptionPurchase;
	}
	
	public Purchase getNewMonthlySubscription() {
		return newMonthlySubscription;
	}
	
	/**
	 * Stores the reference exactly as given. Passing null clears the record without touching
	 * hasMonthlyNew.
	 */
	public void setNewMonthlySubscription(Purchase newMonthlySubscription) {
		this.newMonthlySubscription = newMonthlySubscription;
	}
	
	public Purchase getNewYearlySubscription() {
		return newYearlySubscription;
	}
	
	public void setNewYearlySubscription(Purchase newYearlySubscription) {
		this.newYearlySubscription = newYearlySubscription;
	}
	
	public Purchase getDoubledMonthlySubscription() {
		return doubledMonthlySubscription;
	}
	
	public void setDoubledMonthlySubscription(Purchase doubledMonthlySubscription) {
		this.doubledMonthlySubscription = doubledMonthlySubscription;
	}
	
	public Purchase getDoubledYearlySubscription() {
		return doubledYearlySubscription;
	}
	
	/**
	 * Like every setter here, this stores the given reference directly, with no null check and no
	 * copy.
	 */
	public void setDoubledYearlySubscription(Purchase doubledYearlySubscription) {
		this.doubledYearlySubscription = doubledYearlySubscription;
	}
	
}
