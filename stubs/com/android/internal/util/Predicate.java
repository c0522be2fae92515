// Stand-in for the Android platform's hidden interface com.android.internal.util.Predicate, which
// ACRA 4.9 calls (IOUtils, LogCatCollector) and which the Android 15 host (android-all) no longer holds.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
