/*
 * Robolectric tests of ExampleActivity that read its package-private fields directly. setUp runs
 * the activity through setup and idles the looper, so the first page is laid out before each test.
 * The expected counts follow from one page of 20 rows plus header and footer: 22 at start and 42
 * after one more page.
 */
package dc.android.bridge.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    private ExampleActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String textOf(int position) {
        // findViewHolderForAdapterPosition only finds positions that are currently laid out, so
        // far positions need a scroll first.
        return ((TextView) activity.recyclerView.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void listShowsHeaderRowsAndFooterInOrder() {
        assertEquals(22, activity.wrapper.getItemCount());
        assertSame(activity.header, activity.recyclerView.getChildAt(0));
        assertEquals("Row 0", textOf(1));
        // Position 21 is the footer: the header at 0, then 20 rows.
        activity.recyclerView.scrollToPosition(21);
        idle();
        assertEquals("Row 19", textOf(20));
        assertSame(activity.footer, activity.recyclerView.findViewHolderForAdapterPosition(21).itemView);
    }

    @Test
    public void scrollToEndLoadsNextPageOnce() {
        // Only one page may be added: 22 plus 20 gives 42, while a second load would give 62.
        activity.recyclerView.smoothScrollBy(0, 100000);
        idle();
        idle();
        assertEquals(42, activity.wrapper.getItemCount());
    }

    @Test
    public void footerClickLoadsPage() {
        activity.footer.performClick();
        assertEquals(42, activity.wrapper.getItemCount());
    }

    @Test
    public void rowClickToastsDataIndex() {
        // Child 3 is adapter position 3; after the header at 0 it is data row 2.
        activity.recyclerView.getChildAt(3).performClick();
        assertEquals("Clicked 2", ShadowToast.getTextOfLatestToast());
    }
}
