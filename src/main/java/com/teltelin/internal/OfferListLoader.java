/*
 * Reads every cached session entry, flattens the stored payloads of each entry's ad source into
 * one list, and sends that list as a batch. An error from reading the store is returned unchanged.
 * The Unit argument is not used.
 */
package com.teltelin.internal;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import kotlin.NoWhenBranchMatchedException;

public final class OfferListLoader extends UseCase<Unit, Unit> {

    public final EventSender offerRepo;
    public final SessionStore sessionSource;

    public  OfferListLoader(EventSender offerRepo, SessionStore sessionSource) {
        this.offerRepo = offerRepo;
        this.sessionSource = sessionSource;
    }


    @Override
    public final Result<Unit> doExecute(Unit items) {
        Result mapResult = sessionSource.getAll();
        Result endResult = null;

        if (mapResult instanceof Result.Success) {
            Iterable<CacheEntry>  data = (Iterable<CacheEntry>) ((Result.Success) mapResult).getData();
                Iterable<CacheEntry>  allItems = data;
                List<StoredPayload> dataItems = new ArrayList<>();
                // Payloads are appended in the store's iteration order; an empty store still calls
                // sendBatch, with an empty list.
                for (CacheEntry item : allItems) {
                    dataItems.addAll(item.getValue().getAdSource().getItems());
                }

            endResult =  this.offerRepo.sendBatch(dataItems);


        } else if (mapResult instanceof  Result.Error) {

            //do nothing we'll return them
             endResult = mapResult;
        }

        // endResult is null only when getAll returns a Result that is neither Success nor Error;
        // that case throws NoWhenBranchMatchedException.
        if (endResult != null) {
            return endResult;
        } else {
            throw new NoWhenBranchMatchedException();
        }

    }
}
