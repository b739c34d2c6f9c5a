/*
 * Example activity where RecyclerWrapper puts a header and a "load more" footer around RowAdapter,
 * with the activity itself as the load-more listener. onCreate wires the wrapper, listener and
 * RecyclerView, then loads the first page before showing the list. RowAdapter and addPage share
 * the rows list: addPage appends a page and notifies the wrapper. Both scrolling to the end and
 * clicking the footer call addPage, and row clicks show a toast with the reported position.
 */
package dc.android.bridge.example;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import dc.android.bridge.adapter.wrapper.RecyclerWrapper;

/**
 * 示例: 一页 20 行文字, 头布局, "load more" 底部布局, 滑到底部或点击底部再加载一页
 */
public class ExampleActivity extends Activity implements RecyclerWrapper.OnLoadMoreListener {

    /**
     * Rows added per load; the first page is "Row 0" to "Row 19".
     */
    static final int PAGE = 20;

    /**
     * Only ever grows; RowAdapter reads its size and entries directly.
     */
    final List<String> rows = new ArrayList<>();
    RecyclerView recyclerView;
    RecyclerWrapper wrapper;
    TextView header;
    TextView footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        wrapper = new RecyclerWrapper(new RowAdapter());
        header = newText("Header");
        footer = newText("load more");
        wrapper.addHeader(header);
        wrapper.addFooter(footer);
        recyclerView.setAdapter(wrapper);
        wrapper.setOnLoadMoreListener(this, recyclerView);
        // The first page is added before setContentView, so the first layout already has 20 rows
        // between header and footer.
        addPage();
        setContentView(recyclerView);
    }

    private TextView newText(String text) {
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(text);
        return view;
    }

    private void addPage() {
        // Numbering continues from the current size, so the second call adds "Row 20" to "Row 39".
        int start = rows.size();
        for (int i = start; i < start + PAGE; i++) rows.add("Row " + i);
        // The change is announced on the wrapper, the adapter actually set on the RecyclerView, so
        // the list re-reads everything.
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        addPage();
    }

    @Override
    public void onClickLoadMore() {
        addPage();
    }

    /**
     * ExampleActivityTest expects the data index here: clicking child 3, below the header, toasts
     * "Clicked 2".
     */
    @Override
    public void onItemClick(View view, int position) {
        Toast.makeText(this, "Clicked " + position, Toast.LENGTH_SHORT).show();
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row view is built with newText's padding and empty text; onBindViewHolder
            // fills in the row string.
            return new RecyclerView.ViewHolder(newText("")) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(rows.get(position));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
