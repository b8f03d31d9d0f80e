/*
 * Lists the account's orders in a pull-to-refresh, load-more list, fetched page by page from a web
 * service on a background thread. onCreate reads the app ID and tokens from shared preferences and
 * starts the first fetch. onRefresh restarts from the first page, and onLoadMore asks for the next
 * one. Each fetch runs GetOrderRecordThread, which posts the parsed page to MyHandler on the main
 * thread, where it is appended to the adapter. mDataLoading, iStart, mPageIndex and mLastSize are
 * shared by both threads and make refresh and load requests be ignored while a fetch is under way.
 */
package com.lannelix.facehr.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.lannelix.facehr.R;
import com.lannelix.facehr.adapter.OrderRecordRecyclerViewAdapter;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.OrderRecord;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.util.ArrayList;

public class OrderRecordActivity extends Activity implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private RecyclerView mRecyclerView;
    private OrderRecordRecyclerViewAdapter mRecyclerViewAdapter;

    private boolean isFirstIn = true;
    SharedPreferences mSP = null;
    private String mAppID;
    private String mAppToken;
    /**
     * Holds the page most recently parsed; each fetch replaces it with a new list rather than
     * clearing it.
     */
    ArrayList<OrderRecord> items = new ArrayList<>();
    /**
     * Offset of the first record to request, set as mPageIndex * 20, so it is always a multiple of
     * the page size.
     */
    private int iStart = 0;
    private int iEnd = 20;
    private int mPageIndex = 0;
    /**
     * Row count of the last page; a value of 20 means the page was full, so another page may
     * follow.
     */
    private int mLastSize = 0;

    private static final int LOAD_FINISH = 1;
    /**
     * Volatile because the fetch thread clears this flag while the UI thread reads it.
     */
    private volatile boolean mDataLoading = false;

    private ProgressDialog mProgressDialog = null;

    @Override
    public void onRefresh() {
        // Ignored while a fetch is running; otherwise the old rows are dropped and paging restarts
        // at offset 0.
        if (mDataLoading)
            return;
        mRecyclerViewAdapter.clearData();
        iStart = 0;
        mPageIndex = 0;
        mDataLoading = true; // set here, before the thread runs, so a second call is ignored
        Thread thread = new Thread(new GetOrderRecordThread());
        thread.start();
    }

    @Override
    public void onLoadMore() {

        if (mDataLoading)
            return;
        // Only a full last page leads to another request. For example, after page 1 returned 20
        // rows, mPageIndex becomes 2 and iStart becomes 40. A shorter page just stops the footer
        // without a request.
        if (mLastSize == 20) {
            //还有跟多数据要加载,每页以20条为标准
            ++mPageIndex;
            iStart = mPageIndex * 20;
            mDataLoading = true;
            Thread thread = new Thread(new GetOrderRecordThread());
            thread.start();
        } else {
            mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its size in pixels,
     * or 0 when the resource is absent.
     */
    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.order_record_view);

            // From KitKat on, the status bar is made translucent and a black view of the bar's
            // exact height is laid over the top of the window. The content root then fits system
            // windows, so it is padded to sit below that bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = this.getWindow();//获取窗口
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置透明
                ViewGroup decorView = (ViewGroup) window.getDecorView();

                View view = new View(window.getContext());
                int statusBarHeight = getStatusBarHeight(window.getContext());
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                layoutParams.gravity = Gravity.TOP;
                view.setLayoutParams(layoutParams);
                view.setBackgroundColor(getResources().getColor(R.color.black));//顶部为全底色
                decorView.addView(view);//添加一个假的View

                ViewGroup mContentChild = (ViewGroup) ((ViewGroup) this
                        .findViewById(android.R.id.content)).getChildAt(0);
                mContentChild.setFitsSystemWindows(true);
                mContentChild.setClipToPadding(true);
            }

            mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView);
            mRecyclerView = mPullLoadMoreRecyclerView.getRecyclerView();
            mRecyclerView.setVerticalScrollBarEnabled(true);
            // The refresh indicator is shown at once because the first fetch starts at the end of
            // onCreate; MyHandler or the error path stops it.
            mPullLoadMoreRecyclerView.setRefreshing(true);
            mPullLoadMoreRecyclerView.setFooterViewText(R.string.msg_loading);
            mPullLoadMoreRecyclerView.setLinearLayout();
            mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);
            mRecyclerViewAdapter = new OrderRecordRecyclerViewAdapter(this);

            mPullLoadMoreRecyclerView.setAdapter(mRecyclerViewAdapter);
            Button btnReturn = (Button)this.findViewById(R.id.btn_return);
            btnReturn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    OrderRecordActivity.this.finish();
                }
            });
            mSP = this.getSharedPreferences("face_attendance", 0);
            mAppID = mSP.getString("APPID", ""); //AppID
            mAppToken = mSP.getString("FACE_TOKEN", ""); //FACE_TOKEN
            // Set before the thread starts, so a pull or scroll in the meantime is ignored.
            mDataLoading = true;
            Thread thread = new Thread(new GetOrderRecordThread());
            thread.start();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearData() {
        mRecyclerViewAdapter.clearData();
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch the views.
     */
    private Handler myHandler = new MyHandler();

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == LOAD_FINISH) {
                    // Appends the page to the rows already in the adapter; only onRefresh clears
                    // them.
                    mRecyclerViewAdapter.addAllData((ArrayList<OrderRecord>) msg.obj);
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class GetOrderRecordThread implements Runnable {
        public void run() {
            mDataLoading = true;
            try {
                String strToken = mSP.getString("HR_TOKEN", "");
                // With no HR token stored, nothing is requested and no message is sent; only the
                // loading flag is cleared at the end.
                if (!strToken.isEmpty()) {
                    String urlQuery = "";
                    String url = "https://api.attendance.example/Order/GetByPage?Token=" + URIencode.encodeURIComponent(mAppToken) + "&AppID=" + mAppID;
                    // For example, the third page ends with &iStart=40&PageSize=20. The app token
                    // is URI-encoded, while the app ID is appended as it is.
                    urlQuery = url + "&iStart=" + iStart + "&PageSize=" + 20;
                    String strResult = HttpSend.get(urlQuery);
                    // A new list for each page, handed to the UI thread, which may still be adding the last one.
                    items = new ArrayList<>();
                    JsonParse.getOrderRecord(strResult, items);
                    mLastSize = items.size();
                    Message message = new Message();
                    message.what = LOAD_FINISH;
                    message.obj = items;
                    myHandler.sendMessage(message);
                }
            } catch(Exception e) {
                e.printStackTrace();
                // A failure in the request or in parsing is reported on the UI thread, which also
                // stops the refresh or load-more indicator.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_network_exception), Toast.LENGTH_SHORT).show();
                        mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    }
                });
            }
            // Cleared on every path (success, error or missing token), so later refresh and load
            // requests are accepted again.
            mDataLoading = false;
        }
    }

    /**
     * show waiting dialog
     */
    protected void showProgress(int resid) {

        showProgress(getString(resid));
    }

    protected void showProgress(final String message) {
        // The dismissal is queued before the new dialog is created, so an earlier dialog is closed
        // rather than lost when mProgressDialog is overwritten.
        hideProgress();
        runOnUiThread(new Runnable() {
            public void run() {
                mProgressDialog = ProgressDialog.show(OrderRecordActivity.this, "", message);
            }
        });
    }

    protected void hideProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The null check covers calls made before any showProgress; isShowing avoids
                // dismissing a dialog that is already closed.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }
}
