/*
 * Holds a sync version and the last server sync time. The getter returns a copy of the stored
 * Date, or null if no time has been set.
 */
package app.ble;

import java.util.Date;

public class SyncState {

    private int syncVersion;
    private Date lastSyncTime;

    public void setSyncVersion(int syncVersion) {
        this.syncVersion = syncVersion;
    }

    public int getSyncVersion() {
        return syncVersion;
    }

    public void setLastSyncTime(long lastSyncTime) {
        // A value of -1 leaves any earlier time unchanged.
        if (lastSyncTime != -1) {
            this.lastSyncTime = new Date(lastSyncTime);
        }
    }

    public Date getLastServerSyncDate() {
        if (lastSyncTime != null) {
            return new Date(lastSyncTime.getTime());
        }

        return null;
    }
}
