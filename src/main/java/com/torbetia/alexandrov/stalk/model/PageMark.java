/*
 * A text mark holding only an offset; its copy and stream format extend TextMark's, appending one
 * version byte after the base fields.
 */
package com.torbetia.alexandrov.stalk.model;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PageMark extends TextMark implements Serializable
{
	private static final byte VERSION = 1;

	public PageMark(int offset)
	{
		super(offset);
	}

	public PageMark(@NonNull PageMark pageMark)
	{
		super(pageMark);
	}

	@Override
	public PageMark getCopy()
	{
		return new PageMark(this);
	}

	@Override
	protected void writeObject(ObjectOutputStream out) throws IOException
	{
		super.writeObject(out);
		out.writeByte(VERSION);
	}

	@Override
	protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Calls the base first so the offset is read before this class's version byte, matching
		// the order writeObject uses.
		super.readObject(in);
		//noinspection unused,UnusedAssignment
		byte version = in.readByte();
	}
} // PageMark
