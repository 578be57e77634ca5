package com.velteza.routeoptimizer.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.lib.service.requestdata.AbstractRequestData;
import com.velteza.routeoptimizer.utils.Formatters;
import com.velteza.routeoptimizer.utils.TextUtil;

import java.io.File;

/**
 * Helper class for working with notes.
 */
public class Note implements AbstractRequestData, PendingDataItem
{
	private static final long serialVersionUID = 1L;

	/**
	 * Upload type values.
	 */
	public static final String UPLOAD_ADDRESS_IMG = "ADDRESS_IMG";
	public static final String UPLOAD_VEHICLE_IMG = "VEHICLE_IMG";
	public static final String UPLOAD_DRIVER_IMG = "DRIVER_IMG";
	public static final String UPLOAD_CSV_FILE = "CSV_FILE";
	public static final String UPLOAD_XLS_FILE = "XLS_FILE";
	public static final String UPLOAD_ANY_FILE = "ANY_FILE";

	/**
	 * Local database row id, kept apart from id, which Gson fills from note_id.
	 */
	private long dataBaseId;
	
	/**
	 * Id of note.
	 */
	@SerializedName("note_id")
	private long id;

	/**
	 * Id of route destination corresponding to this note.
	 */
	@SerializedName("route_destination_id")
	private String routeId = "";

	/**
	 * Id of address corresponding to this note.
	 */
	@SerializedName("address_id")
	private long addressId = -1;

	/**
	 * File url if the note has an attached image.
	 */
	private String fileUrl = "";

	/***
	 * Time when this note has been added.
	 */
	@SerializedName("ts_added")
	private long timeAdded;

	/**
	 * Friendly time when this note has been added.
	 */
	private String timeAddedFriendly = "";

	/***
	 * Note activity type.
	 */
	@SerializedName("activity_type")
	private String activityType = "";

	/***
	 * Note upload id.
	 */
	@SerializedName("upload_id")
	private String uploadId = "";

	/***
	 * Note upload extension.
	 */
	@SerializedName("upload_extension")
	private String uploadExtension = "";

	/***
	 * Note upload url.
	 */
	@SerializedName("upload_url")
	private String uploadUrl = "";

	/***
	 * Note upload type.
	 */
	@SerializedName("upload_type")
	private String uploadType = "";

	/***
	 * Note contents.
	 */
	@SerializedName("contents")
	private String content = "";

	/**
	 * Title of note.
	 */
	private String title = "";
	
	/**
	 * Image associated with this note.
	 */
	private File imageFile;
	
	/** Device latitude of note end user - for note uploads. */
	private String deviceLatitude;
	
	/** Device longitude of note end user - for note uploads. */
	private String deviceLongitude;
	
	/** Device local time of note end user - for note uploads. */
	private String deviceLocalTime;
	
	/**
	 * Signature note flag.
	 */
	private boolean isSignatureNote;
	
	/** Destination name (used just for avoid db queries) */
	private transient String destinationName;
	
	/** Route name (used just for avoid db queries) */
	private transient String routeName;

