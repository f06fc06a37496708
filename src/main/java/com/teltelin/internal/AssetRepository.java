package com.teltelin.internal;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * Stores asset bytes and reports outcomes as ApiResult values.
 */
public interface AssetRepository {

    boolean exists(Asset asset);

    ApiResult<byte[]> loadBytes(Asset asset);

    ApiResult<Unit> saveBytes(Asset asset, byte[] bytes);

    ApiResult syncAll(ArrayList assets);
}
