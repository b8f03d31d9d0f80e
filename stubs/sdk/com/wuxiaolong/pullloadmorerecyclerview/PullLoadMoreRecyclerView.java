// Stands in for PullLoadMoreRecyclerView (com.wuxiaolong.pullloadmorerecyclerview): a RecyclerView that refreshes when pulled down at its top and loads more at its end.
package com.wuxiaolong.pullloadmorerecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The list above a footer that shows while a refresh or a load runs, until setPullLoadMoreCompleted. */
public class PullLoadMoreRecyclerView extends LinearLayout {

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private final RecyclerView mRecyclerView;
    private final TextView mFooterView;
    private final int mTouchSlop;
    /** How far a pull must go down to refresh. */
    private final float mPullDistance;
    private PullLoadMoreListener mListener;
    private boolean mLoading;
    private float mDownY;

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = 64 * getResources().getDisplayMetrics().density;
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, mTouchSlop, 0, mTouchSlop);
        mFooterView.setVisibility(GONE);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !recyclerView.canScrollVertically(1) && !mLoading && mListener != null) {
                    setRefreshing(true);
                    mListener.onLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setLinearLayout() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        mListener = listener;
    }

    public void setFooterViewText(int resId) {
        mFooterView.setText(resId);
    }

    /**
     * In this stub refreshing only shows the footer under the list and marks a load as running,
     * whereas the library shows its pull-down refresh spinner here and shows the footer only while
     * more is loading.
     */
    public void setRefreshing(boolean refreshing) {
        mLoading = refreshing;
        mFooterView.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setPullLoadMoreCompleted() {
        setRefreshing(false);
    }

    /** A pull down while the list shows its top is taken from the list. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            mDownY = event.getY();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - mDownY > mTouchSlop
                && !mRecyclerView.canScrollVertically(-1);
    }

    /** Let go far enough down, the pull refreshes. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getY() - mDownY >= mPullDistance
                && !mLoading && mListener != null) {
            setRefreshing(true);
            mListener.onRefresh();
        }
        return true;
    }
}
