package com.teltelin.internal;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Caches assets for display and checks batches for missing files.
 */
public interface EventSender {

    Result2<Unit> send(StoredPayload asset);

    Result2<Unit> sendBatch(List<StoredPayload> assets);

    Result2 flush(ArrayList assets);
}
