package com.teltelin.internal;

import java.util.ArrayList;

public interface FileStorage {
    /**
     * Stores data under the url and returns a result.
     */
    Result2<String> writeBytes(String url, byte[] data);

    Result2<byte[]> readBytes(String url);

    boolean exists(String url);

    Result2 deleteFiles(ArrayList<String> urls);

}
