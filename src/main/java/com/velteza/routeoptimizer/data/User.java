/*
 * Serializable member record that Gson fills from JSON through the SerializedName keys, plus
 * helpers for role checks, display and search. The member type string drives three things:
 * case-insensitive role checks, lookups in the two static maps that give role name and icon
 * resource ids, and equality. equals and hashCode use the same six fields (names, email, type,
 * phone, read-only flag), so two records with different ids can be equal. toString joins name and
 * e-mail, and contains searches that joined text.
 */
package com.velteza.routeoptimizer.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.utils.TextUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class User implements Serializable
{
	public static final String MEMBER_TYPE_ACCOUNT_OWNER = "PRIMARY_ACCOUNT";
	public static final String MEMBER_TYPE_ADMINISTRATOR = "SUB_ACCOUNT_ADMIN";
	public static final String MEMBER_TYPE_DRIVER = "SUB_ACCOUNT_DRIVER";
	public static final String MEMBER_TYPE_DISPATCHER = "SUB_ACCOUNT_DISPATCHER";
	public static final String MEMBER_TYPE_ROUTE_PLANNER = "SUB_ACCOUNT_PLANNER";
	public static final String MEMBER_TYPE_REGIONAL_MANAGER = "SUB_ACCOUNT_REGIONAL_MANAGER";
	public static final String MEMBER_TYPE_VENDOR = "SUB_ACCOUNT_VENDOR";
	public static final String MEMBER_TYPE_CUSTOMER_SERVICE = "SUB_ACCOUNT_CUSTOMER_SERVICE";
	public static final String MEMBER_TYPE_ACCOUNT_ANALYST = "SUB_ACCOUNT_ANALYST";

	/**
	 * Put between the full name and the e-mail in toString, so a search key containing ";" can
	 * span both parts.
	 */
	private static final String SEARCH_KEY_SEPARATOR = ";";

	private static final long serialVersionUID = -653680025831967308L;

	/**
	 * Both maps are filled once in the static block and keyed by the exact member-type strings.
	 * Lookups here are case-sensitive, unlike the case-insensitive is* role checks.
	 */
	public static Map<String, Integer> memberTypeNameReourceIdMap = new HashMap<String, Integer>();
	public static Map<String, Integer> memberTypeIconResourceIdMap = new HashMap<String, Integer>();

	@SerializedName("member_id")
	private String memberId;

	@SerializedName("member_first_name")
	private String firstName;

	@SerializedName("member_last_name")
	private String lastName;

	@SerializedName("member_email")
	private String email;

	@SerializedName("member_type")
	private String memberType;

	@SerializedName("member_phone")
	private String phoneNumber;

	/**
	 * Kept as the raw JSON string; isReadOnlyUser turns it into a boolean.
	 */
	@SerializedName("READONLY_USER")
	private String readOnlyUser;

	@SerializedName("level")
	private int level;

	@SerializedName("OWNER_MEMBER_ID")
	private String ownerMemberId;

	@SerializedName("last_position")
	private UserPosition lastPosition;

	/**
	 * These two fields have no SerializedName, so Gson maps them by their field names.
	 */
	private String password;
	private String confirmPassword;

	/**
	 * Adds the nine member types to both maps. Any other type, or a null type, makes the role
	 * lookups below return null.
	 */
	static
	{
		memberTypeNameReourceIdMap.put(MEMBER_TYPE_ACCOUNT_OWNER, R.string.account_owner);
		memberTypeNameReourceIdMap.put(MEMBER_TYPE_ADMINISTRATOR, R.string.administrator);
		memberTypeNameReourceIdMap.put(MEMBER_TYPE_DRIVER, R.string.driver);
		memberTypeNameReourceIdMap.put(MEMBER_TYPE_REGIONAL_MANAGER, R.string.regional_manager);
		memberTypeNameReourceIdMap.put(MEMBER_TYPE_ACCOUNT_ANALYST, R.string.analyst);
		memberTypeNameReourceIdMap.put(MEMBER_TYPE_VENDOR, R.string.vendor);
		memberTypeNameReourceIdMap.put(MEMBER_TYPE_CUSTOMER_SERVICE, R.string.customer_service);
		memberTypeNameReourceIdMap.put(MEMBER_TYPE_DISPATCHER, R.string.dispatcher);
		memberTypeNameReourceIdMap.put(MEMBER_TYPE_ROUTE_PLANNER, R.string.route_planner);

		memberTypeIconResourceIdMap.put(MEMBER_TYPE_ACCOUNT_OWNER, R.drawable.icon_account_owner_black);
		memberTypeIconResourceIdMap.put(MEMBER_TYPE_ADMINISTRATOR, R.drawable.icon_admin_black);
		memberTypeIconResourceIdMap.put(MEMBER_TYPE_DRIVER, R.drawable.icon_driver_black);
		memberTypeIconResourceIdMap.put(MEMBER_TYPE_REGIONAL_MANAGER, R.drawable.icon_regional_manager_black);
		memberTypeIconResourceIdMap.put(MEMBER_TYPE_ACCOUNT_ANALYST, R.drawable.icon_analyst_black);
		memberTypeIconResourceIdMap.put(MEMBER_TYPE_VENDOR, R.drawable.icon_vendor_black);
		memberTypeIconResourceIdMap.put(MEMBER_TYPE_CUSTOMER_SERVICE, R.drawable.icon_customer_service_black);
		memberTypeIconResourceIdMap.put(MEMBER_TYPE_DISPATCHER, R.drawable.icon_dispatcher_black);
		memberTypeIconResourceIdMap.put(MEMBER_TYPE_ROUTE_PLANNER, R.drawable.icon_route_planner_black);
	}

	public String getMemberId()
	{
		return memberId;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getEmail()
	{
		return email;
	}

	public String getMemberType()
	{
		return memberType;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public boolean isReadOnlyUser()
	{
		// Only "true" in any letter case counts; null, "yes" or "1" all give false.
		return "true".equalsIgnoreCase(readOnlyUser);
	}

	public String getReadOnlyUser()
	{
		return this.readOnlyUser;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public void setReadOnlyUser(String readOnlyUser)
	{
		this.readOnlyUser = readOnlyUser;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setConfirmPassword(String confirmPassword)
	{
		this.confirmPassword = confirmPassword;
	}

	public void setMemberType(String memberType)
	{
		this.memberType = memberType;
	}

	public String getFullName()
	{
		// A null part is appended as the text "null", so firstName "Ann" with lastName null gives
		// "Ann null".
		return this.firstName + " " + this.lastName;
	}

	@Override
	public boolean equals(Object object)
	{
		// memberId, ownerMemberId, level, lastPosition and the passwords are ignored. The
		// read-only flag is compared ignoring case, and a null flag only matches another null
		// flag.
		if (object != null && (object instanceof User))
		{
			User member = (User) object;
			if (member != null && TextUtil.areStringsEqual(this.firstName, member.getFirstName())
					&& TextUtil.areStringsEqual(this.lastName, member.getLastName())
					&& TextUtil.areStringsEqual(this.email, member.getEmail())
					&& TextUtil.areStringsEqual(this.memberType, member.getMemberType())
					&& (member.getReadOnlyUser() == null ? this.readOnlyUser == null
							: member.getReadOnlyUser().equalsIgnoreCase(this.readOnlyUser))
					&& TextUtil.areStringsEqual(this.phoneNumber, member.getPhoneNumber()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Uses the equals fields with the usual multiplier 31. The read-only flag adds 1 or 0
		// through isReadOnlyUser, so "TRUE" and "true" give the same hash, matching the
		// case-insensitive compare in equals.
		int result = hashOf(this.firstName);
		result = 31 * result + hashOf(this.lastName);
		result = 31 * result + hashOf(this.email);
		result = 31 * result + hashOf(this.memberType);
		result = 31 * result + hashOf(this.phoneNumber);
		result = 31 * result + (isReadOnlyUser() ? 1 : 0);
		return result;
	}

	private static int hashOf(String value)
	{
		// Null and "" both hash to 0.
		return TextUtils.isEmpty(value) ? 0 : value.hashCode();
	}

	public boolean isEmpty()
	{
		// True only when all four contact fields are null or empty. Member type and ids are not
		// checked.
		return (TextUtils.isEmpty(this.firstName) && TextUtils.isEmpty(this.lastName) && TextUtils.isEmpty(this.email)
				&& TextUtils.isEmpty(this.phoneNumber));
	}

	public boolean isAdministrator()
	{
		// Ignores case, and a null memberType gives false. The same holds for the next two checks.
		return MEMBER_TYPE_ADMINISTRATOR.equalsIgnoreCase(memberType);
	}

	public boolean isAccountOwner()
	{
		return MEMBER_TYPE_ACCOUNT_OWNER.equalsIgnoreCase(memberType);
	}

	public boolean isDriver()
	{
		return MEMBER_TYPE_DRIVER.equalsIgnoreCase(memberType);
	}

	public int getLevel()
	{
		return level;
	}

	public boolean hasPhoneNumber()
	{
		return !TextUtils.isEmpty(phoneNumber);
	}

	public String getOwnerMemberId()
	{
		return this.ownerMemberId;
	}

	public String getName()
	{
		return this.firstName + " " + this.lastName;
	}

	public Integer getUserRoleStringResourceId()
	{
		// Returns null for an unmapped or null member type, so callers must check before unboxing.
		return memberTypeNameReourceIdMap.get(memberType);
	}

	public Integer getUserRoleDrawableResourceId()
	{
		return memberTypeIconResourceIdMap.get(memberType);
	}

	public UserPosition getLastPosition()
	{
		return lastPosition;
	}

	public UserLocation getUserLocation()
	{
		UserLocation location = null;
		// Without a last position the result is null. Otherwise UserPosition does the conversion.
		if (lastPosition != null)
		{
			location = lastPosition.toUserLocation();
		}

		return location;
	}

	@Override
	public String toString()
	{
		// Produces "First Last;email". contains searches this exact text, so changing the format
		// changes search results.
		return firstName + " " + lastName + SEARCH_KEY_SEPARATOR + email;
	}

	/**
	 * Case-insensitive search in the name and e-mail as toString() joins them, so "ann" finds
	 * "Ann Lee;lee@example.com".
	 */
	public boolean contains(String searchKey)
	{
		// A null searchKey throws NullPointerException. An empty key matches every user, because
		// every string contains the empty string.
		return toString().toLowerCase().contains(searchKey.toLowerCase());
	}

	public String getMonogram()
	{
		// Takes the first letter of each name and upper-cases only the first one, so "ann" and
		// "lee" give "Al". Both names must be non-null and non-empty, or substring throws.
		return firstName.substring(0, 1).toUpperCase() + lastName.substring(0, 1);
	}
}
