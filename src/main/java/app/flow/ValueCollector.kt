/*
 * Event receiver contract with a plain accept and a suspending emit.
 */
package app.flow

interface ValueCollector {
    fun accept(event: Any?)

    suspend fun emit(event: Any?)
}
