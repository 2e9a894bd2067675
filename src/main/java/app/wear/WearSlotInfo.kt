/*
 * A slot's title and node name plus two node readings. isVisible has no default, so callers must
 * set it.
 */
package app.wear

data class WearSlotInfo(
    val title: String = "Checking...",
    val nodeName: String = "Checking...",
    val isVisible: Boolean,
    val node1: WearNodeInfo = WearNodeInfo(),
    val node2: WearNodeInfo = WearNodeInfo()
)
