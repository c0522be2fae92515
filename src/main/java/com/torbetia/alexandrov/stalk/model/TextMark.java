/*
 * Abstract base for marks placed at a character offset into a text, stored both as an ORMLite
 * column and through a versioned stream format that subclasses extend by calling the base methods
 * first.
 */
package com.torbetia.alexandrov.stalk.model;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class TextMark implements Serializable
{
	private static final byte VERSION = 1;

	public static final String COLUMN_NAME_OFFSET = "offset";

	/**
	 * Defaults to -1 until a constructor or setOffset assigns a position.
	 */
	@DatabaseField(columnName = COLUMN_NAME_OFFSET, canBeNull = false)
	protected int m_offset = -1;

	protected TextMark()
	{
	}

	protected TextMark(int offset)
	{
		m_offset = offset;
	}

	protected TextMark(@NonNull TextMark mark)
	{
		m_offset = mark.m_offset;
	}

	/**
	 * Subclasses return a copy of their own type so that containers can deep-copy lists of mixed
	 * marks.
	 */
	public abstract TextMark getCopy();

	public int getOffset()
	{
		return m_offset;
	}

	public void setOffset(int offset)
	{
		m_offset = offset;
	}

	protected void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeByte(VERSION);
		out.writeInt(m_offset);
	}

	protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		//noinspection unused,UnusedAssignment
		byte version = in.readByte();
		m_offset = in.readInt();
	}
} // TextMark
