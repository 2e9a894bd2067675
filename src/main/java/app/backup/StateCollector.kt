/*
 * Turns UI state objects into screen updates for two activities, chosen by mode: 0 treats each
 * value as a MainUiState for the main screen, any other mode as a SplashUiState for the splash
 * screen. The splash path advances the flipper on a confirmed root, shows a message dialog when
 * root is denied, and moves on to the main screen once ready. The main path either fills the
 * device, wear, storage, benchmark and backup cards or, before initialization, shows one blocking
 * wait dialog that the next initialized state dismisses. The first initialized state also starts
 * an update check after a short delay.
 */
package app.backup

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.google.android.material.button.MaterialButton

import id.vern.wearlevelinsight.activity.MainActivity
import id.vern.wearlevelinsight.activity.SplashActivity
import id.vern.wearlevelinsight.views.GaugeView
import id.vern.wearlevelinsight.views.PieDiagram

import app.binding.GaugeCardBinding
import app.binding.MainBinding
import app.binding.MetricPanelBinding
import app.binding.BackupCardBinding
import app.binding.StorageCardBinding
import app.binding.WearCardBinding
import app.effects.BlurEffects
import app.ui.ChartUtils
import device.info.ImageUrls
import app.wear.MainUiState
import app.wear.SplashUiState
import app.ui.DialogHelper

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Serves as the collector given to Flow.collect; host must be the activity matching mode, because
 * both paths cast it without checking and a mismatch throws ClassCastException.
 */
class StateCollector : FlowCollector<Any?> {
    val host: AppCompatActivity
    val mode: Int

    constructor(host: AppCompatActivity, mode: Int) {
        this.host = host
        this.mode = mode
    }

    /**
     * A value of the wrong state type for the mode also fails its cast and throws out of the
     * collecting coroutine.
     */
    override suspend fun emit(value: Any?) {
        when (this.mode) {
            0 -> updateUi(value as MainUiState)
            else -> {
                val uiState = value as SplashUiState
                val activity = host as SplashActivity
                val i = SplashActivity.DEFAULT_STATE
                // Comparing against true and false explicitly means a null isRooted, where the
                // type allows it, runs neither branch and only the readiness check applies.
                if (uiState.isRooted == true) {
                    val flipper = activity.binding.flipper
                    // Advancing only from child 1 keeps a repeated rooted state from flipping past
                    // the next page.
                    if (flipper.getDisplayedChild() == 1) {
                        val flipper2 = activity.binding.flipper
                        flipper2.showNext()
                    }
                } else if (uiState.isRooted == false) {
                    val flipper = activity.binding.root
                    val title = activity.getString(2131886175)
                    val msg = activity.getString(2131886360)
                    val posBtn = activity.getString(2131886397)
                    val negBtn = activity.getString(2131886178)
                    // Dismissal is handed to SplashDialogAction with code 0, while the empty
                    // lambda passed before it is an action that does nothing.
                    DialogHelper.showMessageDialog(
                        activity,
                        flipper,
                        title,
                        msg,
                        posBtn,
                        negBtn,
                        {},
                        onDismiss = SplashDialogAction(activity, 0)
                    )
                }
                // Readiness is checked apart from root status, so a ready state moves to
                // MainActivity even in the same emission that showed the denial dialog; finish
                // takes the splash off the back stack.
                if (uiState.isReady) {
                    val mainIntent = Intent(activity, MainActivity::class.java)
                    activity.startActivity(mainIntent)
                    activity.finish()
                }
            }
        }
    }

