package com.teltelin.internal;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Caches assets for display and checks batches for missing files.
 */
public interface EventSender {

    Result2<Unit> send(Asset asset);

    Result2<Unit> sendBatch(List<Asset> assets);

    Result2 flush(ArrayList assets);
}
