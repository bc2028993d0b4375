/*
 * Starts coroutines by resuming an intercepted continuation with Unit through a cancellable
 * resume. Each entry point runs inside runSafely, so a start that throws first reports the failure
 * to the completion and then rethrows it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * 通过拦截后的延续以可取消的方式恢复，从而启动该协程。
 *
 * @receiver 要被启动的协程。
 * @param completion 启动失败时被通知的延续。
 */
fun Continuation<Unit>.startCoroutine(completion: Continuation<*>) {
    runSafely(completion) {
        // The intercepted continuation lets the context's dispatcher decide where the first step
        // runs.
        intercepted().resumeCancellableWith(Result.success(Unit))
    }
}

/**
 * 启动具有[receiver]和[completion]的协程。
 *
 * @param receiver 协程接收器（如果有）。
 * @param completion 协程完成回调。
 * @param onCancellation 可选处理程序，如果取消协程则被调用。
 */
fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) = runSafely(completion) {
    createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
}

private inline fun runSafely(completion: Continuation<*>, block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        // 启动失败时通知完成回调，并重新抛出异常
        completion.resumeWithException(e)
    }
}

/**
 * 以给定的异常恢复该延续，然后重新抛出该异常。
 */
private fun Continuation<*>.resumeWithException(exception: Throwable) {
    // The completion sees the failure before the caller does; the throw below keeps runSafely from
    // returning normally after a failure.
    resumeWith(Result.failure(exception))
    throw exception
}
