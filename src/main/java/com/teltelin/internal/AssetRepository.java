package com.teltelin.internal;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * Stores asset bytes and reports outcomes as Result2 values.
 */
public interface AssetRepository {

    boolean exists(StoredPayload asset);

    Result2<byte[]> loadBytes(StoredPayload asset);

    Result2<Unit> saveBytes(StoredPayload asset, byte[] bytes);

    Result2 syncAll(ArrayList<StoredPayload> assets);
}
