/*
 * A selectable list entry whose two flags are independent and mutable; BackupListAdapter reads
 * them and sets them.
 */
package model

/**
 * A partition's block device, or a backup image, with the selection flags of the two lists.
 */
class Partition(val name: String, val path: String) {
    var isSelectedToBackup = false
    var isSelectedToRestore = false
}
