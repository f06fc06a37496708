package com.teltelin.internal;

import java.util.List;

/**
 * Supplies the list of assets held by an ad or offer payload.
 */
public interface DataSource {

    List<Asset> getItems();
}
