/*
 * Storage contract keyed by url strings: write and read bytes, check whether a file exists, and
 * delete several files at once.
 */
package com.teltelin.internal;

import java.util.ArrayList;

public interface FileStorage {
    Result<String> writeBytes(String url, byte[] data);

    Result<byte[]> readBytes(String url);

    boolean exists(String url);

    Result deleteFiles(ArrayList<String> urls);

}
