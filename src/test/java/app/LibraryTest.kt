/*
 * Pins down the behaviour of small helpers imported from the app packages: coroutine starters,
 * randomInt, IntRange and iterator-backed sequences. A Recorder continuation keeps every result it
 * is resumed with, so each check sees exactly what a starter delivered and how often.
 */
package app

import app.coroutines.startCoroutine
import app.coroutines.startCoroutineCancellable
import app.coroutines.startCoroutineUndispatched
import app.random.randomInt
import app.ranges.IntRange
import app.sequences.asSequence
import app.sequences.toList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.createCoroutine

class LibraryTest {

    /**
     * With failOnSuccess the completion throws right after recording a success, to test how a
     * starter handles a failing completion.
     */
    private class Recorder<T>(private val failOnSuccess: Boolean = false) : Continuation<T> {
        val results = mutableListOf<Result<T>>()
        override val context = EmptyCoroutineContext
        override fun resumeWith(result: Result<T>) {
            results += result
            if (failOnSuccess && result.isSuccess) throw IllegalStateException("completion failed")
        }
    }

    @Test
    fun coroutineStartsRunTheBlockAndDeliverItsOutcome() {
        val started = Recorder<Unit>()
        val block: suspend () -> Unit = {}
        block.createCoroutine(started).startCoroutine(started)
        assertEquals(listOf(Result.success(Unit)), started.results)

        val cancellable = Recorder<Int>()
        val answer: suspend Int.() -> Int = { this + 1 }
        answer.startCoroutineCancellable(41, cancellable)
        assertEquals(listOf(Result.success(42)), cancellable.results)

        val failing = Recorder<Int>(failOnSuccess = true)
        // Completing 1 + 1 throws in the Recorder; the starter is expected to resume it again with
        // a failure and still let the exception out.
        assertThrows(IllegalStateException::class.java) { answer.startCoroutineCancellable(1, failing) }
        assertEquals(2, failing.results.size)
        assertTrue(failing.results[1].isFailure)

        val undispatched = Recorder<Int>()
        val thrower: suspend Int.() -> Int = { throw IllegalArgumentException("$this") }
        // A throwing block must reach the completion as a failure carrying message 7, not escape
        // the call.
        thrower.startCoroutineUndispatched(7, undispatched)
        answer.startCoroutineUndispatched(7, undispatched)
        assertEquals("7", undispatched.results[0].exceptionOrNull()!!.message)
        assertEquals(Result.success(8), undispatched.results[1])
    }

    @Test
    fun randomIntCoversBothEndsInEitherOrder() {
        // Arguments may come high first; 1000 draws over four values are relied on to hit both
        // ends.
        val draws = List(1000) { randomInt(5, 2) }.toSet()
        assertEquals(setOf(2, 3, 4, 5), draws)
        assertEquals(setOf(-5, -4, -3, -2), List(1000) { randomInt(-2, -5) }.toSet())
    }

    @Test
    fun intRangeIteratesAndComparesEmptyRanges() {
        val iterator = IntRange(1, 3).iterator()
        assertEquals(listOf(1, 2, 3), List(3) { iterator.nextInt() })
        assertFalse(iterator.hasNext())
        assertThrows(NoSuchElementException::class.java) { iterator.nextInt() }
        // All empty ranges are expected to be equal and hash to -1, whatever their bounds.
        assertEquals(IntRange(1, 0), IntRange(5, 2))
        assertEquals(-1, IntRange(5, 2).hashCode())
        assertEquals("1..3", IntRange(1, 3).toString())
    }

    @Test
    fun onceOnlySequenceListsOnce() {
        val sequence = listOf(1, 2).iterator().asSequence()
        assertEquals(listOf(1, 2), sequence.toList())
        // An iterator-backed sequence lists once; the second toList must throw.
        assertThrows(IllegalStateException::class.java) { sequence.toList() }
        assertEquals(listOf(7), listOf(7).iterator().asSequence().toList())
    }
}
