/*
 * Serializable data class holding two values, printed as a parenthesized tuple.
 */
package app.result

import java.io.Serializable

data class Pair<out A, out B>(
    val first: A,
    val second: B,
) : Serializable {
    override fun toString(): String = "($first, $second)"
}
