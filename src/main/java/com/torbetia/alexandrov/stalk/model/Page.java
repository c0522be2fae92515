/*
 * A half-open character range [b, e) into a text, serialized as a version byte followed by both
 * ints.
 */
package com.torbetia.alexandrov.stalk.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Page implements Serializable
{
	/**
	 * A fixed UID keeps already saved streams readable after edits to the class.
	 */
	private static final long serialVersionUID = 7846201953622055470L;
	private static final byte VERSION = 1;

	public int b;
	public int e;

	public Page(int offsetBegin, int offsetEnd)
	{
		b = offsetBegin;
		e = offsetEnd;
	}

	public String getText(String str)
	{
		// b is inclusive and e exclusive; for "abcdef" with b=1 and e=4 this returns "bcd".
		return str.substring(b, e);
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeByte(VERSION);
		out.writeInt(b);
		out.writeInt(e);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		//noinspection unused,UnusedAssignment
		byte version = in.readByte();
		b = in.readInt();
		e = in.readInt();
	}
} // Page
