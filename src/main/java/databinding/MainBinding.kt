/*
 * Binds the main screen on one inflated root. Each card binding searches the whole root, so ids
 * must be unique across the screen. The loosely typed sections are read by casting them to their
 * card classes.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.binding.BackupCardBinding
import app.binding.GaugeCardBinding
import app.binding.StorageCardBinding
import app.binding.WearCardBinding
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.button.MaterialButton
import id.vern.wearlevelinsight.R
import layoutbinding.ContentBinding

/**
 * Binding for activity_main. The sections are typed loosely, as StateCollector casts each to its
 * card binding.
 */
class MainBinding(val root: CoordinatorLayout) {
    class ButtonCard(val button: MaterialButton)
    class ChartCard(val button: MaterialButton, val chart: LineChart)

    val contentBinding = ContentBinding(root.findViewById(R.id.appBar))
    val updateCard = ButtonCard(root.findViewById(R.id.backupButton))
    /**
     * gaugeSection wraps the benchmark button, while updateCard above holds the backup button.
     */
    val gaugeSection = ButtonCard(root.findViewById(R.id.benchmarkButton))
    val chartCard = ChartCard(root.findViewById(R.id.historyButton), root.findViewById(R.id.chart))
    /**
     * Each card binding runs its lookups now, so constructing this class fails if any card's id is
     * absent.
     */
    val deviceSection: Any = GaugeCardBinding(root)
    val partitionSection: Any = WearCardBinding(root)
    val storageSection: Any = StorageCardBinding(root)
    /**
     * Fully qualified because this class shares the simple name MainBinding.
     */
    val benchmarkSection: Any = app.binding.MainBinding(root)
    val historySection: Any = BackupCardBinding(root)

    companion object {
        fun inflate(inflater: LayoutInflater): MainBinding =
            MainBinding(inflater.inflate(R.layout.activity_main, null) as CoordinatorLayout)
    }
}
