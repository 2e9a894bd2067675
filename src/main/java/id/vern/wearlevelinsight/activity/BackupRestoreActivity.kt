/*
 * Shows two lists in one screen: partitions that can be backed up and entries that can be restored
 * or deleted. Tapping an item flips that item's selection flag, tells the view model, and then
 * shows or hides the action buttons by whether the list is empty. A toggle group switches between
 * backup and restore mode, and the "MODE" extra picks the mode shown first. Coroutines started in
 * onCreate collect the view model's flows to fill the lists, sync the select-all switches and show
 * a dialog for a rejected directory. The adapters and binding are set in onCreate before any of
 * these listeners or collectors can run.
 */
package id.vern.wearlevelinsight.activity

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import id.vern.wearlevelinsight.R
import adapter.BackupListAdapter
import databinding.ActivityBackupRestoreBinding
import edge.EdgeToEdgeHelper
import app.backup.BackupRestoreClickListener
import app.backup.BackupRestoreCoroutine
import app.backup.CheckChangeListener
import app.backup.ModeToggleListener
import app.backup.observeBackupLoading
import app.backup.observeBackupPartitions
import app.backup.observeBackupSelected
import app.ui.CrashHandler
import app.backup2.PartitionBackupViewModel
import kotlinx.coroutines.launch

class BackupRestoreActivity : AppCompatActivity() {
    /**
     * These lateinit fields are assigned in onCreate, so updateBackupVisibility and
     * updateRestoreVisibility must not run before it or they throw
     * UninitializedPropertyAccessException.
     */
    lateinit var adapterBackup: BackupListAdapter
    lateinit var adapterRestore: BackupListAdapter
    lateinit var binding: ActivityBackupRestoreBinding
    /**
     * viewModels() ties the view model to this activity, so it keeps its state across
     * configuration changes while the binding and adapters are rebuilt.
     */
    val viewModel: PartitionBackupViewModel by viewModels()

    companion object {
        const val INITIAL_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBackupRestoreBinding.inflate(layoutInflater)

        // This replaces the default handler for every thread in the process, not just this screen.
        // Each onCreate, such as after rotation, installs a fresh CrashHandler for this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        EdgeToEdgeHelper.apply(this, binding.root)
        setContentView(binding.root)

        binding.content.toolbar.apply {
            title = getString(R.string.backup_restore)
            setSupportActionBar(this)
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener {
                finish()
            }
        }

        // The callback flips the flag on the partition object itself before notifying the view
        // model, so the view model sees the new value; an item with isSelectedToBackup false
        // becomes true.
        adapterBackup = BackupListAdapter(
            partitionSelectedCallback = { partition ->
                partition.isSelectedToBackup = !partition.isSelectedToBackup
                viewModel.notifyPartitionBackupSelectionChanged(partition)

                updateBackupVisibility()
            }
        )
        binding.backupList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = adapterBackup
        }

        adapterRestore = BackupListAdapter(
            restore = true,
            partitionSelectedCallback = { partition ->
                partition.isSelectedToRestore = !partition.isSelectedToRestore
                viewModel.notifyPartitionRestoreSelectionChanged(partition)

                updateRestoreVisibility()
            }
        )
        binding.restoreList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = adapterRestore
        }

        binding.toggleGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                // Only a check event gets here, so an uncheck event leaves modeSwitch as the last
                // checked button set it: enabled in backup mode, disabled in restore mode.
                val isBackup = checkedId == R.id.backupBtn

                binding.modeSwitch.isEnabled = isBackup
            }
        }
        binding.toggleGroup.addOnButtonCheckedListener(ModeToggleListener(this))

        binding.modeSwitch.setOnCheckedChangeListener(CheckChangeListener(this, 0))

        // Any value other than "RESTORE", including a missing extra, starts in backup mode; the
        // check calls below fire the toggle listeners, which is why those are added first.
        val launchMode = intent.getStringExtra("MODE") ?: "BACKUP"

        if (launchMode == "RESTORE") {
            binding.toggleGroup.check(R.id.restoreBtn)

        } else {
            binding.toggleGroup.check(R.id.backupBtn)

        }

        // CompoundButton also fires this when the collector below assigns a different isChecked
        // value; only a tap on it selects or clears every item of the list.
        binding.backupSwitch.setOnCheckedChangeListener(CheckChangeListener(this, 1))

        binding.backupButton.setOnClickListener {
            BackupRestoreClickListener(this, 2).onClick(it)
        }

        binding.restoreSwitch.setOnCheckedChangeListener(CheckChangeListener(this, 2))

        binding.imageButton.setOnClickListener {
            BackupRestoreClickListener(this, 0).onClick(it)
        }

        // This button deletes the selected backups. Restoring goes through imageButton.
        binding.restoreButton.setOnClickListener {
            BackupRestoreClickListener(this, 3).onClick(it)
        }

        // Collection in lifecycleScope keeps running while the activity is stopped and ends only
        // when it is destroyed.
        // The backup list gets the partitions, the restore list the backup images; the job's
        // steps and its end drive the progress dialog.
        lifecycleScope.launch { observeBackupPartitions() }
        lifecycleScope.launch { observeBackupSelected() }
        lifecycleScope.launch { observeBackupLoading() }
        lifecycleScope.launch { BackupRestoreCoroutine(this@BackupRestoreActivity) }

        lifecycleScope.launch {
            // Each emission re-enables the button and copies the emitted Boolean into the switch;
            // the visibility update can still hide the button, since being enabled and being
            // visible are set apart.
            viewModel.selectedPartitionToBackup.collect { allSelected ->
                binding.backupButton.isEnabled = true
                binding.backupSwitch.isChecked = allSelected
                updateBackupVisibility()
            }
        }

        lifecycleScope.launch {
            viewModel.selectedPartitionToRestore.collect { allSelected ->
                binding.restoreButton.isEnabled = true
                binding.restoreSwitch.isChecked = allSelected
                updateRestoreVisibility()
            }
        }

        lifecycleScope.launch {
            // Null events are skipped; for a non-null one the message uses parentName, or path
            // when parentName is null.
            viewModel.getPathChannel.collect { event ->
                if (event != null) {
                    val ctx = this@BackupRestoreActivity
                    MaterialAlertDialogBuilder(ctx)
                        .setTitle(ctx.getString(R.string.invalid_parent_directory_title))
                        .setMessage(ctx.getString(R.string.backup_restore_invalid_parent_directory, event.parentName ?: event.path))
                        .setPositiveButton(ctx.getString(R.string.close), null)
                        .show()
                }
            }
        }
    }

    /**
     * The emptiness is read from the adapter's current items, so call this after the list changes;
     * zero items gives GONE, which takes no layout space, and one or more gives VISIBLE.
     */
    fun updateBackupVisibility() {
        val isEmpty = adapterBackup.items.isEmpty()
        binding.backupButton.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    /**
     * Both restore-side buttons share one emptiness test, so they are always shown or hidden
     * together.
     */
    fun updateRestoreVisibility() {
        val isEmpty = adapterRestore.items.isEmpty()
        binding.restoreButton.visibility = if (isEmpty) View.GONE else View.VISIBLE
        binding.imageButton.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }
}
