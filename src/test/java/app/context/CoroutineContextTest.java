package app.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.context.CoroutineContextExample.Completion;
import app.context.CoroutineContextExample.Name;
import app.context.CoroutineContextExample.SubKey;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import org.junit.Test;

public class CoroutineContextTest {
    private static final CoroutineContext.Key<CoroutineContext.Element> OTHER_KEY = new CoroutineContext.Key<>() {
    };
    private final Name name = new Name("a");
    private final CoroutineContext.Element other = new AbstractCoroutineContextElement(OTHER_KEY) {
    };
    private final Function2<String, CoroutineContext.Element, String> join = (text, element) -> text + element;

    @Test
    public void theEmptyContextIsTheIdentityForPlusAndFindsNothing() {
        EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;

        assertSame(name, empty.plus(name));
        assertNull(empty.get(Name.KEY));
        assertSame(empty, empty.minusKey(Name.KEY));
        assertEquals("start", empty.fold("start", join));
    }

    @Test
    public void anElementAnswersForItsOwnKeyOnly() {
        assertSame(name, name.get(Name.KEY));
        assertNull(name.get(OTHER_KEY));
        assertSame(name, name.minusKey(OTHER_KEY));
        assertEquals(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, name.minusKey(Name.KEY));
        assertEquals("start" + name, name.fold("start", join));

        CoroutineContext both = name.plus(other);
        assertSame(name, both.get(Name.KEY));
        assertSame(other, both.get(OTHER_KEY));
        assertEquals("b", ((Name) name.plus(new Name("b")).get(Name.KEY)).value);
    }

    @Test
    public void aKeyChainIsFlattenedToItsTopmostKey() {
        SubKey middle = new SubKey(Name.KEY);
        SubKey last = new SubKey(middle);

        assertSame(Name.KEY, last.topmostKey);
        assertTrue(last.isSubKey(last));
        assertTrue(last.isSubKey(Name.KEY));
        assertFalse(last.isSubKey(middle));
        assertSame(name, last.tryCast(name));
        assertNull(last.tryCast(other));
    }

    @Test
    public void startCoroutineReportsTheBlocksResultOrExceptionToTheCompletion() {
        Completion completion = new Completion();

        CoroutineStartKt.startCoroutine((Function2<Object, Object, Object>) (receiver, continuation) -> receiver + "!", "run", completion);
        assertEquals("run!", completion.result);

        IllegalStateException failure = new IllegalStateException();
        CoroutineStartKt.startCoroutine((Function2<Object, Object, Object>) (receiver, continuation) -> {
            throw failure;
        }, "run", completion);
        assertSame(failure, completion.result);
    }
}
