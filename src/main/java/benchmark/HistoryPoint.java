/*
 * Immutable pair of a wear level and a timestamp, with equality and hashing over both fields.
 */
package benchmark;

public final class HistoryPoint {
    public final long timestamp;
    public final int wearLevel;

    /**
     * Takes wearLevel first even though timestamp is declared first, so callers must pass the
     * arguments in this order.
     */
    public HistoryPoint(int wearLevel, long timestamp) {
        this.timestamp = timestamp;
        this.wearLevel = wearLevel;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HistoryPoint)) {
            return false;
        }
        HistoryPoint historyPoint = (HistoryPoint) obj;
        return this.timestamp == historyPoint.timestamp && this.wearLevel == historyPoint.wearLevel;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the int itself, so this is 31*hash(timestamp) + wearLevel.
        return Integer.hashCode(this.wearLevel) + ((Long.hashCode(this.timestamp) * 31) + 0);
    }

    public final String toString() {
        return "HistoryPoint(timestamp=" + this.timestamp + ", wearLevel=" + this.wearLevel + ")";
    }
}
