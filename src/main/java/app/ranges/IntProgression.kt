/*
 * Stores the bounds and step as given; IntProgressionIterator does the iterating.
 */
package app.ranges

/**
 * A progression from [first] to [last] by [step]; [last] is the end itself, as only step 1 is built.
 */
open class IntProgression internal constructor(
      start: Int,
      endInclusive: Int,
      val step: Int
) : Iterable<Int> {
   val first: Int = start
   val last: Int = endInclusive

   /**
    * With step 1, 5 to 2 is empty; with step -1, 2 to 5 is.
    */
   open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

   override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)
}
