package com.google.android.gms.c;

import com.google.android.gms.common.internal.ae;

import java.util.concurrent.Executor;

final class i<TResult> extends b<TResult> {
	private final Object a;
	private final h<TResult> b;
	private boolean c;
	private TResult d;
	private Exception e;

	i() {
		this.a = new Object();
		this.b = new h<>();
	}

	private final void c() {
		// The setters call this under the lock, so checking the flag and setting it cannot
		// interleave between threads.
		ae.a(!c, "Task is already complete");
	}

	private final void d() {
		synchronized (this.a) {
			if (c) {
			} else {
				return;
			}
		}
		// Dispatch happens outside the lock, so listener code never runs while the lock is held.
		this.b.a(this);
	}

	/**
	 * Registers a completion listener and notifies it at once if the task is already complete.
	 */
	@Override
	public final b<TResult> a(Executor executor, a<TResult> listener) {
		this.b.a(new e(executor, listener));
		d();
		return this;
	}

	/**
	 * Completes the task with a result.
	 */
	public final void a(TResult result) {
		synchronized (this.a) {
			c();
			this.c = true;
			this.d = result;
		}
		// Called after leaving the lock for the same reason as in d().
		this.b.a(this);
	}

	/**
	 * Completes the task with an exception.
	 */
	public final void a(Exception exception) {
		ae.a(exception, "Exception must not be null");
		synchronized (this.a) {
			c();
			this.c = true;
			this.e = exception;
		}
		this.b.a(this);
	}

	/**
	 * Completes the task with an exception unless it is already complete.
	 */
	public final boolean b(Exception exception) {
		ae.a(exception, "Exception must not be null");
		synchronized (this.a) {
			if (this.c) {
				return false;
			}
			this.c = true;
			this.e = exception;
		}
		this.b.a(this);
		return true;
	}

	/**
	 * Whether the task completed without an exception.
	 */
	@Override
	public final boolean a() {
		boolean z;
		synchronized (this.a) {
			// A null result still counts as success; only a stored exception marks failure.
			z = this.c && this.e == null;
		}
		return z;
	}

	/**
	 * The exception the task failed with, if any.
	 */
	@Override
	public final Exception b() {
		Exception exception;
		synchronized (this.a) {
			exception = this.e;
		}
		return exception;
	}
}
