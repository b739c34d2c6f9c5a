/*
 * Robolectric tests that wrap a small adapter of text rows in RecyclerWrapper and lay it out in a
 * real RecyclerView inside a freshly set-up Activity. They check row counts, passed-through view
 * types, grid and staggered spans, click reporting and when load-more fires. show() attaches the
 * adapter and layout manager, sets the content view and idles the main looper, so layout has run
 * before shown() reads the child texts. The shared listener writes each callback into calls, so
 * each test asserts the exact sequence of callbacks as one string.
 */
package dc.android.bridge.adapter.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerWrapperTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own activity and an
     * empty calls buffer.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder calls = new StringBuilder();
    /**
     * Each callback appends one token: "load;" for a load, "clickLoad;" for a footer click, and
     * "item N;" with the position the wrapper reports.
     */
    private final RecyclerWrapper.OnLoadMoreListener listener = new RecyclerWrapper.OnLoadMoreListener() {
        public void onLoadMore() { calls.append("load;"); }
        public void onClickLoadMore() { calls.append("clickLoad;"); }
        public void onItemClick(View view, int position) { calls.append("item ").append(position).append(';'); }
    };

    /** Rows of words: view type 5 for a word starting with b, else 4. */
    private static class Words extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> words;

        Words(List<String> words) { this.words = words; }

        /**
         * For example, "banana" gives 5, while "apple" and "cherry" give 4.
         */
        @Override
        public int getItemViewType(int position) { return words.get(position).startsWith("b") ? 5 : 4; }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A minimum of 100 px in both directions gives every row a real size whichever axis
            // the layout manager scrolls.
            TextView view = new TextView(parent.getContext());
            view.setMinHeight(100);
            view.setMinWidth(100);
            // ViewHolder is abstract, so an empty anonymous subclass is needed.
            return new RecyclerView.ViewHolder(view) {};
        }

        /**
         * Binding writes "word/type", for example "banana/5", so shown() reveals both the data row
         * and the view type the wrapper passed through.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(words.get(position) + "/" + holder.getItemViewType());
        }

        @Override
        public int getItemCount() { return words.size(); }
    }

    /**
     * numbers(3) gives "0", "1", "2"; none starts with b, so every row gets type 4.
     */
    private static List<String> numbers(int count) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < count; i++) words.add(String.valueOf(i));
        return words;
    }

    /**
     * With null params the view keeps none of its own and gets default params from the parent it
     * is added to.
     */
    private TextView text(String text, ViewGroup.LayoutParams params) {
        TextView view = new TextView(activity);
        view.setText(text);
        if (params != null) view.setLayoutParams(params);
        return view;
    }

    /**
     * The layout manager is set before the adapter, and idle() lets the pending layout pass run
     * before the caller inspects children.
     */
    private RecyclerView show(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        idle();
        return recyclerView;
    }

    /**
     * Advancing the main looper by two seconds runs queued layout work and the frames of any
     * smooth scroll started before the call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Only attached children appear, in child order, separated by single spaces; header and footer
     * TextViews contribute their own text.
     */
    private static String shown(RecyclerView recyclerView) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            texts.append(((TextView) recyclerView.getChildAt(i)).getText()).append(' ');
        }
        return texts.toString().trim();
    }

    @Test
    public void rowCountsFollowHeaderAndFooter() {
        // With no header or footer the rows appear unchanged: three rows, all type 4.
        RecyclerWrapper wrapper = new RecyclerWrapper(new Words(numbers(3)));
        assertEquals("0/4 1/4 2/4", shown(show(wrapper, new LinearLayoutManager(activity))));

        // Ten rows plus a header give 11; adding a footer gives 12; removing the header gives 11
        // again.
        wrapper = new RecyclerWrapper(new Words(numbers(10)));
        wrapper.addHeader(text("HEAD", null));
        assertEquals(11, wrapper.getItemCount());
        wrapper.addFooter(text("FOOT", null));
        assertEquals(12, wrapper.getItemCount());
        wrapper.removeHeader();
        assertEquals(11, wrapper.getItemCount());
    }

    @Test
    public void wrappedViewTypesFollowTheirRows() {
        Words words = new Words(Arrays.asList("apple", "banana", "cherry"));
        RecyclerWrapper wrapper = new RecyclerWrapper(words);
        wrapper.addHeader(text("HEAD", null));
        assertEquals("HEAD apple/4 banana/5 cherry/4", shown(show(wrapper, new LinearLayoutManager(activity))));

        // The same Words adapter is reused under a new wrapper, this time in a two-column grid,
        // and the expected text still lists header, rows and footer in child order.
        wrapper = new RecyclerWrapper(words);
        wrapper.addHeader(text("HEAD", null));
        wrapper.addFooter(text("FOOT", null));
        assertEquals("HEAD apple/4 banana/5 cherry/4 FOOT", shown(show(wrapper, new GridLayoutManager(activity, 2))));
    }

    @Test
    public void itemClickWithFooterOnlyReportsUnshiftedIndex() {
        // Without a header the clicked third child is data row 2, so the reported position is 2,
        // not shifted by one.
        RecyclerWrapper wrapper = new RecyclerWrapper(new Words(numbers(3)));
        wrapper.addFooter(text("FOOT", null));
        RecyclerView recyclerView = show(wrapper, new LinearLayoutManager(activity));
        wrapper.setOnLoadMoreListener(listener, recyclerView);
        recyclerView.getChildAt(2).performClick();
        assertEquals("item 2;", calls.toString());
    }

    @Test
    public void gridHeaderAndFooterTakeWholeRow() {
        // The lookup is fetched once and asked again after each add or remove, so it must reflect
        // the wrapper's current header and footer. With the header, position 0 spans all 3 columns
        // and 10 (the last row) spans 1; with the footer added, 11 spans 3; after removing the
        // header, 0 is a row and 10 is the footer.
        GridLayoutManager grid = new GridLayoutManager(activity, 3);
        RecyclerWrapper wrapper = new RecyclerWrapper(new Words(numbers(10)));
        wrapper.addHeader(text("HEAD", null));
        show(wrapper, grid);
        GridLayoutManager.SpanSizeLookup spans = grid.getSpanSizeLookup();
        assertEquals(3, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(10));
        wrapper.addFooter(text("FOOT", null));
        assertEquals(1, spans.getSpanSize(1));
        assertEquals(3, spans.getSpanSize(11));
        wrapper.removeHeader();
        assertEquals(1, spans.getSpanSize(0));
        assertEquals(3, spans.getSpanSize(10));
    }

    @Test
    public void staggeredHeaderAndFooterAreFullSpan() {
        RecyclerWrapper wrapper = new RecyclerWrapper(new Words(numbers(4)));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the views get staggered params up front so
        // the test can read isFullSpan from them after layout.
        TextView header = text("HEAD", new StaggeredGridLayoutManager.LayoutParams(-1, -2));
        TextView footer = text("FOOT", new StaggeredGridLayoutManager.LayoutParams(-1, -2));
        wrapper.addHeader(header);
        wrapper.addFooter(footer);
        show(wrapper, new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        assertTrue(((StaggeredGridLayoutManager.LayoutParams) header.getLayoutParams()).isFullSpan());
        assertTrue(((StaggeredGridLayoutManager.LayoutParams) footer.getLayoutParams()).isFullSpan());
    }

    @Test
    public void staggeredScrollToEndLoadsOnceInEitherOrientation() {
        // calls is not cleared between orientations, so "load;load;" means exactly one load in
        // each. Scrolling by 100000 on both axes reaches the end whichever axis the grid uses.
        for (int orientation : new int[]{StaggeredGridLayoutManager.VERTICAL, StaggeredGridLayoutManager.HORIZONTAL}) {
            RecyclerWrapper wrapper = new RecyclerWrapper(new Words(numbers(30)));
            wrapper.addFooter(text("FOOT", null));
            RecyclerView recyclerView = show(wrapper, new StaggeredGridLayoutManager(2, orientation));
            wrapper.setOnLoadMoreListener(listener, recyclerView);
            recyclerView.smoothScrollBy(100000, 100000);
            idle();
            idle();
        }
        assertEquals("load;load;", calls.toString());
    }

    @Test
    public void linearUpwardOrShortScrollLoadsNothing() {
        // This list has no footer. The 300 px scroll leaves room below, checked by
        // canScrollVertically(1); the jump to row 29 is not a smooth scroll, and the final scroll
        // goes up by 50 px. None of the three may trigger a load.
        RecyclerWrapper wrapper = new RecyclerWrapper(new Words(numbers(30)));
        RecyclerView recyclerView = show(wrapper, new LinearLayoutManager(activity));
        wrapper.setOnLoadMoreListener(listener, recyclerView);
        recyclerView.smoothScrollBy(0, 300);
        idle();
        assertTrue(recyclerView.canScrollVertically(1));
        recyclerView.scrollToPosition(29);
        idle();
        recyclerView.smoothScrollBy(0, -50);
        idle();
        assertEquals("", calls.toString());
    }

    @Test
    public void nullRecyclerViewKeepsListenerAndAttachesNothing() {
        // Passing null for the RecyclerView means scrolling to the end must not load, yet the
        // footer click must still reach onClickLoadMore, giving only "clickLoad;".
        RecyclerWrapper wrapper = new RecyclerWrapper(new Words(numbers(30)));
        TextView footer = text("FOOT", null);
        wrapper.addFooter(footer);
        RecyclerView recyclerView = show(wrapper, new LinearLayoutManager(activity));
        wrapper.setOnLoadMoreListener(listener, null);
        recyclerView.smoothScrollBy(0, 100000);
        idle();
        footer.performClick();
        assertEquals("clickLoad;", calls.toString());
    }

    /**
     * This subclass gives the test a way to call isSlideToBottom on a laid-out list.
     */
    private static class BottomCheck extends RecyclerWrapper {
        BottomCheck(RecyclerView.Adapter adapter) { super(adapter); }

        boolean atBottom(RecyclerView recyclerView) { return isSlideToBottom(recyclerView); }
    }

    @Test
    public void isSlideToBottomReadsTheListOrientation() {
        // In both orientations, 30 rows start away from the end (false), and after jumping to row
        // 29 the check must report true.
        for (int orientation : new int[]{RecyclerView.VERTICAL, RecyclerView.HORIZONTAL}) {
            BottomCheck wrapper = new BottomCheck(new Words(numbers(30)));
            RecyclerView recyclerView = show(wrapper, new LinearLayoutManager(activity, orientation, false));
            assertFalse(wrapper.atBottom(recyclerView));
            recyclerView.scrollToPosition(29);
            idle();
            assertTrue(wrapper.atBottom(recyclerView));
        }
    }
}
