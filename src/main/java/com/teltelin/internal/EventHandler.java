/*
 * Sends one StoredPayload through an EventSender on the SequenceRunner's executor and returns the
 * sender's Result.
 */
package com.teltelin.internal;

import kotlin.Unit;

public final class EventHandler extends SequenceRunner<StoredPayload, Unit> {
    public final EventSender sender;

    public EventHandler(EventSender eventSender, FutureResultMerger futureResultMerger) {
        super(futureResultMerger);
        this.sender = eventSender;
    }

    @Override
    public final Result<Unit> run(StoredPayload asset) {
        if (asset != null) {
            Result send = this.sender.send(asset);
            if (send != null) {
                return send;
            }
        }
        // A null payload, or a null Result from the sender, gives NotSupported.
        return Result.Error.NotSupported.INSTANCE;
    }
}
