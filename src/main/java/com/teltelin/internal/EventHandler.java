package com.teltelin.internal;

public final class EventHandler extends SequenceRunner {
    public final EventSender sender;

    public EventHandler(EventSender eventSender, FutureResultMerger futureResultMerger) {
        super(futureResultMerger);
        this.sender = eventSender;
    }

    @Override
    public final Result2 runItem(Object o) {
        Asset asset = (Asset) o;
        if (asset != null) {
            Result2 send = this.sender.send(asset);
            if (send != null) {
                return send;
            }
        }
        return Result2.Error.NotSupported.INSTANCE;
    }
}
