/*
 * Holds keyed maps of book, fanfic, application and ad records plus book and fanfic version
 * numbers; every field is public and starts null or zero.
 */
package com.torbetia.alexandrov.stalk.model.data;

import com.torbetia.alexandrov.library.model.data.FirebaseAd;
import com.torbetia.alexandrov.library.model.data.FirebaseApplication;

import java.util.HashMap;

public class FileDb
{
	public HashMap<String, FirebaseBookInfo> books;
	public HashMap<String, FirebaseBookInfo> fanfics;
	public HashMap<String, FirebaseApplication> apps;
	public HashMap<String, FirebaseAd> ads;
	public int booksVersion;
	public int fanficsVersion;
} // FileDb
