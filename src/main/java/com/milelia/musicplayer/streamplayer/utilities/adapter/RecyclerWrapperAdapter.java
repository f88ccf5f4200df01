package com.milelia.musicplayer.streamplayer.utilities.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milelia.musicplayer.streamplayer.R;

/**
 * Shows a wrapped adapter's rows unchanged and adds one footer row after them: a spinner while a
 * page loads, and a "load more" line to tap when a load is wanted again. When the footer comes
 * into view and no load is running, loadMoreListener is asked for the next page; it is asked
 * again only after the wrapped adapter reports new data, so a failed load does not repeat by
 * itself (the footer then offers the tap).
 */
public final class RecyclerWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface RetryListener {
        void onRetry();
    }

    public LoadMoreListener loadMoreListener;
    public RetryListener retryListener;

    private final RecyclerView.Adapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loading = false;
    /**
     * Set when loadMoreListener has been asked; cleared when the wrapped adapter changes.
     */
    private boolean loadRequested = false;

    public RecyclerWrapperAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loadRequested = false;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                loadRequested = false;
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                if (itemCount == 1) {
                    notifyItemMoved(fromPosition, toPosition);
                } else {
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * true shows the spinner in the footer; false hides it.
     */
    public void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            notifyItemChanged(adapter.getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < adapter.getItemCount() ? adapter.getItemViewType(position) : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_wrapper_footer, parent, false));
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    private void bindFooter(FooterHolder footer) {
        footer.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        footer.retryView.setVisibility(!loading && (retryListener != null || loadRequested) ? View.VISIBLE : View.GONE);
        // The footer is in view: ask for the next page. Posted, since the listener changes this
        // adapter and the list is in the middle of a layout here; skipped if a load started in
        // the meantime (a second ask would fetch the same page again).
        if (!loading && !loadRequested && loadMoreListener != null) {
            loadRequested = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadMoreListener != null && !loading) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    private final class FooterHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;
        final TextView retryView;

        FooterHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pbFooterLoading);
            retryView = (TextView) itemView.findViewById(R.id.tvFooterRetry);
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loading) {
                        return;
                    }
                    if (retryListener != null) {
                        retryListener.onRetry();
                    } else if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }
}
