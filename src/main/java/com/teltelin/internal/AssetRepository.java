package com.teltelin.internal;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * Stores asset bytes and reports outcomes as Result values.
 */
public interface AssetRepository {

    boolean exists(StoredPayload asset);

    Result<byte[]> loadBytes(StoredPayload asset);

    Result<Unit> saveBytes(StoredPayload asset, byte[] bytes);

    Result syncAll(ArrayList<StoredPayload> assets);
}
