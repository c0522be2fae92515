/*
 * Holds the set of display options a book cell should honour, which the adapter fills and the
 * holders' setFlags read.
 */
package com.torbetia.alexandrov.library.adapters.holders.book;

import java.util.EnumSet;

public class BookViewFlags {

    /**
     * Starts empty, so every flag reads false until set is called.
     */
    private EnumSet<F> m_set = EnumSet.noneOf(F.class);

    public enum F {
        New,
        MarkRead,
        ShowMenu,
        ShowCycleNumber,
        ShowCycle
    }

    public boolean is(F flag) {
        return m_set.contains(flag);
    }

    public void set(F flag) {
        m_set.add(flag);
    }

    public void clear() {
        m_set.clear();
    }

}
