/*
 * Iterates an integer progression from first toward end by step, stopping after it yields exactly
 * end.
 */
package app.ranges

import java.util.NoSuchElementException

internal class IntProgressionIterator(
      first: Int,
      private val end: Int,
      private val step: Int
) : IntIterator() {
   private var hasNextFlag: Boolean = if (step > 0) first <= end else first >= end
   private var next: Int = if (hasNextFlag) first else end

   public override fun hasNext(): Boolean {
      return hasNextFlag
   }

   public override fun nextInt(): Int {
      val next = next
      // Reaching end yields it once and clears the flag, so first 1, end 3, step 1 gives 1, 2, 3
      // and then throws.
      if (next == end) {
         if (!hasNextFlag) {
            throw NoSuchElementException()
         }
         hasNextFlag = false
      } else {
         this.next += step
      }
      return next
   }
}
