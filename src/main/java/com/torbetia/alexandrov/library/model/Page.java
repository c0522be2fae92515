/*
 * One page as a half-open character range [b, e) of the book's full text, serialized compactly as
 * a version byte and the two offsets.
 */
package com.torbetia.alexandrov.library.model;

import com.torbetia.alexandrov.library.acra.AcraReporter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Page implements Serializable {

    private static final byte VERSION = 1;

    public int b;
    public int e;

    public Page(int offsetBegin, int offsetEnd) {
        b = offsetBegin;
        e = offsetEnd;
    }

    /**
     * Returns the page's slice, or null plus a logged report when e runs past the text; b must lie
     * in 0..e, or substring throws.
     */
    public String getText(String text) {
        String txt = null;
        int length = text.length();
        if (this.e <= length)
            txt = text.substring(this.b, this.e);
        else
            AcraReporter.logData("GetPageText", String.format("%d - %d from %d", this.b, this.e, length));
        return txt;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeByte(VERSION);
        out.writeInt(b);
        out.writeInt(e);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.readByte(); // version
        b = in.readInt();
        e = in.readInt();
    }
}
