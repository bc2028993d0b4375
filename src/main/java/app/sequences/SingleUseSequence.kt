package app.sequences

import java.util.concurrent.atomic.AtomicReference

/**
 * A wrapper implementation for sequences that allows sequences to be consumed only once.
 * [iterator] method of this [Sequence] implementation can be called only once.
 */
internal class SingleUseSequence<T>(sequence: Sequence<T>) : Sequence<T> {
   private val sequence = AtomicReference(sequence)

   override fun iterator(): Iterator<T> {
      // getAndSet swaps in null atomically, so only one caller, even across threads, gets the
      // iterator; later calls throw.
      return sequence.getAndSet(null)?.iterator() ?: throw IllegalStateException("This sequence can be consumed only once.")
   }
}