	/**
	 * Setters store values as given, including null. The empty-string defaults of the String
	 * fields hold only until a setter is called.
	 */
	public void setDataBaseId(long dataBaseId){
		this.dataBaseId = dataBaseId;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void setRouteId(String routeId)
	{
		this.routeId = routeId;
	}

	public void setAddressId(long addressId)
	{
		this.addressId = addressId;
	}

	public void setFileUrl(String fileUrl)
	{
		this.fileUrl = fileUrl;
	}

	public void setTimeAdded(long timeAdded)
	{
		this.timeAdded = timeAdded;
	}

	public void setTimeAddedFriendly(String timeAddedFriendly)
	{
		this.timeAddedFriendly = timeAddedFriendly;
	}

	public void setActivityType(String activityType)
	{
		this.activityType = activityType;
	}

	public void setUploadId(String uploadId)
	{
		this.uploadId = uploadId;

	}

	public void setUploadExtension(String uploadExtension)
	{
		this.uploadExtension = uploadExtension;
	}

	public void setUploadUrl(String uploadUrl)
	{
		this.uploadUrl = uploadUrl;
	}

	public void setUploadType(String uploadType)
	{
		this.uploadType = uploadType;
	}

	public void setContent(String content)
	{
		this.content = content;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}

	public long getDataBaseId()
	{
		return dataBaseId;
	}

	public long getId()
	{
		return id;
	}

	/**
	 * Holds the value Gson reads from route_destination_id.
	 */
	public String getRouteId()
	{
		return this.routeId;
	}

	/**
	 * Stays -1 unless set by a setter or from the address_id JSON key.
	 */
	public long getAddressId()
	{
		return this.addressId;
	}

	public String getFileUrl()
	{
		return this.fileUrl;
	}

	public long getTimeAdded()
	{
		return this.timeAdded;
	}

	public String getTimeAddedFriendly()
	{
		return this.timeAddedFriendly;
	}

	public String getActivityType()
	{
		return activityType;
	}

	public String getUploadId()
	{
		return uploadId;
	}

	public String getUploadExtension()
	{
		return uploadExtension;
	}

	public String getUploadUrl()
	{
		return uploadUrl;
	}

	public String getUploadType()
	{
		return uploadType;
	}

	/**
	 * Returns the field Gson reads from the contents key.
	 */
	public String getTextContent()
	{
		return content;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	/**
	 * <p>Return the image associated with the note.</p>
	 * @return the image, or <code>null</code> if the note
	 * contains no image
	 */
	public File getImageFile()
	{
		return imageFile;
	}
	
	/**
	 * <p>Set the image associated with the note.</p>
	 * @param imageFile the image to assign to the note
	 */
	public void setImageFile(File imageFile)
	{
		// A local image set here makes hasImage true even while fileUrl is still empty.
		this.imageFile = imageFile;
	}

	/**
	 * <p>Get the latitude - for note uploads.</p>
	 * @return latitude of the corresponding note location as a string
	 */
	public String getDeviceLatitude()
	{
		return deviceLatitude;
	}

	/**
	 * <p>Set the device latitude - for note uploads.</p>
	 * @param deviceLatitude the latitude to set
	 */
	public void setDeviceLatitude(String deviceLatitude)
	{
		this.deviceLatitude = deviceLatitude;
	}

	/**
	 * <p>Get the longitude - for note uploads.</p>
	 * @return longitude of the corresponding note location as a string
	 */
	public String getDeviceLongitude()
	{
		return deviceLongitude;
	}

	/**
	 * <p>Set the device longitude - for note uploads.</p>
	 * @param deviceLongitude the longitude to set
	 */
	public void setDeviceLongitude(String deviceLongitude)
	{
		this.deviceLongitude = deviceLongitude;
	}

	/**
	 * <p>Get timestamp of note entry creation - for note uploads.</p>
	 * @return timestamp of note entry creation as a string
	 */
	public String getDeviceLocalTime()
	{
		return deviceLocalTime;
	}

	/**
	 * <p>Set the timestamp - for note uploads.</p>
	 * @param deviceLocalTime the timestamp to set
	 */
	public void setDeviceLocalTime(String deviceLocalTime)
	{
		// The timestamp set here drives getDataModificationTimestamp. Leaving it null or empty
		// makes that method return 0.
		this.deviceLocalTime = deviceLocalTime;
	}

	/**
	 * <p>Tests whether the note is a signature note</p>
	 * @return <code>true</code> if the note is a signature note,
	 * <code>false</code> otherwise
	 */
	public boolean isSignatureNote()
	{
		return isSignatureNote;
	}

	/**
	 * <p>Set the signature note flag.</p>
	 * @param isSignatureNote flag to set
	 */
	public void setSignatureNote(boolean isSignatureNote)
	{
		this.isSignatureNote = isSignatureNote;
	}
	
	/**
	 * <p>Get destination name associated with the note.</p>
	 * @return destination name, if there is one; <code>null</code> otherwise
	 */
	public String getDestinationName()
	{
		return destinationName;
	}
	
	/**
	 * <p>Set the destination name (used just for avoid db queries)</p>
	 * @param destinationName destination name to set
	 */
	public void setDestinationName(String destinationName)
	{
		// This field is transient, so Gson and Java serialization skip it. After deserializing it
		// is null until set again, and the pending description then shows it as empty text.
		this.destinationName = destinationName;
	}
	
	/**
	 * <p>Get route name associated with the note</p>
	 * @return route name, if there is one; <code>null</code> otherwise
	 */
	public String getRouteName()
	{
		return routeName;
	}
	
	/**
	 * <p>Set the route name (used just for avoid db queries)</p>
	 * @param routeName the route name to set
	 */
	public void setRouteName(String routeName)
	{
		// Transient like destinationName, with the same effect after deserializing.
		this.routeName = routeName;
	}
	
	/**
	 * <p>Checks the note is complete based either on his text content or his image url
	 * and, therefore, has a non-empty description.</p>
	 * @return <code>true</code> if the note has text content or a file url; <code>false</code> otherwise
	 */
	public boolean isNoteComplete()
	{
		// Only content and fileUrl count; null and empty both mean missing. A note with just an
		// imageFile, title or uploadUrl is incomplete.
		return !TextUtils.isEmpty(content) || !TextUtils.isEmpty(fileUrl);
	}

	@Override
	public String toString()
	{
		// Lists server-side fields only. The database id, route and address ids, file url, image
		// and device fields are omitted.
		StringBuilder builder = new StringBuilder();
		builder.append("------Note------\n");
		builder.append("Note id: ");
		builder.append(id);
		builder.append("\nTime Added: ");
		builder.append(timeAdded);
		builder.append("\nTime Added Friendly: ");
		builder.append(timeAddedFriendly);
		builder.append("\nActivity type: ");
		builder.append(activityType);
		builder.append("\nUpload id: ");
		builder.append(uploadId);
		builder.append("\nUpload Extension: ");
		builder.append(uploadExtension);
		builder.append("\nUpload URL: ");
		builder.append(uploadUrl);
		builder.append("\nUpload type: ");
		builder.append(uploadType);
		builder.append("\nTitle: ");
		builder.append(title);
		builder.append("\nContent: ");
		builder.append(content);
		
		return builder.toString();
	}
		
	/**
	 * <p>Tests whether the note has an image.</p>
	 * @return <code>true</code> if the note features an image,
	 * <code>false</code> otherwise
	 */
	public boolean hasImage()
	{
		// Unlike isNoteComplete, a local imageFile counts here without a fileUrl.
		return !TextUtils.isEmpty(this.fileUrl) || this.imageFile != null;
	}
	
	/**
	 * <p>Get the drawable resource ID of the icon representing the note as a pending
	 * data item for display in the pending data fragment.</p>
	 * @return drawable resource ID of icon representing the note for display
	 * @see com.velteza.routeoptimizer.data.PendingDataItem#getPendingDataIconDrawableResourceId()
	 */
	@Override
	public int getPendingDataIconDrawableResourceId()
	{
		return R.drawable.icon_add_note_black;
	}

	/**
	 * <p>Get the description of the note as a pending data item for display
	 * in the pending data fragment.</p>
	 * @return description of the note for display
	 * @see com.velteza.routeoptimizer.data.PendingDataItem#getPendingDataDescription()
	 */
	@Override
	public String getPendingDataDescription()
	{
		Context context = RouteForMeApplication.getInstance();
		// Null content, destination name and route name are passed as empty text.
		return context.getString(R.string.pending_data_note,
			TextUtil.getNonNullText(content),
			TextUtil.getNonNullText(destinationName),
			TextUtil.getNonNullText(routeName));
	}
	
	/**
	 * <p>Get the locally defined time of last modification of the note.</p>
	 * @return locally defined time of last modification of the note
	 * @see com.velteza.routeoptimizer.data.PendingDataItem#getDataModificationTimestamp()
	 */
	@Override
	public long getDataModificationTimestamp()
	{
		// Returns 0 when no device local time is set. Otherwise the value comes from parsing
		// deviceLocalTime with Formatters.
		return !TextUtils.isEmpty(deviceLocalTime) ? Formatters.getUnixTimestampOfFormattedDate(deviceLocalTime) : 0L;
	}
}
