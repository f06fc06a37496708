package com.teltelin.internal;

import com.teltelin.listener.TeltelinRewardedInfo;

/**
 * Data source that also reports rewarded info per placement.
 */
public interface RewardedInfoSource extends DataSource {

    String getPlacement();

    TeltelinRewardedInfo getRewardedInfo(String placement);
}
