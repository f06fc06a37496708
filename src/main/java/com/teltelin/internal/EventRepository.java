/*
 * Keeps payload bytes in a local asset store and downloads missing ones through a ResourceLoader.
 * send returns Success at once when the store already has the bytes; otherwise it fetches the
 * payload's URL path and saves what it gets. sendBatch only checks which payloads are missing, and
 * flush hands a list to the store's syncAll.
 */
package com.teltelin.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class EventRepository implements EventSender {
    public final AssetRepository store;
    public final ResourceLoader fetcher;

    public EventRepository(AssetRepository store, ResourceLoader fetcher) {
        this.store = store;
        this.fetcher = fetcher;
    }

    @Override
    public final Result<Unit> send(StoredPayload asset) {
        Result bytes = this.store.loadBytes(asset);
        // Only AssetNotFoundInCache, or a result that is neither Success nor Error, leads on to a
        // download. Any other error is returned as it is.
        if (!(bytes instanceof Result.Error.AssetNotFoundInCache)) {
            if (bytes instanceof Result.Success) {
                return new Result.Success<>(Unit.INSTANCE);
            }
            if (bytes instanceof Result.Error) {
                return bytes;
            }
        }
        // Not cached yet: download and store it
        Result result = this.fetcher.load(asset.getUrlPath());
        if (result instanceof Result.Success) {
            // The downloaded bytes are saved under the payload, and the Result of that save is
            // what send returns.
            return this.store.saveBytes(asset, (byte[]) ((Result.Success) result).getData());
        }
        if (!(result instanceof Result.Error)) {
            // A fetch Result that is neither Success nor Error ends with
            // NoWhenBranchMatchedException.
            throw new NoWhenBranchMatchedException();
        }
        return result;
    }

    @Override
    public final Result<Unit> sendBatch(List<StoredPayload> list) {
        ArrayList arrayList = new ArrayList();
        // Nothing is downloaded here. For example, three payloads with one missing give
        // FilesNotFound holding that single cache path.
        for (Object obj : list) {
            if (!this.store.exists((StoredPayload) obj)) {
                arrayList.add(obj);
            }
        }
        if (arrayList.isEmpty()) {
            return new Result.Success<>(Unit.INSTANCE);
        }
        // The list of paths is presized to the number of missing payloads.
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            arrayList2.add(((StoredPayload) it.next()).getCachePath());
        }
        return new Result.Error.FilesNotFound(arrayList2);
    }

    @Override
    public final Result flush(ArrayList arrayList) {
        return this.store.syncAll(arrayList);
    }
}
