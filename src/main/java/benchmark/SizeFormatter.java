/*
 * Formats a byte count as a two-decimal string in GB, MB or KB, using the largest unit whose value
 * is at least one.
 */
package benchmark;

import java.util.Arrays;

public final class SizeFormatter {
    public static final String formatSize(long bytes) {
        double kilobytes = bytes / 1024.0d;
        double megabytes = kilobytes / 1024.0d;
        double gigabytes = megabytes / 1024.0d;
        if (gigabytes >= 1.0d) {
            return String.format("%.2f GB", Arrays.copyOf(new Object[]{Double.valueOf(gigabytes)}, 1));
        }
        // Example: 1,572,864 bytes is 1536 KB, which is 1.5 MB, and is formatted as "1.50 MB".
        if (megabytes >= 1.0d) {
            return String.format("%.2f MB", Arrays.copyOf(new Object[]{Double.valueOf(megabytes)}, 1));
        }
        // Values under 1 MB, including zero and negative counts, fall through to KB; for example,
        // 512 bytes gives "0.50 KB".
        return String.format("%.2f KB", Arrays.copyOf(new Object[]{Double.valueOf(kilobytes)}, 1));
    }
}
