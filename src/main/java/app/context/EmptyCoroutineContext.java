/*
 * Represents a coroutine context with no elements, used through one shared instance that acts as
 * the identity for combining contexts: lookups find nothing, key removal and folding change
 * nothing, and adding another context returns that context.
 */
package app.context;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Empty context.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override
    public int hashCode() {
        // The class has no fields, so a constant hash code is consistent for every instance.
        return 0;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Empty plus X is X itself, so no combined context is allocated.
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }

    // Deserializing gives back the shared instance.
    private Object readResolve() {
        return INSTANCE;
    }
}
