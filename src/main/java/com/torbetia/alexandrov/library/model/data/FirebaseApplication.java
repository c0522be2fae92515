package com.torbetia.alexandrov.library.model.data;

public class FirebaseApplication
{
	public String url;
	public String name;
	public String cover;
	public String desc;

	/**
	 * All strings start empty so missing fields never read as null.
	 */
	public FirebaseApplication()
	{
		url = "";
		name = "";
		cover = "";
		desc = "";
	}
} // FirebaseApplication
