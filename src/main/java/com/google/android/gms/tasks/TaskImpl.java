/*
 * A task that completes exactly once, with either a result or an exception, and notifies its
 * registered listeners. The three completion setters and the readers share the fields under one
 * lock, and completion sets a one-way flag. After the lock is released the listener queue is
 * flushed. Listeners added before or after completion are therefore both reached through flush.
 */
package com.google.android.gms.tasks;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

final class TaskImpl<TResult> extends Task<TResult> {
	/**
	 * Guards complete, result and exception; the listeners are kept in their own queue outside it.
	 */
	private final Object lock;
	private final CompletionListenerQueue<TResult> listeners;
	private boolean complete;
	private TResult result;
	private Exception exception;

	TaskImpl() {
		this.lock = new Object();
		this.listeners = new CompletionListenerQueue<>();
	}

	private final void checkNotComplete() {
		// The setters call this under the lock, so checking the flag and setting it cannot
		// interleave between threads.
		Preconditions.checkState(!complete, "Task is already complete");
	}

	private final void flushIfComplete() {
		synchronized (this.lock) {
			if (complete) {
			} else {
				return;
			}
		}
		// Dispatch happens outside the lock, so listener code never runs while the lock is held.
		this.listeners.flush(this);
	}

	/**
	 * Registers a completion listener and notifies it at once if the task is already complete.
	 */
	@Override
	public final Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
		// The listener is queued before the completion check. If the task completes between the
		// two steps, the setter's own flush still sees it.
		this.listeners.add(new CompletionListenerEntry<>(executor, listener));
		flushIfComplete();
		return this;
	}

	/**
	 * Completes the task with a result.
	 */
	public final void setResult(TResult result) {
		synchronized (this.lock) {
			checkNotComplete();
			this.complete = true;
			this.result = result;
		}
		// Called after leaving the lock for the same reason as in flushIfComplete().
		this.listeners.flush(this);
	}

	/**
	 * Completes the task with an exception.
	 */
	public final void setException(Exception exception) {
		// Rejecting null here keeps any stored exception non-null, which isSuccessful relies on to
		// tell failure from success.
		Preconditions.checkNotNull(exception, "Exception must not be null");
		synchronized (this.lock) {
			checkNotComplete();
			this.complete = true;
			this.exception = exception;
		}
		this.listeners.flush(this);
	}

	/**
	 * Completes the task with an exception unless it is already complete.
	 */
	public final boolean trySetException(Exception exception) {
		Preconditions.checkNotNull(exception, "Exception must not be null");
		synchronized (this.lock) {
			// Unlike setException, an already complete task is left unchanged and reported with
			// false instead of a thrown state error.
			if (this.complete) {
				return false;
			}
			this.complete = true;
			this.exception = exception;
		}
		this.listeners.flush(this);
		return true;
	}

	/**
	 * Whether the task completed without an exception.
	 */
	@Override
	public final boolean isSuccessful() {
		boolean successful;
		synchronized (this.lock) {
			// A null result still counts as success; only a stored exception marks failure.
			successful = this.complete && this.exception == null;
		}
		return successful;
	}

	/**
	 * The exception the task failed with, if any.
	 */
	@Override
	public final Exception getException() {
		Exception exception;
		synchronized (this.lock) {
			exception = this.exception;
		}
		return exception;
	}
}