    /**
     * Every branch touches views, so the collecting coroutine needs to run on the main thread.
     */
    suspend fun updateUi(state: MainUiState) {
        val activity = host as MainActivity
        // An initialized state first dismisses and forgets the wait dialog from the other branch,
        // so that branch can show a fresh one if an uninitialized state follows.
        if (state.isInitialized) {
            val existingDialog = activity.dialog
            if (existingDialog != null) {
                if (existingDialog.isShowing) existingDialog.dismiss()
            }
            activity.dialog = null
            val infoBinding = activity.binding.deviceSection as GaugeCardBinding
            infoBinding.modelText.text = state.deviceModel.uppercase(Locale.ROOT)
            infoBinding.cpuText.text = activity.getString(2131886351) + " : " + state.cpuName
            infoBinding.gpuText.text = activity.getString(2131886191) + " : " + state.gpuName
            infoBinding.ramText.text = activity.getString(2131886395) + " : " + state.ramSize
            infoBinding.storageText.text = activity.getString(2131886396) + " : " + state.storageSize
            infoBinding.slotText.text = activity.getString(2131886108) + " : " + state.activeSlot
            infoBinding.batteryText.text = activity.getString(2131886125) + " : " + state.batteryCapacity + " mAh"
            infoBinding.powerProfileText.text = activity.getString(2131886344) + " : " + state.powerProfile + " mAh"
            infoBinding.wearLevelText.text = state.wearLevelText
            val imageView: ImageView = infoBinding.deviceImage
            val deviceImages = ImageUrls.urls
            // First known device key contained in the model name, ignoring case
            var key: String? = null
            // Keys are tried in the map's iteration order and the first one found in the model
            // name wins; with keys "abc" then "ab" and model "XABC1", "abc" is chosen because the
            // match ignores case.
            for (candidate in deviceImages.keys) {
                val matches = state.deviceModel.contains(candidate, true)
                if (matches) { key = candidate; break }
            }
            val imageUrl = key?.let { deviceImages[it] }
            // Without a matching key the drawable used as placeholder and error image is loaded
            // instead, so a picture from an earlier state is replaced.
            if (imageUrl != null) {
                val loader: ImageLoader = Coil.imageLoader(imageView.getContext())
                val req = ImageRequest.Builder(imageView.getContext()).data(imageUrl).target(imageView)
                req.crossfade(true)
                req.placeholder(2131230902)
                req.error(2131230902)
                loader.enqueue(req.build())
            } else {
                Coil.imageLoader(imageView.getContext())
                    .enqueue(ImageRequest.Builder(imageView.getContext()).data(2131230902).target(imageView).build())
            }
            val partStats = state.partitionStats
            val wearStats = state.wearLevelStats
            val section2 = activity.binding.partitionSection as WearCardBinding
            section2.partitionCountText.text = "${wearStats.partitionCount} " + activity.getString(2131886410)
            val slotA = section2.slotA
            val boxA = slotA.root
            val wearA = wearStats.slotA
            // Each slot card is hidden as a whole when its stats mark it invisible; otherwise its
            // title, node name and both node indicators are bound through MainActivity.bindState.
            if (wearA.isVisible) {
                boxA.visibility = View.VISIBLE
                slotA.titleText.text = wearA.title
                slotA.nodeNameText.text = wearA.nodeName
                MainActivity.bindState(slotA.firstIndicator, slotA.firstValue, slotA.firstLabel, slotA.firstStatus, wearA.node1)
                MainActivity.bindState(slotA.secondIndicator, slotA.secondValue, slotA.secondLabel, slotA.secondStatus, wearA.node2)
            } else {
                boxA.visibility = View.GONE
            }
            val slotB = section2.slotB
            val boxB = slotB.root
            val wearB = wearStats.slotB
            if (wearB.isVisible) {
                boxB.visibility = View.VISIBLE
                slotB.titleText.text = wearB.title
                slotB.nodeNameText.text = wearB.nodeName
                MainActivity.bindState(slotB.firstIndicator, slotB.firstValue, slotB.firstLabel, slotB.firstStatus, wearB.node1)
                MainActivity.bindState(slotB.secondIndicator, slotB.secondValue, slotB.secondLabel, slotB.secondStatus, wearB.node2)
            } else {
                boxB.visibility = View.GONE
            }
            val section3 = activity.binding.storageSection as StorageCardBinding
            section3.freeText.text = partStats.freeSpace
            // The progress bar takes an Int, so a fractional freeProgress is truncated, for
            // example 73.9 becomes 73.
            section3.freeProgress.progress = partStats.freeProgress.toInt()
            val pie = section3.pie
            pie.percentage = partStats.androProgress
            // invalidate asks the pie to redraw with the percentage just set.
            pie.invalidate()
            // The fields of this binding carry names from other sections, so each one is cast to
            // the view it is used as here: the root is the run button, the text fields are speed
            // and latency labels, and benchmarkSection is the gauge.
            val mainUi = activity.binding.benchmarkSection as MainBinding
            val tvScore = mainUi.partitionSection as TextView
            val btnRun = mainUi.root as MaterialButton
            tvScore.text = state.writeSpeed
            (mainUi.readText as TextView).text = state.readSpeed
            (mainUi.historySection as TextView).text = state.ioLatency
            (mainUi.prevWriteText as TextView).text = state.prevWriteSpeed
            (mainUi.storageSection as TextView).text = state.prevReadSpeed
            (mainUi.deviceSection as TextView).text = state.prevIoLatency

            val gauge = mainUi.benchmarkSection as GaugeView
            // The target is capped at the gauge maximum; with maxValue 100, a score of 130
            // animates only to 100.
            val targetGaugeVal = state.benchmarkProgressScore.toFloat().coerceAtMost(gauge.maxValue)
            // Cancelling the previous animator stops two animations writing progress at once, and
            // the new one starts from wherever the old one left the gauge.
            gauge.animator?.cancel()
            gauge.animator = ValueAnimator.ofFloat(gauge.progress, targetGaugeVal).apply {
                duration = 750L
                interpolator = DecelerateInterpolator()
                addUpdateListener { gauge.progress = it.animatedValue as Float }
                start()
            }
            // Disabling the button while a benchmark runs keeps this button from starting a second
            // one; the label comes back once a state reports it finished.
            if (state.isBenchmarkRunning) {
                btnRun.isEnabled = false
                btnRun.setText("...")
            } else {
                btnRun.isEnabled = true
                btnRun.setText(activity.getString(2131886361))
            }
            val sectionBackup = activity.binding.historySection as BackupCardBinding
            val tvEmpty = sectionBackup.emptyText
            val tvTime = sectionBackup.timeText
            val listFiles = sectionBackup.fileList
            // Zero or less means no backup yet and shows the fallback text; a positive value is
            // read as epoch milliseconds and formatted as day/month/year hours:minutes in the
            // device time zone.
            if (state.lastBackupTime > 0L) {
                val sdf: DateFormat = SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault())
                sdf.timeZone = TimeZone.getDefault()
                val timeTxt = sdf.format(Date(state.lastBackupTime))
                tvTime.text = activity.getString(2131886203) + " $timeTxt"
            } else {
                tvTime.text = activity.getString(2131886121)
            }
            // An empty file list swaps the list for the empty-state text, and a non-empty one does
            // the reverse, so exactly one of the two is visible.
            if (state.backupFiles.isEmpty()) {
                listFiles.visibility = View.GONE
                tvEmpty.visibility = View.VISIBLE
            } else {
                listFiles.visibility = View.VISIBLE
                tvEmpty.visibility = View.GONE
                // A new adapter is built for every state, showing each file entry through the
                // given item layout and its text view.
                val adapter = ArrayAdapter(
                    activity,
                    2131558462,
                    2131362406,
                    state.backupFiles
                )
                listFiles.setAdapter(adapter)
            }
        } else {
            // The null check keeps repeated uninitialized states from stacking dialogs; storing
            // the dialog on the activity lets the initialized branch dismiss it later.
            if (activity.dialog == null) {
                DialogHelper.applyBlur(activity.binding.root as CoordinatorLayout)
                val progView = LayoutInflater.from(activity).inflate(2131558455, null)
                val title = progView.findViewById<TextView>(2131361986)
                // Only the message stays visible in this progress layout; the title and the two
                // other child views are hidden.
                title.visibility = View.GONE
                val msg = progView.findViewById<TextView>(2131361985)
                msg.text = "Please wait..."
                progView.findViewById<View>(2131362226).visibility = View.GONE
                progView.findViewById<View>(2131362175).visibility = View.GONE
                val dlg: Dialog = DialogHelper.showDialogWindow(activity, progView, { BlurEffects.clearBlur(ChartUtils.rootView) })
                // Being non-cancelable, the dialog cannot be closed by the user, so only an
                // initialized state removes it.
                dlg.setCancelable(false)
                activity.dialog = dlg
            }
        }
        // restored is set before the 500 ms delay, so the update check is started only once for
        // this activity even if more initialized states arrive.
        if (state.isInitialized && !activity.restored) {
            activity.restored = true
            delay(500L)
            val i = MainActivity.INITIAL_VALUE
            // Launching in lifecycleScope lets the check outlive this emit call while still being
            // cancelled when the activity is destroyed.
            activity.lifecycleScope.launch { UpdateCheckCoroutine(activity) }
        }
    }
}
