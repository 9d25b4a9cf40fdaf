package app.context;

import functions.Operation;

import internal.Intrinsics;

/**
 * Base class for context elements that keep their own key.
 */
public abstract class AbstractCoroutineContextElement implements Context2.Element {
    /**
     * Fixed at construction and returned by getKey.
     */
    public final Context2.Key key;

    public AbstractCoroutineContextElement(Context2.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    /**
     * These operations use the shared Element defaults, so a subclass only supplies its key.
     */
    @Override
    public Context2 minusKey(Context2.Key key) {
        return Context2.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public Context2.Element get(Context2.Key key) {
        return Context2.Element.DefaultImpls.get(this, key);
    }

    @Override
    public Object fold(Object initial, Operation operation) {
        return Context2.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public Context2.Key getKey() {
        return this.key;
    }

    @Override
    public Context2 plus(Context2 context) {
        return Context2.Element.DefaultImpls.plus(this, context);
    }
}
