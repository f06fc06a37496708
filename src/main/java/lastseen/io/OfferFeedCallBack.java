package lastseen.io;

/**
 * RequestUtils' answer: success gets the offers JSON array, failed a message.
 */
public interface OfferFeedCallBack {
    void success(Object jsonArray);

    void failed(String message);
}
