/*
 * Operations on StoredPayloads: one at a time, as a list, and as a list to flush. Each returns a
 * Result.
 */
package com.teltelin.internal;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public interface EventSender {

    Result<Unit> send(StoredPayload asset);

    Result<Unit> sendBatch(List<StoredPayload> assets);

    Result flush(ArrayList assets);
}
