package app.sequences

import app.collections.optimizeReadOnlyList

/**
 * Appends all elements to the given [destination] collection.
 */
public fun <T, C : MutableCollection<in T>> Sequence<T>.toCollection(destination: C): C {
   // Elements are added in iteration order; whether duplicates are kept depends on destination.
   for (item in this) {
      destination.add(item)
   }
   return destination
}

/**
 * Returns a [List] containing all elements.
 */
public fun <T> Sequence<T>.toList(): List<T> {
   // Iterates the sequence once, so a once-only sequence cannot be listed twice.
   return this.toMutableList().optimizeReadOnlyList()
}

/**
 * Returns a [MutableList] filled with all elements of this sequence.
 */
public fun <T> Sequence<T>.toMutableList(): MutableList<T> {
   return toCollection(ArrayList<T>())
}
