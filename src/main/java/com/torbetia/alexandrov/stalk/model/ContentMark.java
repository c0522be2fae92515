/*
 * A text mark that carries a string alongside the inherited offset; it copies itself through the
 * copy constructor and extends the base stream format by appending its own version byte and the
 * text.
 */
package com.torbetia.alexandrov.stalk.model;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ContentMark extends TextMark implements Serializable
{
	private static final byte VERSION = 1;

	private String m_text = "";

	public ContentMark(@NonNull ContentMark contentMark)
	{
		super(contentMark);
		m_text = contentMark.m_text;
	}

	public ContentMark(String text, int offset)
	{
		super(offset);
		m_text = text;
	}

	@Override
	public ContentMark getCopy()
	{
		return new ContentMark(this);
	}

	public String getText()
	{
		return m_text;
	}

	@Override
	protected void writeObject(ObjectOutputStream out) throws IOException
	{
		super.writeObject(out);
		// Written after the base fields, so readObject must read back in the same order: base
		// fields, then version, then text.
		out.writeByte(VERSION);
		out.writeUTF(m_text);
	}

	@Override
	protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		super.readObject(in);
		//noinspection unused,UnusedAssignment
		byte version = in.readByte();
		m_text = in.readUTF();
	}
} // ContentMark
