/*
 * Immutable result of one storage benchmark run, as built by StorageBenchmarkTask: write and read
 * phase durations in whole milliseconds and open-plus-first-read latency in microseconds. Equality
 * and hashing use all three fields.
 */
package benchmark;

public final class BenchmarkResult {
    public final long writeSpeedMs;
    public final long readSpeedMs;
    public final long latencyUs;

    public BenchmarkResult(long writeSpeedMs, long readSpeedMs, long latencyUs) {
        this.writeSpeedMs = writeSpeedMs;
        this.readSpeedMs = readSpeedMs;
        this.latencyUs = latencyUs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BenchmarkResult)) {
            return false;
        }
        BenchmarkResult benchmarkResult = (BenchmarkResult) obj;
        if (this.writeSpeedMs != benchmarkResult.writeSpeedMs) {
            return false;
        }
        return this.readSpeedMs == benchmarkResult.readSpeedMs && this.latencyUs == benchmarkResult.latencyUs;
    }

    @Override
    public final int hashCode() {
        // Computes 31*(31*hash(write) + hash(read)) + hash(latency), using the same fields that
        // equals compares, so equal results hash alike.
        return Long.hashCode(this.latencyUs) + ((Long.hashCode(this.readSpeedMs) + (Long.hashCode(this.writeSpeedMs) * 31)) * 31);
    }

    public final String toString() {
        return "BenchmarkResult(writeSpeedMs=" + this.writeSpeedMs + ", readSpeedMs=" + this.readSpeedMs + ", latencyUs=" + this.latencyUs + ")";
    }
}
