package app.context;

import functions.Operation;

import internal.Intrinsics;

import lang.Result;
import lang.Unit;

import intrinsics.CoroutineIntrinsics;

public abstract class CoroutineStartKt {
    /**
     * Starts [block] with [receiver] as a coroutine that reports to [completion].
     */
    public static final void startCoroutine(Operation block, Object receiver, Context completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // The coroutine is created without interception and then wrapped, so the first resume
        // already goes through the interceptor.
        Context continuation = CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createCoroutineUnintercepted(block, receiver, completion));
        Result.Companion companion = Result.Companion;
        // Resuming with Unit begins running block, and its outcome is reported to completion.
        continuation.resumeWith(Result.constructorImpl(Unit.INSTANCE));
    }
}
