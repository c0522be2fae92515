/*
 * A list of text marks whose copy constructor duplicates each mark through getCopy, so the copy
 * shares no mark objects; a null source gives an empty list.
 */
package com.torbetia.alexandrov.library.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TextMarkArray extends ArrayList<TextMark> implements Serializable{

    private static final long serialVersionUID = 2752141789786478763L;

    public TextMarkArray() {
    }

    public TextMarkArray(TextMarkArray sourceArray) {
        if (sourceArray != null) {
            for (TextMark textMark : sourceArray) {
                this.add(textMark.getCopy());
            }
        }
    }
}
