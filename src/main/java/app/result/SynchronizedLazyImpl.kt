/*
 * Computes a value on first read and caches it, using double-checked locking so that concurrent
 * first readers run the initializer at most once.
 */
package app.result

import java.io.Serializable

class SynchronizedLazyImpl<out T>(
    initializer: () -> T,
) : Lazy<T>,
    Serializable {

    private var initializer: (() -> T)? = initializer

    /**
     * EmptyObject.Instance marks the unset state, so even a computed null is cached. Volatile lets
     * the unlocked check see a value written under the lock.
     */
    @Volatile private var valueHolder: Any? = EmptyObject.Instance

    private val lock: Any = this

    override val value: T
        get() {
            return if (valueHolder !== EmptyObject.Instance) {
                valueHolder as T
            } else {
                synchronized(lock) {
                    // Checks again under the lock because another thread may have stored the value
                    // while this one waited.
                    if (valueHolder === EmptyObject.Instance) {
                        valueHolder =
                            initializer!!()
                        // If the initializer throws, both fields stay unchanged and the next read
                        // retries.
                        initializer = null
                    }
                    valueHolder as T
                }
            }
        }

    override fun isInitialized(): Boolean = valueHolder !== EmptyObject.Instance

    override fun toString(): String = if (valueHolder !== EmptyObject.Instance) {
        value.toString()
    } else {
        "Lazy value not initialized yet."
    }
}
