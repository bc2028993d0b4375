/*
 * A closed integer range with step 1, in which all empty ranges compare equal and share one hash.
 */
package app.ranges

class IntRange internal constructor(
      start: Int,
      endInclusive: Int
) : IntProgression(start, endInclusive, 1) {

   /**
    * A range is empty when first exceeds last, as with EMPTY at 1..0.
    */
   override fun isEmpty(): Boolean = first > last

   override fun equals(other: Any?): Boolean {
      if (other is IntRange) {
         return isEmpty() && other.isEmpty()
                 || first == other.first && last == other.last
      }
      return false
   }

   /**
    * This agrees with equals: every empty range hashes to -1, so 5..2 and 1..0 match.
    */
   override fun hashCode(): Int =
         if (isEmpty()) -1 else 31 * first + last

   override fun toString(): String =
         "$first..$last"

   companion object {
      private val EMPTY: IntRange = IntRange(1, 0)
   }
}
