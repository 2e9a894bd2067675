/*
 * Computes a value on first read and caches it without any locking, so concurrent first reads may
 * each run the initializer.
 */
package app.result

import java.io.Serializable

internal class UnsafeLazyImpl<out T>(initializer: () -> T) : Lazy<T>, Serializable {

    private var initializer: (() -> T)? = initializer

    private var valueHolder: Any? = EmptyObject.Instance

    override val value: T
        get() {
            if (valueHolder === EmptyObject.Instance) {
                valueHolder =
                    initializer!!()
                // Clearing the initializer releases what it captured. If it throws, nothing
                // changes and the next read tries again.
                initializer = null
            }
            return valueHolder as T
        }

    override fun isInitialized(): Boolean = valueHolder !== EmptyObject.Instance

    override fun toString(): String = if (valueHolder !== EmptyObject.Instance) {
        value.toString()
    } else {
        "Lazy value not initialized yet."
    }
}
