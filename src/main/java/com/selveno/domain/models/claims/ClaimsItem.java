/*
 * ClaimsItem holds the display data for one row in a claims list: status, owner, number, address
 * and date.
 */
package com.selveno.domain.models.claims;

public class ClaimsItem
{
	public String owner;
	public String number;
	public String address;
	public String date;
	public boolean showHeader;
	public String status;
	public Claim claim;

	public ClaimsItem () {}

	/**
	 * This constructor sets showHeader to false and leaves claim null, so callers have to attach
	 * the Claim themselves.
	 */
	public ClaimsItem (String status, String owner, String number, String address, String date)
	{
		this.owner = owner;
		this.number = number;
		this.address = address;
		this.date = date;
		this.showHeader = false;
		this.status = status;
	}
}
