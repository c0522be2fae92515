/*
 * Backs up and restores the app's settings and its database file. Preferences go through Java
 * serialization as one HashMap, and the database is a plain file copy through Commons IO. Every
 * public method catches its expected exceptions and turns them into a message through
 * getErrorText, so callers check the returned string and do not handle exceptions. Each load
 * method is meant to read what the matching save method wrote.
 */
package com.torbetia.alexandrov.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Saves the settings and the database file of the app to files and loads them back. Each method
 * returns null on success, else the error text.
 */
public class AppDataUtils {

    /**
     * Writes every preference, with its type, as a serialized map.
     */
    public static String saveSharedPreferencesToFile(File file, SharedPreferences preferences) {
        String error = null;
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                // getAll is copied into a HashMap, a Serializable type, which
                // loadSharedPreferencesFromFile reads back as a Map.
                out.writeObject(new HashMap<String, Object>(preferences.getAll()));
            } finally {
                // Closing in finally releases the file even when writeObject throws. An
                // IOException from either call still becomes the error text.
                out.close();
            }
        } catch (IOException ex) {
            error = getErrorText(ex);
        }
        return error;
    }

    /**
     * Replaces all preferences by those of a file written by saveSharedPreferencesToFile.
     */
    @SuppressWarnings("unchecked")
    public static String loadSharedPreferencesFromFile(SharedPreferences preferences, File file) {
        String error = null;
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                // A file that holds some other object makes this cast, or a later key or value
                // cast, throw ClassCastException, which is caught below.
                Map<String, ?> values = (Map<String, ?>) in.readObject();
                SharedPreferences.Editor editor = preferences.edit();
                // clear comes first, so keys that are not in the file are dropped rather than
                // kept. Nothing is stored until commit.
                editor.clear();
                for (Map.Entry<String, ?> entry : values.entrySet()) {
                    Object value = entry.getValue();
                    String key = entry.getKey();
                    // Only the value types SharedPreferences can hold are put back; a value of any
                    // other type is skipped without an error.
                    if (value instanceof Boolean)
                        editor.putBoolean(key, (Boolean) value);
                    else if (value instanceof Integer)
                        editor.putInt(key, (Integer) value);
                    else if (value instanceof Long)
                        editor.putLong(key, (Long) value);
                    else if (value instanceof Float)
                        editor.putFloat(key, (Float) value);
                    else if (value instanceof String)
                        editor.putString(key, (String) value);
                    else if (value instanceof Set)
                        editor.putStringSet(key, (Set<String>) value);
                }
                // commit writes synchronously and returns false on failure without throwing, so
                // that case gets its own error text.
                if (!editor.commit())
                    error = "commit failed";
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | ClassCastException ex) {
            error = getErrorText(ex);
        }
        return error;
    }

    public static String saveDatabaseToFile(File file, Context context, String dbFileName) {
        // getDatabasePath gives the app's database file by name, and saving copies that file out
        // to the given file.
        return copyFile(context.getDatabasePath(dbFileName), file);
    }

    /**
     * Puts the file in place of the app's database file.
     */
    public static String loadDatabaseFromFile(File file, Context context, String dbFileName) {
        return copyFile(file, context.getDatabasePath(dbFileName));
    }

    /**
     * Copies the file, making the destination's folder where it is missing.
     */
    private static String copyFile(File source, File destination) {
        String error = null;
        try {
            // FileUtils.copyFile overwrites a destination file that already exists.
            FileUtils.copyFile(source, destination);
        } catch (IOException ex) {
            error = getErrorText(ex);
        }
        return error;
    }

    private static String getErrorText(Exception ex) {
        // Some exceptions carry no message; toString then still gives at least the class name.
        return ex.getMessage() != null ? ex.getMessage() : ex.toString();
    }
}
