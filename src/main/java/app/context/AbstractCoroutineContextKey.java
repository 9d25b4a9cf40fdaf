package app.context;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base class for context keys that may be sub-keys of a base key.
 *
 * @param baseKey  Base key of this key. If it is itself such a key, its topmost key is used.
 * @param safeCast Casts an element to the element type of this key, or returns null.
 */
public abstract class AbstractCoroutineContextKey implements CoroutineContext.Key {
    public final Function1 safeCast;
    public final CoroutineContext.Key topmostKey;

    public AbstractCoroutineContextKey(CoroutineContext.Key baseKey,
                                       Function1 safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Chains are flattened. If C is built on B and B on plain key A, C.topmostKey is A.
        this.topmostKey = baseKey instanceof AbstractCoroutineContextKey ? ((AbstractCoroutineContextKey) baseKey).topmostKey : baseKey;
    }

    /**
     * Checks if this key is a "sub-key" of a given [key].
     */
    public final boolean isSubKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // True for this key or its topmost key only. Keys in between do not match, so
        // C.isSubKey(B) is false.
        return key == this || topmostKey == key;
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // Null when the element is not of this key's element type.
        return (CoroutineContext.Element) safeCast.invoke(element);
    }
}
