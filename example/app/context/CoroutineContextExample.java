package app.context;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Context elements and keys on the coroutine context classes, and a coroutine started with a
 * receiver. Run with: mvn -q test -Dtest=CoroutineContextExample
 */
@RunWith(RobolectricTestRunner.class)
public class CoroutineContextExample {

    /** A context element naming its coroutine. */
    static final class Name extends AbstractCoroutineContextElement {
        static final CoroutineContext.Key<Name> KEY = new CoroutineContext.Key<Name>() {
        };
        final String value;

        Name(String value) {
            super(KEY);
            this.value = value;
        }

        @Override
        public String toString() {
            return "Name(" + value + ")";
        }
    }

    /** A key on a base key, casting only to Name. */
    static final class SubKey extends AbstractCoroutineContextKey {
        SubKey(CoroutineContext.Key<?> baseKey) {
            super(baseKey, element -> element instanceof Name ? element : null);
        }
    }

    /** A completion that keeps what the coroutine reports to it. */
    static final class Completion implements Continuation<Object> {
        Object result;

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result instanceof Result.Failure ? ((Result.Failure) result).exception : result;
        }
    }

    @Test
    public void run() {
        Name name = new Name("loader");
        CoroutineContext context = EmptyCoroutineContext.INSTANCE.plus(name);
        System.out.println("empty + name: " + context);
        System.out.println("get(Name.KEY): " + context.get(Name.KEY));
        System.out.println("minusKey(Name.KEY): " + context.minusKey(Name.KEY));
        Function2<String, CoroutineContext.Element, String> join = (text, element) -> text + " " + element;
        System.out.println("fold: " + context.fold("elements:", join));
        System.out.println("empty.fold: " + EmptyCoroutineContext.INSTANCE.fold("elements:", join));

        SubKey middle = new SubKey(Name.KEY);
        SubKey last = new SubKey(middle);
        System.out.println("last.isSubKey(last, middle, Name.KEY): " + last.isSubKey(last) + ", "
                + last.isSubKey(middle) + ", " + last.isSubKey(Name.KEY));
        System.out.println("tryCast(name): " + last.tryCast(name));

        Completion completion = new Completion();
        CoroutineStartKt.startCoroutine((Function2<Object, Object, Object>) (receiver, continuation) -> "hello, " + receiver, "world", completion);
        System.out.println("block returned: " + completion.result);
        CoroutineStartKt.startCoroutine((Function2<Object, Object, Object>) (receiver, continuation) -> {
            throw new IllegalStateException("no " + receiver);
        }, "world", completion);
        System.out.println("block threw: " + completion.result);
    }
}
