/*
 * A contents entry: a title text at a text offset, which Book.getContents picks out of the book's
 * marks.
 */
package com.torbetia.alexandrov.library.model;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ContentMark extends TextMark implements Serializable {

    private static final long serialVersionUID = 1993662257473853763L;
    private static final byte VERSION = 1;

    private String m_text = "";

    public ContentMark(@NonNull ContentMark contentMark) {
        super(contentMark);
        m_text = contentMark.m_text;
    }

    public ContentMark(String text, int offset) {
        super(offset);
        m_text = text;
    }

    @Override
    public ContentMark getCopy() {
        return new ContentMark(this);
    }

    public String getText() {
        return m_text;
    }

    public void setText(String text) {
        m_text = text;
    }

    /**
     * Writes TextMark's data first, then its own version byte and the title as modified UTF-8;
     * readObject must consume them in the same order. writeUTF throws on a null title or one over
     * 65535 encoded bytes.
     */
    @Override
    protected void writeObject(ObjectOutputStream out) throws IOException {
        super.writeObject(out);
        out.writeByte(VERSION);
        out.writeUTF(m_text);
    }

    @Override
    protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        super.readObject(in);
        in.readByte(); // version
        m_text = in.readUTF();
    }
}
