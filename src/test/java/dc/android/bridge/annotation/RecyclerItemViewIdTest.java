/*
 * Checks that RecyclerItemViewId survives to run time: reading it reflectively from an annotated
 * class returns 42.
 */
package dc.android.bridge.annotation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecyclerItemViewIdTest {

    @RecyclerItemViewId(42)
    private static class Annotated {
    }

    @Test
    public void valueIsReadAtRunTime() {
        assertEquals(42, Annotated.class.getAnnotation(RecyclerItemViewId.class).value());
    }
}
