/*
 * Starts a suspending block with a receiver as a coroutine whose result or exception is delivered
 * to the given completion continuation.
 */
package app.context;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class CoroutineStartKt {
    /**
     * Starts [block] with [receiver] as a coroutine that reports to [completion].
     */
    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // intercepted wraps the new coroutine so it resumes through any continuation interceptor,
        // such as a dispatcher, in the completion's context.
        Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        // The first resume only begins execution, so the block ignores the Unit value.
        continuation.resumeWith(Unit.INSTANCE);
    }
}
