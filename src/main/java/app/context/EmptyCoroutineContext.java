package app.context;

import functions.Operation;

import internal.Intrinsics;

import java.io.Serializable;

/**
 * Empty context.
 */
public final class EmptyCoroutineContext implements Context2, Serializable {
    /**
     * One shared instance.
     */
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public Context2 minusKey(Context2.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // There is nothing to remove, so it returns itself.
        return (Context2) this;
    }

    @Override
    public Context2.Element get(Context2.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // No element matches any key.
        return (Context2.Element) null;
    }

    @Override
    public Object fold(Object initial, Operation operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // With no elements, operation is never invoked.
        return initial;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public Context2 plus(Context2 context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The empty context is the identity for plus, so empty plus c returns c unchanged.
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
