/*
 * Wraps another RecyclerView adapter and adds an optional header row at position 0 and an optional
 * footer row at the last position. Wrapped rows are shifted by one whenever a header is present.
 * Row count, view type and binding all branch on which of headerView and footerView are set. They
 * delegate wrapped rows to the inner adapter with the shifted index, while header and footer rows
 * get their own holders and fill a whole row in grid and staggered layouts. A shared
 * OnLoadMoreListener receives item clicks, footer clicks and a load-more call, which a scroll
 * listener fires once a forward scroll stops with the last rows visible.
 */
package dc.android.bridge.adapter.wrapper;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 *  RecyclerView 设置滑动底部加载更多的一种方式
 * */

public class RecyclerWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes for header, footer and small wrapped adapters. onCreateViewHolder builds its
     * own holder only for headType and footType; any other value, normalType included, goes to the
     * wrapped adapter.
     */
    private final int headType = 1;
    private final int normalType = 2;
    private final int footType = 3;

    /**
     * 头布局
     **/
    private View headerView;
    /**
     * 底部布局
     **/
    private View footerView;
    /**
     * 包裹上RecyclerView的原Adapter
     **/
    private RecyclerView.Adapter adapter;
    /**
     * Stays -1 until onAttachedToRecyclerView records the layout direction. isSlideToBottom treats
     * every value other than VERTICAL, -1 included, as horizontal.
     */
    private int mOrientation = -1;
    /**
     * Shared by the item and footer click listeners and the scroll listener. It is null until
     * setOnLoadMoreListener runs, and every use checks for null.
     */
    private OnLoadMoreListener listenerLoadMore;

    public RecyclerWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 添加头布局
     **/
    public void addHeader(View header) {
        // Only the reference is stored and no notify method is called here. Once it is set,
        // getItemCount grows by one and every wrapped row moves down one position.
        this.headerView = header;
    }

    /**
     * 移除头布局
     **/
    public void removeHeader() {
        this.headerView = null;
    }

    /**
     * 添加底部布局
     **/
    public void addFooter(View footer) {
        this.footerView = footer;
    }

    /**
     * 是否应该加载更多
     **/
    private boolean loadMore = false;

    @Override
    public int getItemViewType(int position) {
        // Example with both views and 3 wrapped items: the count is 5, position 0 gives headType,
        // position 4 gives footType, and positions 1 to 3 map to wrapped indices 0 to 2.
        if (headerView != null && footerView != null) { //同时存在
            if (position == 0) {
                return headType;
            } else {
                return checkFooterType(position);
            }
        } else if (headerView != null) {
            if (position == 0) {
                return headType;
            } else {
                // The data index, shifted by one for the header, is passed here. A wrapped adapter
                // with at most one item gets normalType instead.
                if (adapter.getItemCount() > 1) return adapter.getItemViewType(position - 1);
                return normalType;
            }
        } else if (footerView != null) {
            return checkFooterType(position);
        } else {
            if (adapter.getItemCount() > 1) return adapter.getItemViewType(position);
            return normalType;
        }
    }

    /**
     * getItemCount already includes the header row, so the last position is always the footer.
     * Only the wrapped index is shifted, and only when a header exists.
     */
    private int checkFooterType(int position) {
        if (position == getItemCount() - 1) {
            return footType;
        } else {
            if (adapter.getItemCount() > 1) return adapter.getItemViewType(headerView != null ? position - 1 : position);
            return normalType;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       // Each holder wraps the single stored view instance rather than a newly inflated one.
       if (viewType == headType) {
           return new HeaderViewHolder(headerView);
       } else if (viewType == footType) {
           return new FooterViewHolder(footerView);
       } else {
           return adapter.onCreateViewHolder(parent, viewType);
       }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reassigned on every bind of any row. A footer click goes to onClickLoadMore, not
        // onItemClick.
        if (footerView != null) { //底部加载更多
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerLoadMore != null) listenerLoadMore.onClickLoadMore();
                }
            });
        }
        // Positions come from holder.getAdapterPosition, not the position argument. Header and
        // footer rows only get a full span and return before the wrapped adapter binds anything.
        if (headerView != null && footerView != null) {
            if (holder.getAdapterPosition() == 0) {
                setStaggeredGridFullSpan(holder.itemView);
                return;
            } else if (holder.getAdapterPosition() == getItemCount()-1) {
                setStaggeredGridFullSpan(holder.itemView);
                return;
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the click happens, not when the row is bound.
                        // With a header, adapter position 3 is reported as data index 2.
                        if (listenerLoadMore != null) listenerLoadMore.onItemClick(view, holder.getAdapterPosition() - 1);
                    }
                });
                adapter.onBindViewHolder(holder, holder.getAdapterPosition() - 1);
            }
        } else if (headerView != null) {
            if (holder.getAdapterPosition() == 0) {
                setStaggeredGridFullSpan(holder.itemView);
                return;
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listenerLoadMore != null) listenerLoadMore.onItemClick(view, holder.getAdapterPosition() - 1);
                    }
                });
                adapter.onBindViewHolder(holder, holder.getAdapterPosition() - 1);
            }
        } else if (footerView != null) {
            // With only a footer, wrapped rows keep their own positions and only the last row is
            // skipped.
            if (holder.getAdapterPosition() == getItemCount() - 1) {
                setStaggeredGridFullSpan(holder.itemView);
                return;
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listenerLoadMore != null) listenerLoadMore.onItemClick(view, holder.getAdapterPosition());
                    }
                });
                adapter.onBindViewHolder(holder, holder.getAdapterPosition());
            }
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listenerLoadMore != null) listenerLoadMore.onItemClick(view, holder.getAdapterPosition());
                }
            });
            adapter.onBindViewHolder(holder, holder.getAdapterPosition());
        }
    }

    /**
     * Only StaggeredGridLayoutManager params change. GridLayoutManager rows are widened by the
     * span lookup set in onAttachedToRecyclerView.
     */
    private void setStaggeredGridFullSpan(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (null != params && params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }

    /**
     * Example: a header with 4 wrapped items gives 5 rows, and adding a footer gives 6.
     */
    @Override
    public int getItemCount() {
        if (headerView != null && footerView != null) {
            return adapter.getItemCount() + 2;
        } else if (headerView != null) {
            return adapter.getItemCount() + 1;
        } else if (footerView != null) {
            return adapter.getItemCount() + 1;
        } else {
            return adapter.getItemCount();
        }
    }

    /**
     * This holder has no bind logic, because onBindViewHolder returns early for the header row.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 记录滑动方向, GridLayoutManager 下头尾布局占满整行
     **/
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // The layout manager has to be set before the adapter is attached. With none,
        // getOrientation returns HORIZONTAL and no span lookup is installed.
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        mOrientation = getOrientation(layoutManager);
        // This replaces any span lookup already on the manager. With a span count of 3, the header
        // and footer take 3 spans and every wrapped item takes 1.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (headerView != null && footerView != null) {
                        if (position == 0) return ((GridLayoutManager) layoutManager).getSpanCount();
                        else if (position == getItemCount()-1) return ((GridLayoutManager) layoutManager).getSpanCount();
                        else return 1;
                    } else if (headerView != null) {
                        if (position == 0) return ((GridLayoutManager) layoutManager).getSpanCount();
                        return 1;
                    } else if (footerView != null) {
                        if (position == getItemCount()-1) return ((GridLayoutManager) layoutManager).getSpanCount();
                        return 1;
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * The end counts as reached once the visible extent plus the scroll offset covers the range.
     * For example, an extent of 500 plus an offset of 1500 against a range of 2000 returns true.
     */
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (mOrientation == RecyclerView.VERTICAL) {
            if (recyclerView.computeVerticalScrollExtent()
                    + recyclerView.computeVerticalScrollOffset()
                    >= recyclerView.computeVerticalScrollRange())
                return true;
        } else {
            if (recyclerView.computeHorizontalScrollExtent()
                    + recyclerView.computeHorizontalScrollOffset()
                    >= recyclerView.computeHorizontalScrollRange())
                return true;
        }
        return false;
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the first branch handles it. Any other
     * manager falls back to HORIZONTAL.
     */
    private int getOrientation(RecyclerView.LayoutManager layoutManager) {
        int orientation = RecyclerView.HORIZONTAL;
        if (layoutManager instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof StaggeredGridLayoutManager){
            orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
        }
        return orientation;
    }

    /**
     * onLoadMore comes from the scroll listener, onClickLoadMore from a footer click, and
     * onItemClick from a row click with its wrapped-data index.
     */
    public interface OnLoadMoreListener {

        void onLoadMore();

        void onClickLoadMore();

        void onItemClick(View view, int position);
    }
    public void setOnloadMoreListener(OnLoadMoreListener listenerLoadMore, RecyclerView recyclerView) {
        setOnLoadMoreListener(listenerLoadMore, recyclerView);
    }

    /**
     * 设置RecyclerView 滑动到底部(更多)之后加载更多的监听
     **/
    public void setOnLoadMoreListener(final OnLoadMoreListener listenerLoadMore, RecyclerView recyclerView) {
        // Builds the default scroll listener. onScrolled arms the loadMore flag, and
        // onScrollStateChanged consumes it when scrolling stops.
        setOnLoadMoreListener(listenerLoadMore, recyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // loadMore is set only by a forward scroll in onScrolled and read once the scroll
                // goes idle, so a fling that is still moving never triggers a load.
                if (loadMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            // The last visible position counts header and footer rows, but the
                            // threshold uses the wrapped count. With 10 wrapped items, the load
                            // fires once any row at position 9 or later is visible.
                            if (linearLayoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) { //可以加载更多
                                loadData();
                            }
                        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                            // The array holds one last-visible position per span, and the largest
                            // is the furthest row shown. Here it is compared against the layout
                            // manager's count, which includes header and footer rows.
                            int[] lastVisiblePositions = staggeredGridLayoutManager.findLastVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]);
                            int lastVisiblePos = getMaxElem(lastVisiblePositions);
                            int totalItemCount = staggeredGridLayoutManager.getItemCount();
                            if (lastVisiblePos >= totalItemCount - 1) { //可以加载更多
                                loadData();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception during the check is printed and no load happens.
                        e.printStackTrace();
                    }
                }
            }

            private void loadData() {
                // Cleared before the callback, so the same idle state cannot fire onLoadMore
                // twice. A new forward scroll is needed to arm it again.
                loadMore = false;
                if (null != listenerLoadMore)
                    listenerLoadMore.onLoadMore();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy, or dx in a horizontal list, means scrolling toward the end. Zero or
                // backward movement disarms loading.
                if (dy > 0 || dx > 0) {
                    loadMore = true;
                } else {
                    loadMore = false;
                }
            }
        });
    }

    /**
     * The listener field is set before the null checks, so click callbacks use it even when no
     * scroll listener is added. Each call adds a further scroll listener and never removes an
     * earlier one.
     */
    public void setOnLoadMoreListener(final OnLoadMoreListener listenerLoadMore, RecyclerView recyclerView, RecyclerView.OnScrollListener listenerScroll) {
        this.listenerLoadMore = listenerLoadMore;
        if (null == recyclerView || null == listenerLoadMore) return;
        recyclerView.addOnScrollListener(listenerScroll);

    }

    /**
     * An empty array returns Integer.MIN_VALUE, which never passes the last-row check.
     */
    private int getMaxElem(int[] arr) {
        int maxVal = Integer.MIN_VALUE;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] > maxVal)
                maxVal = arr[i];
        }
        return maxVal;
    }
}
