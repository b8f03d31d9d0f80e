/*
 * Shows the pending approval requests passed in by the caller, lets the approver tick rows, and
 * submits one agree or disagree opinion with a shared comment for every ticked row. onCreate reads
 * the record list and builds the audit URL, then initView inflates one row per record that is
 * still not approved. Each row's tag holds its record's index in mListRecord. The agree and
 * disagree buttons open the comment dialog, whose commit button starts ApprovalCommitThread; that
 * thread sends one HTTP GET per ticked row and reports through MyHandler. Every request approved
 * in this session is collected in id_op_list and returned to the caller on exit.
 */
package com.lannelix.facehr.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.ApprovalOpinion;
import com.lannelix.facehr.model.ApprovalStatus;
import com.lannelix.facehr.model.FaceEnrollRecord;
import com.lannelix.facehr.model.ID_Approval;
import com.lannelix.facehr.model.JsonResult;
import com.lannelix.facehr.model.LeaveRecord;
import com.lannelix.facehr.model.OutsideAttRecord;
import com.lannelix.facehr.model.OverTimeRecord;
import com.lannelix.facehr.model.RegisterRecord;
import com.lannelix.facehr.model.RequestType;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class BatchApprovalActivity extends BaseActivity {
    /**
     * Message codes for MyHandler; handleMessage acts on MSG_NETWORK_EXCEPTION and
     * APPROVAL_COMMIT_FINISH, and any other value falls to the default branch.
     */
    private static final int GET_LEAVE_STEP_SUCCESS = 1;
    private static final int REVOKE_REQUEST_SUCCESS = 2;
    private static final int REVOKE_REQUEST_FAIL = 3;
    private static final int SERVER_DATA_EXCEPTION = 4;
    private static final int APPROVAL_COMMIT_SUCCESS = 5;
    private static final int APPROVAL_COMMIT_FAIL = 6;
    private static final int MSG_NETWORK_EXCEPTION = 8;
    private static final int APPROVAL_COMMIT_FINISH = 9;

    /**
     * Used as the result code in setResult when the screen closes, not as a request code.
     */
    public static final int BATCH_REQUEST_CODE = 2;//批量审批返回

    private Context mContext;
    private Button mBtnReturn;//返回
    private Button mBtnAgree;//同意
    private Button mBtnDisagree;//不同意
    private Button mBtnSelect;//全选
    private TableLayout mTableApproval;
    private JsonResult mResult;
    private String mEmployeeID;
    /**
     * Base audit URL with the URL-encoded token already appended; ApprovalCommitThread adds the
     * per-record query parameters after it.
     */
    String mApprovalCommentUrl;
    private String mCommitDesc;
    private ArrayList<SupperRecord> mListRecord;
    /**
     * Flipped only by the select-all button, so it does not follow manual ticks: after ticking
     * rows by hand, the next press still sets every row to the flipped value of this flag.
     */
    private boolean mSelectedStatus = false;

    private int mCommitSuccess = 0;//提交成功数
    private int mCommitFail = 0;//提交失败数
    private int mCommitTotal = 0;//提交的审批单总数
    /**
     * Set by the agree or disagree button just before the dialog opens; sent as ConditionCode and
     * stored in each ID_Approval.
     */
    private int mApprovalOpinion;//审批意见
    /**
     * Grows across every batch committed while the screen is open and is never cleared, so the
     * caller receives all successful approvals from the session.
     */
    private ArrayList<ID_Approval> id_op_list;//审批ID与意见列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // 允许在主线程访问网络
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            setContentView(R.layout.flow_approval_batch_view);
            mContext = this;
            id_op_list = new ArrayList<>();
            mSelectedStatus = false;
            // Records arrive as a Parcelable list under "LIST"; initView indexes into this list
            // and each row tag points back into it.
            mListRecord = this.getIntent().getParcelableArrayListExtra("LIST");
            mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
            // A missing token is read as an empty string, so the URL is still built and the server
            // decides how to answer.
            mApprovalCommentUrl = "https://www.hr-portal.example/Check/Aduit?Token=" + URIencode.encodeURIComponent(mSP.getString("HR_TOKEN", ""));
            initView();
        } catch (Exception ex) {
            // Any failure during setup, including a null record list reaching initView, is shown
            // as an error instead of crashing the activity.
            showError(ex.getMessage());
        }
    }

    private void initView() {
        //返回
        mBtnReturn = (Button) findViewById(R.id.btn_return);
        mBtnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result as the back key in onKeyDown, so both exits hand the approved IDs
                // back to the caller.
                Intent mIntent = new Intent();
                mIntent.putExtra("ID_OPERATION_LIST", id_op_list);//返回审批信息
                setResult(BATCH_REQUEST_CODE, mIntent);
                finish();
            }
        });
        //全部同意
        mBtnAgree = (Button) findViewById(R.id.btn_agree);
        mBtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Success and failure counts are reset here, while mCommitTotal is reset inside
                // the commit thread, so all three start at zero for each batch.
                mCommitSuccess = 0;
                mCommitFail = 0;
                mApprovalOpinion = ApprovalOpinion.AGREE;

                int total = mTableApproval.getChildCount();
                CheckBox cb;
                int selectTotal = 0;
                for (int i = 0; i < total; i++) {
                    cb = (CheckBox) mTableApproval.getChildAt(i).findViewById(R.id.cb_select);
                    if (cb.isChecked()) {
                        selectTotal += 1;
                    }
                }
                // Only checks that at least one row is ticked; which rows are ticked is read again
                // by the commit thread after the dialog is confirmed.
                if (selectTotal == 0) {
                    showToast(R.string.msg_please_select_bill);//请选择审批单
                } else {
                    ApprovalComment();
                }

            }
        });
        //全部不同意
        mBtnDisagree = (Button) findViewById(R.id.btn_disagree);
        mBtnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the agree handler; only the opinion value sent as ConditionCode differs.
                mCommitSuccess = 0;
                mCommitFail = 0;
                mApprovalOpinion = ApprovalOpinion.DISAGREE;

                int total = mTableApproval.getChildCount();
                CheckBox cb;
                int selectTotal = 0;
                for (int i = 0; i < total; i++) {
                    cb = (CheckBox) mTableApproval.getChildAt(i).findViewById(R.id.cb_select);
                    if (cb.isChecked()) {
                        selectTotal += 1;
                    }
                }
                if (selectTotal == 0) {
                    showToast(R.string.msg_please_select_bill);//请选择审批单
                } else {
                    ApprovalComment();
                }
            }
        });
        //全选
        mBtnSelect = (Button) findViewById(R.id.btn_all_select);
        mBtnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between selecting and clearing every row, and the button label shows the
                // action the next press will take.
                mSelectedStatus = !mSelectedStatus;
                if (mSelectedStatus) {
                    mBtnSelect.setText(R.string.msg_cancel);//取消
                } else {
                    mBtnSelect.setText(R.string.msg_all_select);//全选
                }
                int total = mTableApproval.getChildCount();
                CheckBox cb;
                for (int i = 0; i < total; i++) {
                    cb = (CheckBox) mTableApproval.getChildAt(i).findViewById(R.id.cb_select);
                    cb.setChecked(mSelectedStatus);
                }
            }
        });

        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTableApproval = (TableLayout) findViewById(R.id.tl_record);
        //生成待审核单据
        for (int i = mListRecord.size() - 1; i >= 0; i--) {
            try {
                SupperRecord supperRecord = mListRecord.get(i);
                // Only records still awaiting approval get a row; other statuses and request types
                // not matched below are skipped without a row.
                if (supperRecord.mApprovalStatus == ApprovalStatus.NOAPPROVE) {
                    if (supperRecord.mRequestType == RequestType.LEAVE) {/*请假单*/
                        View leaveOverView = mInflater.inflate(R.layout.flow_approval_row_batch, null);

                        LeaveRecord lRecord = (LeaveRecord) mListRecord.get(i);

                        TextView tvType = (TextView) leaveOverView.findViewById(R.id.tv_approval_type);
                        tvType.setText(lRecord.mLeaveType);

                        TextView tvLrEmployee = (TextView) leaveOverView.findViewById(R.id.tv_leave_request_employee);
                        tvLrEmployee.setText(lRecord.mEmployeeName);

                        TextView tvLrTime = (TextView) leaveOverView.findViewById(R.id.tv_leave_request_time);
                        // Produces start~end, then the localized "total" text, the day count and
                        // the day unit.
                        String time = lRecord.mLeaveStartTime + "~" + lRecord.mLeaveEndTime;
                        String time_2 = "," + getResources().getString(R.string.msg_total);//共
                        tvLrTime.setText(time + time_2 + lRecord.mLeaveDays + getResources().getString(R.string.msg_day_unit));

                        TextView tvLrReason = (TextView) leaveOverView.findViewById(R.id.tv_leave_request_reason);
                        tvLrReason.setText(lRecord.mRequestReason);

                        // The tag stores the record index as an Integer; the commit thread unboxes
                        // it to find the record for a ticked row.
                        leaveOverView.setTag(i);
                        mTableApproval.addView(leaveOverView);
                    } else if (supperRecord.mRequestType == RequestType.REGISTER) {/*补申报*/
                        View registerOverView = mInflater.inflate(R.layout.flow_approval_row_batch, null);

                        RegisterRecord rgRecord = (RegisterRecord) mListRecord.get(i);

                        TextView tvType = (TextView) registerOverView.findViewById(R.id.tv_approval_type);
                        tvType.setText(rgRecord.mRegisterType);

                        TextView tvRgEmployee = (TextView) registerOverView.findViewById(R.id.tv_leave_request_employee);
                        tvRgEmployee.setText(rgRecord.mEmployeeName);

                        TextView tvRgTime = (TextView) registerOverView.findViewById(R.id.tv_leave_request_time);
                        tvRgTime.setText(rgRecord.mRegisterTime);

                        TextView tvRgReason = (TextView) registerOverView.findViewById(R.id.tv_leave_request_reason);
                        tvRgReason.setText(rgRecord.mRequestReason);

                        registerOverView.setTag(i);
                        mTableApproval.addView(registerOverView);
                    } else if (supperRecord.mRequestType == RequestType.OVERTIME) {/*加班*/
                        View overTimeOverView = mInflater.inflate(R.layout.flow_approval_row_batch, null);

                        OverTimeRecord otRecord = (OverTimeRecord) mListRecord.get(i);

                        TextView tvType = (TextView) overTimeOverView.findViewById(R.id.tv_approval_type);
                        tvType.setText(otRecord.mOverTimeType);

                        TextView tvOtEmployee = (TextView) overTimeOverView.findViewById(R.id.tv_leave_request_employee);
                        tvOtEmployee.setText(otRecord.mEmployeeName);

                        TextView tvOtTime = (TextView) overTimeOverView.findViewById(R.id.tv_leave_request_time);
                        String time = otRecord.mOverTimeStartTime + "~" + otRecord.mOverTimeEndTime;
                        String time_2 = "," + getResources().getString(R.string.msg_total);//共
                        tvOtTime.setText(time + time_2 + otRecord.mOverTimeHours + getResources().getString(R.string.msg_hour_unit));

                        TextView tvOtReason = (TextView) overTimeOverView.findViewById(R.id.tv_leave_request_reason);
                        tvOtReason.setText(otRecord.mRequestReason);

                        overTimeOverView.setTag(i);
                        mTableApproval.addView(overTimeOverView);
                    } else if (supperRecord.mRequestType == RequestType.FACE_ENROLL) {/*人脸录入*/
                        // Face enrollment rows use their own layout, which must still contain
                        // cb_select, because the select and commit loops look that checkbox up in
                        // every row.
                        View faceEnrollOverview = mInflater.inflate(R.layout.face_enroll_approval_row_batch,null);
                        FaceEnrollRecord faceEnrollRecord = (FaceEnrollRecord) mListRecord.get(i);

                        TextView tvApprovalStatus = (TextView)faceEnrollOverview.findViewById(R.id.tv_approval_status);
                        tvApprovalStatus.setText(faceEnrollRecord.mApprovalStatusDisp);

                        TextView tvLrEmployee = (TextView) faceEnrollOverview.findViewById(R.id.tv_leave_request_employee);
                        tvLrEmployee.setText(faceEnrollRecord.mEmployeeName);

                        TextView tvAddress = (TextView)faceEnrollOverview.findViewById(R.id.tv_face_enroll_address);
                        tvAddress.setText(faceEnrollRecord.mFaceEnrollAddress);

                        // One ImageView is added per comma-separated entry. An empty entry, such
                        // as the middle one in "a,,b", still gets a blank view, while trailing
                        // empty entries are dropped by split.
                        String[] imageUrls = faceEnrollRecord.mFaceEnrollImageUrl.split(",");
                        LinearLayout faceEnrollLayout = (LinearLayout)faceEnrollOverview.findViewById(R.id.layout_face_enroll_image);

                        ImageView[] imageView = new ImageView[imageUrls.length];
                        for (int j = 0; j < imageUrls.length; j++){

                            imageView[j] = new ImageView(mContext);
                            imageView[j].setScaleType(ImageView.ScaleType.CENTER_INSIDE);//自适应View的大小
                            imageView[j].setAdjustViewBounds(true);//保持宽高比例
                            // WRAP_CONTENT with adjustViewBounds lets each image take its decoded
                            // size while keeping its aspect ratio, with a 3-pixel margin on each
                            // side.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(3, 3, 3, 3);
                            imageView[j].setLayoutParams(params);
                            if (!imageUrls[j].isEmpty()){
                                // 图片下载失败时只留空这张图，不影响其他单据
                                try {
                                    // Blocking download on the UI thread, one image after another,
                                    // so screen setup waits for every image before it finishes.
                                    InputStream is = new URL(imageUrls[j]).openStream();
                                    try {
                                        imageView[j].setImageBitmap(BitmapFactory.decodeStream(is));
                                    } finally {
                                        // The stream is closed even when decoding throws, and the
                                        // outer catch then leaves that image empty.
                                        is.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            faceEnrollLayout.addView(imageView[j]);
                        }
                        faceEnrollOverview.setTag(i);
                        mTableApproval.addView(faceEnrollOverview);
                    } else if (supperRecord.mRequestType == RequestType.OUTSIDE_ATT) {/*外勤打卡*/
                        View outsideAttOverview = mInflater.inflate(R.layout.outside_att_approval_row_batch,null);

                        OutsideAttRecord outsideAttRecord = (OutsideAttRecord) mListRecord.get(i);

                        TextView tvApprovalStatus = (TextView)outsideAttOverview.findViewById(R.id.tv_approval_status);
                        tvApprovalStatus.setText(outsideAttRecord.mApprovalStatusDisp);

                        TextView tvLrEmployee = (TextView) outsideAttOverview.findViewById(R.id.tv_leave_request_employee);
                        tvLrEmployee.setText(outsideAttRecord.mEmployeeName);

                        TextView tvTime = (TextView)outsideAttOverview.findViewById(R.id.tv_outside_att_time);
                        tvTime.setText(outsideAttRecord.mAttTime);

                        TextView tvAddress = (TextView)outsideAttOverview.findViewById(R.id.tv_outside_att_address);
                        tvAddress.setText(outsideAttRecord.mAttAddress);

                        outsideAttOverview.setTag(i);
                        mTableApproval.addView(outsideAttOverview);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure on any record stops the loop, so that record and every record at a
                // lower index get no row.
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the result and finishes, then still falls through to super.onKeyDown for the
            // back key.
            Intent mIntent = new Intent();
            mIntent.putExtra("ID_OPERATION_LIST", id_op_list);//返回审批信息
            setResult(BATCH_REQUEST_CODE,mIntent);
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Returning true consumes focus and camera key presses so they have no effect on this
            // screen.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            super.openOptionsMenu();
        }

        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                String result_msg;
                switch (msg.what) {
                    case MSG_NETWORK_EXCEPTION:
                        showToast(R.string.msg_can_not_access_server);//无法连接HR服务器
                        hideProgress();
                        break;
                    case APPROVAL_COMMIT_FINISH:
                        hideProgress();
                        // Builds the batch summary from the counters. For example, with 3 ticked
                        // rows where the server returns code 0 for two of them, the toast reads
                        // total 3, success 2, fail 1.
                        result_msg = getResources().getString(R.string.msg_total) + getResources().getString(R.string.msg_request_commit);//共提交
                        result_msg += String.valueOf(mCommitTotal) + ",";
                        result_msg += getResources().getString(R.string.msg_commit_success);//成功提交
                        result_msg += String.valueOf(mCommitSuccess) + getResources().getString(R.string.msg_approval_unit) + ",";
                        result_msg += getResources().getString(R.string.msg_commit_fail);//失败
                        result_msg += String.valueOf(mCommitFail) + getResources().getString(R.string.msg_approval_unit);
                        showToast(result_msg);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by every ApprovalCommitThread; messages posted from the worker run in order on the
     * main thread.
     */
    private MyHandler myHandler = new MyHandler();

    @Override
    public void onResume() {
        super.onResume();
    }

    //审批意见
    private void ApprovalComment() {
        // Dialog for the comment shared by every ticked row; cancelling it submits nothing and
        // leaves the ticks as they are.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = this.getLayoutInflater();
        View layout = inflater.inflate(R.layout.approval_comment, null);

        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        Button btnCommit = (Button) layout.findViewById(R.id.btn_request_commit);
        final EditText edComment = (EditText) layout.findViewById(R.id.et_approval_comment);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comment is read before the thread starts, because the worker only reads
                // mCommitDesc and never touches the dialog.
                mCommitDesc = edComment.getText().toString();
                // Each confirmation starts a new worker thread.
                new Thread(new ApprovalCommitThread()).start();
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();

        // The width is set after show so the dialog window exists and keeps the full display width
        // instead of the style's default size.
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
    }

    //提交审核结果
    private class ApprovalCommitThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_commiting);

                // Counts rows in the table, not records in mListRecord, because only pending
                // records were given rows.
                int total = mTableApproval.getChildCount();
                // Counts ticked rows as it goes; if an exception stops the loop early, the total
                // covers only rows reached so far.
                mCommitTotal = 0;
                for (int tagId = 0; tagId < total; tagId++) {
                    CheckBox cb = (CheckBox) mTableApproval.getChildAt(tagId).findViewById(R.id.cb_select);
                    if (cb.isChecked()) {
                        mCommitTotal++;
                        // 行与记录的对应关系保存在行的Tag中
                        int recordIndex = (Integer) mTableApproval.getChildAt(tagId).getTag();
                        // EmployeeID, signatureID, InstanceID and InstanceNodeID come from the
                        // record matched through the row tag, not from the row position.
                        String ApprovalUrl = mApprovalCommentUrl + "&EmployeeID=" + mListRecord.get(recordIndex).mEmployeeID +
                                "&signatureID=" + mListRecord.get(recordIndex).mRequestID +
                                "&InstanceID=" + mListRecord.get(recordIndex).mInstanceID +
                                "&InstanceNodeID=" + mListRecord.get(recordIndex).mInstanceNodeID;

                        // Only the comment is URL-encoded; the opinion is an int and the record
                        // fields are appended as they are.
                        String params = "&ConditionCode=" + mApprovalOpinion + "&Content=" + URIencode.encodeURIComponent(mCommitDesc);
                        String Approvalstr = HttpSend.get(ApprovalUrl + params);
                        mResult = JsonParse.getCommitApproval(Approvalstr);
                        // A result code of 0 counts as success; any other code counts as failure
                        // and that request is not added to the returned list.
                        if (mResult.mCode == 0) {
                            mCommitSuccess++;//审批成功，统计审批成功数
                            ID_Approval mID_op = new ID_Approval();
                            mID_op.mRequestID = mListRecord.get(recordIndex).mRequestID;
                            mID_op.mOpinion = mApprovalOpinion;
                            id_op_list.add(mID_op);
                        } else {
                            mCommitFail++;//审批失败，统计审批失败数
                        }
                    }
                }
                // When the table has no rows, no finish message is sent and the progress shown
                // above stays up.
                if (total > 0){
                    myHandler.sendEmptyMessage(APPROVAL_COMMIT_FINISH);
                }
            } catch (Exception e) {
                // Any exception, such as a failed request or a null parse result, stops the batch
                // and reports a server connection error. Rows already sent stay counted and stay
                // in id_op_list.
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }
}
