/*
 * Pairs two size labels with Float progress values, whose range nothing here limits.
 */
package app.wear

data class PartitionStats(
    val androSize: String,
    val androProgress: Float,
    val freeSpace: String,
    val freeProgress: Float
)
