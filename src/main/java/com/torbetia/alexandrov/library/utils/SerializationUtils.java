package com.torbetia.alexandrov.library.utils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class SerializationUtils {

    /**
     * Reads an object written by Java serialization (as ORMLite stores SERIALIZABLE columns).
     * Returns null when the bytes can't be read or hold another class.
     */
    public static <T> T deserializeObject(byte[] bytes, Class<T> cls) {
        T result = null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                result = cls.cast(in.readObject());
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
