package lastseen.io;

import com.google.gson.annotations.SerializedName;

/**
 * One report of a number: when it went offline and when it came online again (ms since epoch).
 */
public class ReportModel {
    @SerializedName("offline")
    private long offlineStamp;

    @SerializedName("online")
    private long onlineStamp;

    public long getOfflineStamp() {
        return offlineStamp;
    }

    public long getOnlineStamp() {
        return onlineStamp;
    }
}
