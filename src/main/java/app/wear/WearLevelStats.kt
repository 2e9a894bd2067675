/*
 * Groups a disk type label and a partition count with two WearSlotInfo slot readings.
 */
package app.wear

data class WearLevelStats(
    val diskType: String,
    val slotA: WearSlotInfo,
    val partitionCount: Int,
    val slotB: WearSlotInfo
)
