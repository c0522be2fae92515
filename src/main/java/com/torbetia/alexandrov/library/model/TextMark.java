/*
 * Base for any mark pinned to a character offset in a book's text; subclasses add their own data
 * and a getCopy that returns their own type.
 */
package com.torbetia.alexandrov.library.model;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class TextMark implements Serializable {

    private static final long serialVersionUID = -8111161470768083091L;
    private static final byte VERSION = 1;

    public static final String COLUMN_NAME_OFFSET = "offset";

    /**
     * Starts at -1 when no offset is given.
     */
    @DatabaseField(columnName = COLUMN_NAME_OFFSET, canBeNull = false)
    protected int m_offset = -1;

    protected TextMark() {}

    protected TextMark(int offset) {
        m_offset = offset;
    }

    protected TextMark(@NonNull TextMark textMark) {
        m_offset = textMark.m_offset;
    }

    public abstract TextMark getCopy();

    public int getOffset() {
        return m_offset;
    }

    public void setOffset(int offset) {
        m_offset = offset;
    }

    /**
     * Writes a version byte, then the offset. Subclasses call this first and append their own
     * fields, and readObject reads the version back without checking it.
     */
    protected void writeObject(ObjectOutputStream out) throws IOException {
        out.writeByte(VERSION);
        out.writeInt(m_offset);
    }

    protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.readByte(); // version
        m_offset = in.readInt();
    }
}
