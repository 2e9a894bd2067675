/*
 * The operator invoke lets a holder call an instance like a function: callback().
 */
package app.backup

/**
 * An action a dialog button runs once the dialog is gone.
 */
interface Callback {
    operator fun invoke()
}
