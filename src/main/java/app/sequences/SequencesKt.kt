package app.sequences

/**
 * The lambda returns the same iterator every time, so repeated iteration is blocked.
 */
fun <T> Iterator<T>.asSequence(): Sequence<T> = Sequence { this }.constrainOnce()

/**
 * Wraps this sequence to ensure it can be iterated only once.
 * A sequence that is already wrapped is returned as it is.
 */
fun <T> Sequence<T>.constrainOnce(): Sequence<T> {
   return if (this is SingleUseSequence) this else SingleUseSequence(this)
}
