package com.torbetia.alexandrov.library.model.data;

public class FirebaseAd
{
	public String url;
	public String cover;

	/**
	 * All strings start empty so missing fields never read as null.
	 */
	public FirebaseAd()
	{
		url = "";
		cover = "";
	}
} // FirebaseAd
