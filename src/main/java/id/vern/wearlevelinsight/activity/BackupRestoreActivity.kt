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
import ui.EdgeToEdgeHelper
import app.ui.CrashHandler
import app.backup2.PartitionBackupViewModel
import kotlinx.coroutines.launch

class BackupRestoreActivity : AppCompatActivity() {
    lateinit var adapterBackup: BackupListAdapter
    lateinit var adapterRestore: BackupListAdapter
    lateinit var binding: ActivityBackupRestoreBinding
    val viewModel: PartitionBackupViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBackupRestoreBinding.inflate(layoutInflater)

        // This replaces the default handler for every thread in the process, not just this screen.
        // Each onCreate, such as after rotation, installs a fresh CrashHandler that holds this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        EdgeToEdgeHelper.applyEdgeToEdge(this, binding.root)
        setContentView(binding.root)

        binding.content.toolbar.apply {
            title = getString(R.string.backup_restore)
            setSupportActionBar(this)
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener {
                finish()
            }
        }

        // The flag is flipped on the partition object before the view model is notified, so the
        // view model sees the new value.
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

        // This is registered before the initial check() below, so the launch mode also decides
        // whether modeSwitch starts enabled. Uncheck events are ignored.
        binding.toggleGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                val isBackup = checkedId == R.id.backupBtn

                binding.modeSwitch.isEnabled = isBackup
            }
        }

        binding.modeSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.updateAutoRefresh(isChecked)
            binding.backupButton.isEnabled = binding.modeSwitch.isChecked
        }

        // A missing extra, or any value other than "RESTORE", opens the screen in backup mode.
        val launchMode = intent.getStringExtra("MODE") ?: "BACKUP"

        if (launchMode == "RESTORE") {
            binding.toggleGroup.check(R.id.restoreBtn)

        } else {
            binding.toggleGroup.check(R.id.backupBtn)

        }

        // CompoundButton also fires this when the collector below assigns a different isChecked
        // value. That sends the new all-selected state back to selectAllBackupPartitions.
        binding.firstCheckBox.setOnCheckedChangeListener { _, isChecked ->
            viewModel.selectAllBackupPartitions(isChecked)
        }

        binding.backupButton.setOnClickListener {
            viewModel.backupSelectedPartitions()
        }

        binding.secondCheckBox.setOnCheckedChangeListener { _, isChecked ->
            viewModel.selectAllRestorePartitions(isChecked)
        }

        // Restore runs only from the dialog's positive button. The abort button has no listener
        // and just dismisses the dialog.
        binding.imageButton.setOnClickListener {
            val ctx = this
            MaterialAlertDialogBuilder(ctx)
                .setTitle(ctx.getString(R.string.are_you_sure))
                .setMessage(ctx.getString(R.string.restore_confirmation))
                .setNegativeButton(ctx.getString(R.string.abort), null)
                .setPositiveButton(ctx.getString(R.string.restore)) { _, _ ->
                    viewModel.restoreSelectedPartitions()
                }.show()
        }

        // This button refreshes the partition list. Restoring goes through imageButton.
        binding.restoreButton.setOnClickListener {
            viewModel.refreshPartitions()
        }

        // Collection in lifecycleScope keeps running while the activity is stopped and ends only
        // when it is destroyed.
        lifecycleScope.launch {
            // Both lists receive the same partition objects, so each item carries its backup flag
            // and its restore flag side by side.
            viewModel.partitions.collect { partitions ->
                adapterBackup.submitList(partitions)
                adapterRestore.submitList(partitions)
            }
        }

        lifecycleScope.launch {
            viewModel.selectedPartitionToBackup.collect { allSelected ->
                binding.backupButton.isEnabled = true
                binding.firstCheckBox.isChecked = allSelected
                updateBackupVisibility()
            }
        }

        lifecycleScope.launch {
            viewModel.selectedPartitionToRestore.collect { allSelected ->
                binding.restoreButton.isEnabled = true
                binding.secondCheckBox.isChecked = allSelected
                updateRestoreVisibility()
            }
        }

        lifecycleScope.launch {
            // Null events are skipped. The message shows parentName, or path when parentName is
            // null.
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

    fun updateBackupVisibility() {
        val isEmpty = adapterBackup.items.isEmpty()
        binding.backupButton.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    /**
     * imageButton starts the restore, so it is hidden along with restoreButton while the list is
     * empty.
     */
    fun updateRestoreVisibility() {
        val isEmpty = adapterRestore.items.isEmpty()
        binding.restoreButton.visibility = if (isEmpty) View.GONE else View.VISIBLE
        binding.imageButton.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }
}
