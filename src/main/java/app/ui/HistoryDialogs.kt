/*
 * Holds shared dialog state read by BlurRunnable, keeps per-slot wear-level history in the default
 * SharedPreferences, and encodes byte-string keys into an int trie. recordWearLevel turns a hex
 * code into a percentage and loads the slot's list through loadHistory. It appends a HistoryPoint
 * only when the level is positive and has changed, then writes the whole list back through
 * saveHistory as a JSON array of "t"/"v" objects. writeRangeTree writes trie nodes into an okio
 * Buffer recursively, buffering children separately and appending them after their parent so
 * pointers can be computed from int counts. wrapFailure and throwIfFailure box a Throwable in a
 * Result and rethrow it.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.progressindicator.LinearProgressIndicator

import androidx.preference.PreferenceManager
import okio.Buffer
import okio.ByteString
import benchmark.HistoryPoint

import org.json.JSONArray
import org.json.JSONObject

import java.util.Locale

import kotlin.math.min

object HistoryDialogs {
    // --- STATIC VARIABLES (Agar bisa diakses oleh BlurRunnable) ---
    var dialog: Dialog? = null
    var progressIndicator: LinearProgressIndicator? = null
    var statusText: TextView? = null
    var blurView: View? = null

    // Writes keys[fromIndex, toIndex) into target as a byte-wise prefix tree of ints
    fun writeRangeTree(
        baseOffset: Long,
        target: Buffer,
        numDropped: Int,
        keys: ArrayList<ByteString?>,
        fromIndex: Int,
        toIndex: Int,
        values: ArrayList<Int?>
    ) {
        // Requires a non-empty range in which every key is at least numDropped bytes long;
        // numDropped is the prefix length already consumed by parent nodes. Offsets are counted in
        // 4-byte ints, and baseOffset is the position of target's first int in the final output.
        if (fromIndex >= toIndex) {
            throw IllegalArgumentException("Failed requirement.")
        } else {
            (fromIndex..<toIndex).forEach { i ->
                if (keys[i]!!.size.compareTo(numDropped) < 0) {
                    throw IllegalArgumentException("Failed requirement.")
                }
            }

            var fromIndex = fromIndex
            var n0: ByteString = (keys[fromIndex])!!
            val n1: ByteString = (keys[toIndex - 1])!!

            // -1 marks a node where no key ends. When the first key equals the consumed prefix,
            // its value becomes this node's value and that key is skipped, so the rest of the
            // method sees only longer keys.
            var nodeValue = -1
            if (numDropped == n0.size) {
                nodeValue = values[fromIndex]!!
                ++fromIndex
                n0 = keys[fromIndex]!!
            }

            // If the first and last keys differ at the next byte, a select node is written: count,
            // node value, the distinct next bytes, then one slot per byte. Branches are found by
            // comparing neighbours, so keys sharing a byte must be adjacent, as in sorted input.
            if (n0[numDropped] != n1[numDropped]) {
                var branchSize = 1
                ((fromIndex + 1)..<toIndex).forEach { i ->
                    if (keys[i - 1]!![numDropped] != keys[i]!![numDropped]) {
                        ++branchSize
                    }
                }
                // Children start after this node's 2 header ints, branchSize byte ints and
                // branchSize slot ints. With target empty, baseOffset 0 and 2 branches, the first
                // child sits at int 6.
                val branchStart = ((target.size) / Integer.BYTES.toLong()) +
                        baseOffset + 2 + branchSize * 2
                target.writeInt(branchSize)
                target.writeInt(nodeValue)

                var branchIndex = fromIndex
                while (branchIndex < toIndex) {
                    val b = keys[branchIndex]!![numDropped]
                    if (branchIndex == fromIndex || b != keys[branchIndex - 1]!!.get(
                            numDropped
                        )
                    ) {
                        // Bytes are stored unsigned, so 0xFF becomes 255 rather than -1.
                        target.writeInt(b.toInt() and 0xFF)
                    }
                    ++branchIndex
                }

                // Child nodes go into this separate buffer because their size is unknown until
                // they are written, and the buffer is appended after all the slots.
                val bitWriter = Buffer()

                var branchStartIndex = fromIndex
                while (branchStartIndex < toIndex) {
                    val bVal = keys[branchStartIndex]!![numDropped]
                    // Advances branchEnd past every key sharing bVal, making [branchStartIndex,
                    // branchEnd) one branch.
                    var branchEnd = branchStartIndex + 1
                    while (true) {
                        if (branchEnd >= toIndex) {
                            branchEnd = toIndex
                            break
                        }
                        if (bVal != keys[branchEnd]!![numDropped]) {
                            break
                        }
                        ++branchEnd
                    }

                    // A branch holding one key that ends right after this byte stores that key's
                    // value directly. Any other branch stores the child's int position, negated.
                    if (branchStartIndex + 1 == branchEnd && numDropped + 1 == keys[branchStartIndex]!!.size) {
                        target.writeInt(values[branchStartIndex]!!)
                    } else {
                        // The child's position is the int count already in bitWriter plus
                        // branchStart, so each child lands right after its earlier siblings.
                        val offset =
                            (bitWriter.size) / Integer.BYTES.toLong()
                        target.writeInt(-(offset + branchStart).toInt())
                        writeRangeTree(
                            branchStart,
                            bitWriter,
                            numDropped + 1,
                            keys,
                            branchStartIndex,
                            branchEnd,
                            values
                        )
                    }

                    branchStartIndex = branchEnd
                }

                target.writeAll(bitWriter)
            } else {
                // Otherwise all keys share the next byte, and a scan node is written: the negated
                // length of the prefix shared by the first and last key, the node value, the
                // prefix bytes, then one slot.
                val n0DropLimit = min(n0.size, n1.size)

                var branchSize = 0
                var i = numDropped
                while (i < n0DropLimit && n0[i] == n1[i]) {
                    ++branchSize
                    ++i
                }

                // The next node follows the 2 header ints, branchSize prefix ints and 1 slot. Keys
                // "ab" and "ac" at numDropped 0 share only 'a', so this writes -1, -1, 97 and
                // pointer -4. The child select node then writes 2, -1, 98, 99 and the two values,
                // 10 ints in all.
                val nextBranchStart = ((target.size)
                        / Integer.BYTES.toLong() +
                        baseOffset + 2 + 1 + branchSize.toLong())
                target.writeInt(-branchSize)
                target.writeInt(nodeValue)

                val localBranchLimit = numDropped + branchSize
                (numDropped..<localBranchLimit).forEach { k ->
                    target.writeInt(n0[k].toInt() and 0xFF)
                }

                // A lone key must end exactly where the prefix ends, and its value fills the slot;
                // otherwise the check throws.
                if (fromIndex + 1 == toIndex) {
                    if (localBranchLimit != keys[fromIndex]!!.size) {
                        throw IllegalStateException("Check failed.")
                    }

                    target.writeInt(values[fromIndex]!!)
                } else {
                    // This buffer is still empty when the pointer is written, so the pointer is
                    // just -nextBranchStart.
                    val offset = Buffer()
                    target.writeInt(-(((offset.size)
                            / Integer.BYTES.toLong() + nextBranchStart).toInt()))
                    writeRangeTree(
                        nextBranchStart,
                        offset,
                        localBranchLimit,
                        keys,
                        fromIndex,
                        toIndex,
                        values
                    )
                    target.writeAll(offset)
                }
            }
        }
    }

    /**
     * Each reading is appended when its level is new. Slot "A" in any case
     * uses history a, and every other slot uses history b.
     */
    fun recordWearLevel(context: Context, slot: String, hexValue: String?) {
        // A null hexValue records nothing. "0A" becomes "0x0A", is lowercased to "0x0a" and maps
        // to 10. "0x0b" and any unknown code map to 0, which is never stored.
        if (hexValue != null) {
            val key = if (slot.equals("A", ignoreCase = true)) {
                "wear_history_a"
            } else {
                "wear_history_b"
            }
            val history = loadHistory(context, key).toMutableList()
            run {
                val last = history.lastOrNull()
                val normalized = (if (!hexValue.startsWith("0x", true)) "0x" + hexValue else hexValue)
                    .lowercase(Locale.ROOT)
                // Maps the hex wear level code to a percentage
                val level = when (normalized) {
                    "0x01" -> 100
                    "0x02" -> 90
                    "0x03" -> 80
                    "0x04" -> 70
                    "0x05" -> 60
                    "0x06" -> 50
                    "0x07" -> 40
                    "0x08" -> 30
                    "0x09" -> 20
                    "0x0a" -> 10
                    "0x0b" -> 0
                    else -> 0
                }
                // A repeated level is skipped, so the list holds only changes. With an empty
                // history, any positive level is added, stamped with the current wall-clock time
                // in milliseconds.
                if (level > 0 && level != last?.wearLevel) {
                    history.add(HistoryPoint(level, System.currentTimeMillis()))
                    saveHistory(context, key, history)
                }
            }
        }
    }

    /**
     * Boxes the Throwable as a failed Result typed as Any; throwIfFailure is its counterpart.
     */
    fun wrapFailure(exception: Throwable): Any {
        return Result.failure<Any?>(exception)
    }

    /**
     * Searches each direct child's subtree in order and returns the first match. v's own id is
     * never checked, and a view that isn't a ViewGroup yields null.
     */
    fun findChildViewById(v: View, id: Int): View? {
        if (v is ViewGroup) {
            val vg = v
            for (i in 0..<vg.getChildCount()) {
                val res = vg.getChildAt(i).findViewById<View?>(id)
                if (res != null) return res
            }
        }
        return null
    }

    /**
     * Parses the JSON array stored under key, or "[]" when none is stored. Each object needs a
     * long "t" and an int "v". A malformed entry stops parsing, and the points read before it are
     * still returned.
     */
    fun loadHistory(context: Context, key: String): ArrayList<HistoryPoint> {
        val set = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "[]")
        val result = ArrayList<HistoryPoint>()
        try {
            val array = JSONArray(set)
            for (i in 0..<array.length()) {
                val obj = array.getJSONObject(i)
                val timestamp = obj.getLong("t")
                val wearLevel = obj.getInt("v")
                result.add(HistoryPoint(wearLevel, timestamp))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Replaces the whole list stored under the given key. apply() updates memory at once and
     * writes to disk in the background.
     */
    fun saveHistory(context: Context, emulatorType: String, history: List<HistoryPoint>) {
        val array = JSONArray()
        for (p in history) {
            val obj = JSONObject()
            obj.put("t", p.timestamp)
            obj.put("v", p.wearLevel)
            array.put(obj)
        }
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(emulatorType, array.toString())
            .apply()
    }

    /**
     * Rethrows the exception held by a failed Result; a successful Result or any other value
     * passes silently.
     */
    fun throwIfFailure(value: Any?) {
        if (value is Result<*>) {
            value.getOrThrow()
        }
    }
}
