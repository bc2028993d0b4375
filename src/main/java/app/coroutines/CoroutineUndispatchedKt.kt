/*
 * Starts suspend blocks directly in the caller's thread without dispatching their first step.
 * startCoroutineUndispatched goes through startDirect, which routes a thrown exception or an
 * immediate result to the completion and leaves a suspended start to resume later.
 * undispatchedResult instead hands the outcome back to its caller and finishes the
 * ScopeCoroutine's state itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * 立即运行被启动的协程块。
 */
fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>): Unit =
    startDirect(completion) { actual ->
        startCoroutineUninterceptedOrReturn(receiver, actual)
    }

private inline fun <T> Continuation<T>.probeCreated(): Continuation<T> =
    // 通知调试探针协程已创建
    probeCoroutineCreated(this)

private inline fun <T> startDirect(completion: Continuation<T>, block: (Continuation<T>) -> Any?) {
    val actualCompletion = completion.probeCreated()
    val value = try {
        val context = completion.context
        // The completion's thread-context elements are set for the synchronous part of the block
        // and restored in finally, whether the block returns, suspends or throws.
        updateThreadContext(context, null).let { oldValue ->
            try {
                block(actualCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        }
    } catch (e: Throwable) {
        // A failure during the synchronous part completes the coroutine here, and returning skips
        // the success path below.
        actualCompletion.resumeWithException(e)
        return
    }
    // value 不是 COROUTINE_SUSPENDED 时即为协程的结果，此处的强制转换是安全的。
    if (value !== COROUTINE_SUSPENDED) actualCompletion.resumeWith(Result.success(value as T))
}

/**
 * 立即运行被启动的协程块。
 */
internal fun <T, R> undispatchedResult(coroutine: ScopeCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? =
    (try {
        // Exceptions are wrapped rather than thrown, so they pass through coroutine.makeCompletingOnce like any
        // other result.
        block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
    } catch (e: Throwable) {
        // Wrapping with the handled flag false lets makeCompletingOnce treat the exception like
        // any other result. If the resulting state is CompletedExceptionally, its cause is thrown.
        // A plain value such as 42 with no pending children comes back unboxed as 42.
        CompletedExceptionally(e, false)
    }).let { result ->
        if (result === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else coroutine.makeCompletingOnce(result)
            .let { state ->
                if (state === COMPLETING_WAITING_CHILDREN) COROUTINE_SUSPENDED
                else if (state is CompletedExceptionally) throw state.cause
                else state.unboxState()
            }
    }
