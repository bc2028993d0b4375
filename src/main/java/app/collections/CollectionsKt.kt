/*
 * Longer lists return as the same object, so changes to a mutable source still show.
 */
package app.collections

/**
 * An empty list becomes [emptyList] and a single element a [listOf] it; a longer list stays as it is.
 */
internal fun <T> List<T>.optimizeReadOnlyList(): List<T> = when (size) {
   0 -> emptyList()
   1 -> listOf(this[0])
   else -> this
}
