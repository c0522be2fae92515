/*
 * A text mark holding only an offset, whose stream form adds just a version byte after TextMark's
 * data.
 */
package com.torbetia.alexandrov.library.model;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PageMark extends TextMark implements Serializable {

    private static final long serialVersionUID = 5575300920338139882L;
    private static final byte VERSION = 1;

    public PageMark(int offset) {
        super(offset);
    }

    /**
     * Copies only the offset; getCopy uses it so TextMarkArray can duplicate marks without sharing
     * objects.
     */
    public PageMark(@NonNull PageMark pageMark) {
        super(pageMark);
    }

    @Override
    public PageMark getCopy() {
        return new PageMark(this);
    }

    /**
     * The version byte is written, but readObject reads it back without using its value.
     */
    @Override
    protected void writeObject(ObjectOutputStream out) throws IOException {
        super.writeObject(out);
        out.writeByte(VERSION);
    }

    @Override
    protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        super.readObject(in);
        in.readByte(); // version
    }
}
