/*
 * Shows the signed-in employee's outside-attendance records for one selected month and lets the
 * user open each record in a detail screen. onCreate reads the employee ID and token from shared
 * preferences, builds the query URLs, and starts GetLeaveRecordThread, which fetches and parses
 * the month's records off the UI thread. The thread then posts a message to MyHandler, which
 * rebuilds the table on the UI thread. A month picker dialog changes mYearMonthSelect and reloads.
 * When a detail screen returns a request ID, GetUpdatedApprovalThread refetches that single record
 * and rebinds its row's click handler to the fresh data.
 */
package com.lannelix.facehr.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.ID_Approval;
import com.lannelix.facehr.model.ID_View;
import com.lannelix.facehr.model.OutsideAttRecord;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.timewheel.StrericWheelAdapter;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OutSideAttRequestActivity extends BaseActivity {
    private Button btnLeaveRequestNew;
    private Button mBtnHrReturn;
    private Button mBtnDateSelect;
    /**
     * Selected month as text; every parser here reads the year from characters 0 to 3 and the
     * month from index 5 on, so a separator must sit at index 4.
     */
    private String mYearMonthSelect;
    private String mEmployeeID;
    private String mEmployeeName;
    private String mToken;

    /**
     * Written by GetLeaveRecordThread on a worker thread and read by MyHandler after
     * GET_OUTSIDE_ATT_REQUEST_SUCCESS arrives, so the list is complete before the table is built
     * from it.
     */
    private List<SupperRecord> mListRecord;
    private List<SupperRecord> mListUpdateRecord;
    /**
     * ID of the record to refresh; set in onActivityResult and reset to an empty string once the
     * refresh message is posted, which GetUpdatedApprovalThread's isEmpty check relies on.
     */
    private String mRequestID;

    private TableLayout tlLeaveRecord;

    /**
     * Request code passed to startActivityForResult by every row; onActivityResult handles only
     * results carrying this code.
     */
    public static final int SINGLE_REQUEST_CODE = 1;
    /**
     * Message codes sent to MyHandler by the two worker runnables.
     */
    private static final int GET_OUTSIDE_ATT_REQUEST_SUCCESS = 1;
    private static final int GET_OUTSIDE_ATT_REQUEST_FAIL = 2;
    private static final int GET_UPDATED_RECORD_SUCCESS = 3;

    private String mRequestRecordGetUrl;
    private String mStartTime;
    private String mEndTime;

    private String mGetUpdatedApprovalUrl;

    private Context mContext;

    /**
     * Pairs each displayed row view with its request ID so a returned result can find its row
     * without searching the table.
     */
    private ArrayList<ID_View> mListIDView;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.leave_request_main);
            mContext = this;
            mListIDView = new ArrayList<>();

            mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
            mEmployeeName = mSP.getString("EMPLOYEE_NAME", "");
            mToken = mSP.getString("HR_TOKEN", "");
            // The record URL carries the employee ID, so it returns only this user's records; the
            // approval URL below omits it and is narrowed by SignatureID instead.
            mRequestRecordGetUrl = "https://www.attendance.example/Duty/GetSignatures?Token=" + URIencode.encodeURIComponent(mToken) +
                    "&EmployeeID=" + mEmployeeID;
            mGetUpdatedApprovalUrl = "https://www.attendance.example/Duty/GetSignatures?Token=" + URIencode.encodeURIComponent(mToken);

            initView();

            // The network fetch runs on its own thread; results return only through myHandler.
            new Thread(new GetLeaveRecordThread()).start();
        } catch (Exception ex) {
            showError(ex.getMessage());
        }
    }

    private void initView() {
        btnLeaveRequestNew = (Button) findViewById(R.id.btn_leave_request_new);
        // The new-request button from the shared layout is hidden on this read-only screen.
        btnLeaveRequestNew.setVisibility(View.GONE);

        mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
        mBtnHrReturn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Date date = new Date();
        // The screen opens on the current month; the picker and both fetch threads start from this
        // value.
        mYearMonthSelect = CommonData.MonthFormat.format(date);

        mBtnDateSelect = (Button) findViewById(R.id.btn_date_select);
        mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) + mYearMonthSelect);
        mBtnDateSelect.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLeaveDateSelect();
            }
        });

        tlLeaveRecord = (TableLayout) findViewById(R.id.tl_leave_request_record);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears the table and the ID-to-view index, then adds one row per record. An empty or null
     * list leaves the table empty and shows a toast.
     */
    private void updateLeaveRecordList(List<SupperRecord> list, ViewGroup viewGroup) {
        try {
            viewGroup.removeAllViews();
            mListIDView.clear();
            if(list==null || list.size()==0) {
                showToast(R.string.msg_no_record);
                return;
            }
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Iterates from the last element to the first, so list.get(size-1) becomes child 0 of
            // the table; updateApprovalControl depends on this reversed order.
            for (int i = list.size() - 1; i >= 0; i--) {
                final SupperRecord record = list.get(i);
                final View view = inflater.inflate(R.layout.outside_att_request_row, null);

                TextView tv_approval_status = (TextView) view.findViewById(R.id.tv_approval_status);
                tv_approval_status.setText(record.mApprovalStatusDisp);

                TextView tv_leave_request_employee = (TextView) view.findViewById(R.id.tv_leave_request_employee);
                tv_leave_request_employee.setText(record.mEmployeeName);

                TextView tv_outside_att_time = (TextView) view.findViewById(R.id.tv_outside_att_time);
                // Each record is cast to OutsideAttRecord to read the time and address, so every
                // element must be of that type or the loop fails and the catch below ends it.
                tv_outside_att_time.setText(((OutsideAttRecord)record).mAttTime);

                TextView tv_outside_att_address = (TextView) view.findViewById(R.id.tv_outside_att_address);
                tv_outside_att_address.setText(((OutsideAttRecord)record).mAttAddress);

                viewGroup.addView(view);

                ID_View id_view = new ID_View();
                id_view.ID = record.mRequestID;
                id_view.view = view;
                mListIDView.add(id_view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OutSideAttRequestActivity.this, OutSideAttRequestDetailActivity.class);
                        intent.putExtra("IsMy", true);

                        // The record object itself is placed in the intent, so the detail screen
                        // receives the data as fetched when the row was built.
                        intent.putExtra("RECORD", record);

                        startActivityForResult(intent, SINGLE_REQUEST_CODE);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the click handler of each row whose ID appears in listUpdate, so opening that row
     * again shows the refreshed record. The label text is left unchanged here.
     */
    private void updateApprovalControl(List<SupperRecord> listUpdate, List<SupperRecord> list, ViewGroup viewGroup) {
        if (listUpdate != null && listUpdate.size() != 0) {
            for (final SupperRecord updateRecord : listUpdate) {
                // 在记录中查找对应的请求
                for (int i = 0; i < list.size(); i++) {
                    if (updateRecord.mRequestID.equals(list.get(i).mRequestID)) {
                        // 列表是倒序显示的
                        viewGroup.getChildAt(list.size() - 1 - i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(OutSideAttRequestActivity.this, OutSideAttRequestDetailActivity.class);
                                intent.putExtra("IsMy", true);
                                intent.putExtra("RECORD", updateRecord);
                                startActivityForResult(intent, SINGLE_REQUEST_CODE);
                            }
                        });
                        // Stops after the first match, so a duplicated ID in list rebinds only its
                        // first occurrence.
                        break;
                    }
                }
            }
        } else {
            return;
        }
    }

    /**
     * Reads the ID returned by the detail screen. A matching row shows the revoked label right
     * away, and a refetch is started to get the record's current data.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SINGLE_REQUEST_CODE) {
            //获取到修改后的审批状态
            ID_Approval id_operation = data.getParcelableExtra("ID_OPERATION");
            //如果返回的是正常的参数
            if (id_operation.mRequestID!=null && !id_operation.mRequestID.isEmpty()) {
                for (ID_View id_view:this.mListIDView) {
                    // IDs are compared without regard to case.
                    if(id_view.ID.equalsIgnoreCase(id_operation.mRequestID)){
                        mRequestID = id_operation.mRequestID;

                        // The thread only reads mRequestID, which is set on the line above before
                        // the thread starts.
                        new Thread(new GetUpdatedApprovalThread()).start();

                        TextView tv_approval_status = (TextView) id_view.view.findViewById(R.id.tv_approval_status);
                        //已经撤销
                        tv_approval_status.setText(R.string.msg_have_revoke);
                        break;
                    }

                }
            }
        }
    }

    /**
     * Created while the activity is constructed, so its messages are handled on the main thread,
     * where the view updates in each case are allowed.
     */
    private Handler myHandler = new MyHandler();
    private class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            try{
                switch (msg.what) {
                    case GET_OUTSIDE_ATT_REQUEST_SUCCESS:
                        updateLeaveRecordList(mListRecord, tlLeaveRecord);
                        hideProgress();
                        break;
                    case GET_OUTSIDE_ATT_REQUEST_FAIL:
                        showToast(R.string.msg_can_not_access_server);
                        hideProgress();
                        break;
                    case GET_UPDATED_RECORD_SUCCESS:
                        //更新审批状态标签
                        updateApprovalControl(mListUpdateRecord, mListRecord, tlLeaveRecord);
                        break;
                    default:
                        break;
                }
            }catch (Exception ex){
                hideProgress();
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fetches the single record named by mRequestID within the selected month and posts
     * GET_UPDATED_RECORD_SUCCESS. A failure is only printed, so the row keeps its old click data.
     */
    private class GetUpdatedApprovalThread implements Runnable {
        @Override
        public void run() {
            try {
                if(!mRequestID.isEmpty()) {
                    int iYear = Integer.parseInt(mYearMonthSelect.substring(0, 4));
                    // With the month "03", substring(5) gives "03" and parseInt gives 3.
                    int iMonth = Integer.parseInt(mYearMonthSelect.substring(5));
                    //开始时间设为1号
                    mEndTime = mYearMonthSelect + "-" + String.valueOf(CommonData.getDaysByYearMonth(iYear, iMonth)) + URIencode.encodeURIComponent(" ") + "23:59:59";
                    mStartTime = mYearMonthSelect + "-01" + URIencode.encodeURIComponent(" ") + "00:00:00";

                    String strResult = HttpSend.get(mGetUpdatedApprovalUrl + "&StartTime=" + mStartTime + "&EndTime=" + mEndTime + "&SignatureID=" + mRequestID);
                    // The list is created before parsing, so the handler never sees the previous
                    // refresh's entries.
                    mListUpdateRecord = new ArrayList<SupperRecord>();
                    JsonParse.getRequestRecord(strResult, mListUpdateRecord);

                    myHandler.sendEmptyMessage(GET_UPDATED_RECORD_SUCCESS);
                    //释放RequestID
                    mRequestID = "";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads all records for the selected month and posts success, or posts failure if the request
     * or parsing throws, so the progress indicator is hidden either way.
     */
    private class GetLeaveRecordThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_data_reading);
                Date date = new Date();
                String current_year_month = CommonData.MonthFormat.format(date);
                int iYear = Integer.parseInt(mYearMonthSelect.substring(0, 4));
                int iMonth = Integer.parseInt(mYearMonthSelect.substring(5));
                mEndTime = mYearMonthSelect + "-" + String.valueOf(CommonData.getDaysByYearMonth(iYear, iMonth)) + URIencode.encodeURIComponent(" ") + "23:59:59";
                //开始时间设为1号
                mStartTime = mYearMonthSelect + "-01" + URIencode.encodeURIComponent(" ") + "00:00:00";

                // The month bounds limit the query; Category is sent as a fixed value.
                String strResult = HttpSend.get(mRequestRecordGetUrl + "&StartTime=" + mStartTime + "&EndTime=" + mEndTime + "&Category=9");
                mListRecord = new ArrayList<SupperRecord>();
                JsonParse.getRequestRecord(strResult, mListRecord);
                myHandler.sendEmptyMessage(GET_OUTSIDE_ATT_REQUEST_SUCCESS);
            } catch (Exception ex) {
                myHandler.sendEmptyMessage(GET_OUTSIDE_ATT_REQUEST_FAIL);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows a two-wheel year and month picker that starts on the current selection. OK reloads
     * only when the chosen month differs from the current one.
     */
    private void onLeaveDateSelect() {
        //显示选择日期Dialog
        View view;
        WheelView wheelYear;
        WheelView wheelMonth;

        //取得年范围
        String[] years = new String[30];
        // Thirty years starting at 2015, so index 0 is 2015 and index 29 is 2044; setCurrentItem
        // uses iYear - 2015 to select the matching entry.
        for (int i = 0; i < 30; i++) {
            years[i] = String.valueOf(i + 2015);
        }

        //取得月范围
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = String.valueOf(i + 1);
            // Pads single-digit months to two characters, so the built value keeps the month at
            // index 5, where the parsers read it.
            if (months[i].length() < 2) {
                months[i] = "0" + months[i];
            }
        }

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.picker_month, null);
        int iYear = Integer.parseInt(mYearMonthSelect.substring(0, 4));
        int iMonth = Integer.parseInt(mYearMonthSelect.substring(5));

        wheelYear = (WheelView) view.findViewById(R.id.yearwheel);
        wheelMonth = (WheelView) view.findViewById(R.id.monthwheel);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        wheelYear.setAdapter(new StrericWheelAdapter(years));
        // A year outside the wheel's range gives an index outside 0 to 29.
        wheelYear.setCurrentItem(iYear - 2015);
        wheelYear.setCyclic(true);
        wheelYear.setInterpolator(new AnticipateOvershootInterpolator());

        wheelMonth.setAdapter(new StrericWheelAdapter(months));
        wheelMonth.setCurrentItem(iMonth - 1);
        wheelMonth.setCyclic(true);
        wheelMonth.setInterpolator(new AnticipateOvershootInterpolator());

        builder.setTitle(R.string.msg_time_select);
        builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(wheelYear.getCurrentItemValue());
                        sb.append("-");
                        sb.append(wheelMonth.getCurrentItemValue());
                        // Picking the same month skips the refetch, so the table and its click
                        // handlers stay as they are.
                        if (!mYearMonthSelect.equalsIgnoreCase(sb.toString())) {
                            mYearMonthSelect = sb.toString();
                            mBtnDateSelect.setText(getResources().getString(R.string.msg_date_select) + mYearMonthSelect);
                            new Thread(new GetLeaveRecordThread()).start();
                        }
                        // The dialog is closed on both the changed and the unchanged path.
                        dialog.cancel();
                    }
                }
        );

        builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the event to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS) {
            // Focus and camera keys are consumed here, so no default action runs for them.
            return true; // Don't Pass it Down
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true; // Don't Pass it Down
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu opens the options menu, then the base class also receives the key.
            super.openOptionsMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

}
