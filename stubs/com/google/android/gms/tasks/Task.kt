// Stand-in for Google Play services Tasks: the work of a Task runs synchronously when it is made, so a
// Task is complete when returned and listeners run at once on the calling thread.
package com.google.android.gms.tasks

import android.app.Activity

class Task<T> private constructor(private val value: T?, val exception: Exception?) {
    val isSuccessful get() = exception == null

    /** The result; throws [RuntimeExecutionException] if the task failed. */
    val result: T? get() = if (exception == null) value else throw RuntimeExecutionException(exception)

    fun addOnCompleteListener(listener: OnCompleteListener<T>) = apply { listener.onComplete(this) }

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>) = addOnCompleteListener(listener)

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in T>) = apply { if (exception == null) listener.onSuccess(value as T) }

    fun addOnFailureListener(listener: OnFailureListener) = apply { exception?.let(listener::onFailure) }

    fun <R> continueWith(continuation: Continuation<T, R>): Task<R> = call { continuation.then(this) }

    fun <R> continueWithTask(continuation: Continuation<T, Task<R>?>): Task<R> =
        try {
            continuation.then(this) ?: Task(null, NullPointerException("Continuation returned null"))
        } catch (e: Exception) {
            Task(null, e)
        }

    companion object {
        /** Runs [work] now: the task holds what it returns, or the exception it throws. */
        fun <T> call(work: () -> T): Task<T> =
            try {
                Task(work(), null)
            } catch (e: Exception) {
                Task(null, e)
            }
    }
}

fun interface OnCompleteListener<T> { fun onComplete(task: Task<T>) }

fun interface OnSuccessListener<T> { fun onSuccess(result: T) }

fun interface OnFailureListener { fun onFailure(e: Exception) }

fun interface Continuation<T, R> { fun then(task: Task<T>): R }

class RuntimeExecutionException(cause: Throwable) : RuntimeException(cause)
