/*
 * Read-only item that pairs an image resource id with a title and a description; all three are set
 * once in the constructor and only getters expose them.
 */
package com.velteza.routeoptimizer.data;

public class SubscriptionTourItem
{
	private int imageDrawableResourceId;
	private String title;
	private String description;

	public SubscriptionTourItem(int imageDrawableResourceId, String title, String description)
	{
		super();
		this.imageDrawableResourceId = imageDrawableResourceId;
		this.title = title;
		this.description = description;
	}

	public int getImageDrawableResourceId()
	{
		return imageDrawableResourceId;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}
}
