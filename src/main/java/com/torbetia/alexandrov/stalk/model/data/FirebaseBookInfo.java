/*
 * A plain book record whose no-argument constructor sets every string to empty and both numbers to
 * zero, so no field starts null.
 */
package com.torbetia.alexandrov.stalk.model.data;

public class FirebaseBookInfo
{
	public String title;
	public String author;
	public String desc;
	public String url;
	public String cover;
	public String series;
	public Long number;
	public Long gold;

	public FirebaseBookInfo()
	{
		title = "";
		author = "";
		desc = "";
		url = "";
		cover = "";
		series = "";
		number = 0L;
		gold = 0L;
	}
} // FirebaseBookInfo
