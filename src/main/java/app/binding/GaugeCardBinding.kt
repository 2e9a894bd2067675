/*
 * Holds the device card's views, each found once under root when the binding is built. Every field
 * is non-null, so a layout that lacks one of these ids makes construction throw. The texts cover
 * model, CPU, GPU, RAM, storage, slot, battery, power profile and wear level.
 */
package app.binding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import id.vern.wearlevelinsight.R

/**
 * Binding for the dashboard's device card.
 */
class GaugeCardBinding(val root: View) {
    val modelText: TextView = root.findViewById(R.id.modelText)
    val cpuText: TextView = root.findViewById(R.id.cpuText)
    val gpuText: TextView = root.findViewById(R.id.gpuText)
    val ramText: TextView = root.findViewById(R.id.ramText)
    val storageText: TextView = root.findViewById(R.id.storageText)
    val slotText: TextView = root.findViewById(R.id.slotText)
    val batteryText: TextView = root.findViewById(R.id.batteryText)
    val powerProfileText: TextView = root.findViewById(R.id.powerProfileText)
    val wearLevelText: TextView = root.findViewById(R.id.wearLevelText)
    val deviceImage: ImageView = root.findViewById(R.id.deviceImage)
}
