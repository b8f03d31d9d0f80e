/*
 * Shows one overtime request passed in through the intent, loads its approval steps from the
 * server in the background, and lets the user revoke their own request or, as an approver, agree
 * or disagree with a comment. Each network call runs in a Runnable started on a plain Thread. It
 * stores its outcome in shared fields (mListStep, mResult, id_approval) and posts a message code
 * to MyHandler, which updates the views. Leaving by the return button or the Back key hands
 * id_approval back to the caller as the "ID_OPERATION" extra, so the caller learns which request
 * was acted on and how.
 */
package com.lannelix.facehr.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.ApprovalOpinion;
import com.lannelix.facehr.model.ApprovalStatus;
import com.lannelix.facehr.model.ApprovalStep;
import com.lannelix.facehr.model.ID_Approval;
import com.lannelix.facehr.model.JsonResult;
import com.lannelix.facehr.model.OverTimeRecord;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.util.ArrayList;
import java.util.List;

public class OverTimeRequestDetailActivity extends BaseActivity {
    /**
     * Last parsed reply from a commit or revoke call. The worker thread writes it before posting
     * the message, and the handler reads mCode and mDesc from it for the failure toasts.
     */
    private JsonResult mResult;
    /**
     * Comment text captured when Commit is tapped in the comment dialog, then read by
     * ApprovalCommitThread and sent percent-encoded as Content.
     */
    private String mCommitDesc;
    /**
     * Set by the Agree or Disagree button before the comment dialog opens. It is sent as
     * ConditionCode and copied into id_approval when the server accepts it.
     */
    private int mApprovalOpinion;
    public static final int SINGLE_REQUEST_CODE = 1;
    /**
     * Message codes posted from worker threads to MyHandler; each case in handleMessage matches
     * one of them.
     */
    private static final int GET_APPROVAL_STEP_SUCCESS = 1;
    private static final int REVOKE_REQUEST_SUCCESS = 2;
    private static final int REVOKE_REQUEST_FAIL = 3;
    private static final int SERVER_DATA_EXCEPTION = 4;
    private static final int APPROVAL_COMMIT_SUCCESS = 5;
    private static final int APPROVAL_COMMIT_FAIL = 6;
    private static final int MSG_NETWORK_EXCEPTION = 8;

    /**
     * Base URLs built once in onCreate with the encoded token. Each worker appends its
     * request-specific query parameters. The comment URL carries no EmployeeID here because the
     * commit thread adds the record's own employee ID.
     */
    String mGetFlowStepUrl;
    String mRevokeRequestUrl;
    String mApprovalCommentUrl;
    String mEmployeeID;

    /**
     * Stays empty until a commit or revoke returns code 0, but it is returned to the caller on
     * exit either way.
     */
    private ID_Approval id_approval;
    /**
     * True when viewing one's own request, which switches the buttons between revoke mode and
     * approve mode. It defaults to true if the extra is absent.
     */
    private boolean isMy;
    private TableLayout tlStepList;
    private ArrayList<ApprovalStep> mListStep;
    private OverTimeRecord mRecord;
    private Context mContext;
    private Button mBtnHrReturn;
    private Button mBtnAgree;
    private Button mBtnDisagree;
    private Button mBtnRevoke;
    private TextView tvRequestName;
    private TextView tvRequestID;
    private TextView tvEmployeeBranch;
    private TextView tvOverTimeStartTime;
    private TextView tvOverTimeEndTime;
    private TextView tvRequestReason;
    private TextView tvRequestHours;
    private TextView tvOverTimeType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.overtime_request_detail);

            mContext = this;
            id_approval = new ID_Approval();
            isMy = getIntent().getBooleanExtra("IsMy", true);
            // initView dereferences this record at once, so a missing "RECORD" extra throws there
            // and ends in showError rather than a crash.
            mRecord = getIntent().getParcelableExtra("RECORD");
            mEmployeeID = mSP.getString("EMPLOYEE_ID","");
            String hrToken = mSP.getString("HR_TOKEN", "");
            // Only the token is percent-encoded; the employee ID is appended as read.
            mGetFlowStepUrl = "https://www.attendance-server.example/Check/GetApprovalProcess?Token="+ URIencode.encodeURIComponent(hrToken)+"&EmployeeID="+mEmployeeID;
            mRevokeRequestUrl = "https://www.attendance-server.example/Duty/CancelSignature?Token="+ URIencode.encodeURIComponent(hrToken)+"&EmployeeID="+mEmployeeID;
            mApprovalCommentUrl = "https://www.attendance-server.example/Check/Aduit?Token="+ URIencode.encodeURIComponent(hrToken);
            // The views must exist before the step thread starts, because its success message
            // makes the handler fill tlStepList.
            initView();
            new Thread(new GetLeaveStepThread()).start();
        } catch (Exception e) {
            showError(e.getMessage());
        }
    }

    private void initView() {
        tvRequestName = (TextView) findViewById(R.id.tv_request_name);
        tvRequestName.setText(mRecord.mEmployeeName);

        tvEmployeeBranch = (TextView) findViewById(R.id.tv_request_employee_dept);
        tvEmployeeBranch.setText(mRecord.mBranchName);

        tvOverTimeType = (TextView) findViewById(R.id.tv_overtime_type);
        tvOverTimeType.setText(mRecord.mOverTimeType);

        tvRequestID = (TextView) findViewById(R.id.tv_request_code);
        // The request code is shown as the field's hint, not its text.
        tvRequestID.setHint(mRecord.mRequestID);

        tvOverTimeStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvOverTimeStartTime.setText(mRecord.mOverTimeStartTime);

        tvOverTimeEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvOverTimeEndTime.setText(mRecord.mOverTimeEndTime);

        tvRequestReason = (TextView) findViewById(R.id.tv_request_reason);
        tvRequestReason.setText(mRecord.mRequestReason);

        tvRequestHours = (TextView) findViewById(R.id.tv_request_hour);
        tvRequestHours.setText(String.valueOf(mRecord.mOverTimeHours));

        tlStepList = (TableLayout) findViewById(R.id.tl_approval_step);

        // Does the same as the Back key: returns id_approval with SINGLE_REQUEST_CODE and closes.
        mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
        mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("ID_OPERATION", id_approval);
                setResult(SINGLE_REQUEST_CODE, intent);
                finish();
            }
        });

        mBtnAgree = (Button) findViewById(R.id.btn_agree);
        mBtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opinion is stored before the dialog opens, because the commit thread reads
                // it only after Commit is tapped.
                mApprovalOpinion = ApprovalOpinion.AGREE;
                ApprovalComment();
            }
        });

        mBtnDisagree = (Button) findViewById(R.id.btn_disagree);
        mBtnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApprovalOpinion = ApprovalOpinion.DISAGREE;
                ApprovalComment();
            }
        });

        mBtnRevoke = (Button) findViewById(R.id.btn_revoke);
        mBtnRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.msg_prompt);
                builder.setMessage(R.string.msg_revoke_confirm);
                builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The revoke call starts only after the user confirms; Cancel just closes
                        // the dialog.
                        new Thread(new RevokeRequestThread()).start();
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
        // For one's own request, the approve buttons are hidden and revoke is enabled only when
        // mRequestStatus is 1. For someone else's request, revoke is hidden, and Agree or Disagree
        // stay visible only while mApprovalStatus equals NOAPPROVE.
        if (isMy) {
            mBtnAgree.setVisibility(View.GONE);
            mBtnDisagree.setVisibility(View.GONE);
            if (mRecord.mRequestStatus == 1) {
                mBtnRevoke.setEnabled(true);
            } else {
                mBtnRevoke.setEnabled(false);
            }

        } else {
            mBtnRevoke.setVisibility(View.GONE);
            if(mRecord.mApprovalStatus!=ApprovalStatus.NOAPPROVE) {
                mBtnAgree.setVisibility(View.GONE);
                mBtnDisagree.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After setting the result and finishing, Back still falls through to super.onKeyDown
        // below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("ID_OPERATION", id_approval);
            setResult(SINGLE_REQUEST_CODE, intent);
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Focus and camera keys are consumed so nothing else reacts to them.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            super.openOptionsMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the step table from scratch: one numbered row per step, then an extra pending row
     * for some statuses. For example, with 3 steps and mRequestStatus 1, it builds rows "1.",
     * "2.", "3." and a pending row "4.". Exceptions are only printed, so a partly built table can
     * stay on screen.
     */
    private void updateApprovalStepControl(List<ApprovalStep> list, SupperRecord supperRecord, ViewGroup group) {
        try {
            group.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int nodeCount = list.size();
            for (int i = 0; i < nodeCount; ++i) {
                ApprovalStep step = list.get(i);
                View view = inflater.inflate(R.layout.approval_step_row, null);

                TextView approvalIndex = (TextView) view.findViewById(R.id.tv_approval_index);
                approvalIndex.setText(String.valueOf(i + 1) + ".");

                TextView status = (TextView) view.findViewById(R.id.tv_approval_status);

                // An opinion matching none of these four values leaves the status text as the
                // inflated layout has it.
                if (step.mApprovalOpinion == ApprovalOpinion.APPROVALING) {
                    status.setText(R.string.msg_status_approving);
                } else if (step.mApprovalOpinion == ApprovalOpinion.AGREE) {
                    status.setText(R.string.msg_agree);
                } else if (step.mApprovalOpinion == ApprovalOpinion.DISAGREE) {
                    status.setText(R.string.msg_disagree);
                }else if(step.mApprovalOpinion ==ApprovalOpinion.ROLLBACK){
                    status.setText(R.string.msg_rollback);
                }

                TextView isFinish = (TextView) view.findViewById(R.id.tv_is_finish);
                // The finish marker appears only on the last row, and only when mRequestStatus is
                // 2. Every other row hides it.
                if (i == nodeCount - 1) {
                    if (supperRecord.mRequestStatus == 2) {
                        isFinish.setVisibility(View.VISIBLE);
                    } else {
                        isFinish.setVisibility(View.GONE);
                    }
                } else {
                    isFinish.setVisibility(View.GONE);
                }

                TextView approvalPerson = (TextView) view.findViewById(R.id.tv_approval_name);
                approvalPerson.setText(step.mApprovalPersonName);

                // The post label is filled only when a post is present; otherwise the layout's
                // default text stays.
                if (step.mApprovalPersonPost != null && !step.mApprovalPersonPost.isEmpty()) {
                    TextView approvalPost = (TextView) view.findViewById(R.id.tv_approval_post);
                    approvalPost.setText("[" + step.mApprovalPersonPost + getResources().getString(R.string.msg_approval) + "]");
                }

                TextView approvalTime = (TextView) view.findViewById(R.id.tv_approval_time);
                approvalTime.setText(step.mApprovalTime);

                TextView approvalDetail = (TextView) view.findViewById(R.id.tv_approval_detail);
                approvalDetail.setText(step.mApprovalOpinionDetail);
                group.addView(view);
            }

            // The pending row for the next node is added only for mRequestStatus 1 or 3.
            // mNextNodeName must be non-null here, since isEmpty is called on it directly.
            if (supperRecord.mRequestStatus == 1||supperRecord.mRequestStatus == 3) {
                View view = inflater.inflate(R.layout.approval_step_row_addition, null);

                TextView approvalIndex = (TextView) view.findViewById(R.id.tv_approval_index);
                approvalIndex.setText(String.valueOf(nodeCount + 1) + ".");

                TextView status = (TextView) view.findViewById(R.id.tv_approval_status);
                status.setText(getResources().getString(R.string.msg_unapproved));

                if (!supperRecord.mNextNodeName.isEmpty()) {
                    TextView approvalPost = (TextView) view.findViewById(R.id.tv_approval_post);
                    approvalPost.setText(supperRecord.mNextNodeName + getResources().getString(R.string.msg_approval));
                }
                group.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the comment dialog used by both Agree and Disagree. Commit copies the text into
     * mCommitDesc, starts the commit thread and closes the dialog; Cancel only closes it.
     */
    private void ApprovalComment() {
        final Dialog dialog = new Dialog(this, R.style.dialog);

        LayoutInflater inflater=getLayoutInflater();
        View view;
        view = inflater.inflate(R.layout.approval_comment, null);

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnCommit = (Button) view.findViewById(R.id.btn_request_commit);
        final EditText edComment=(EditText)view.findViewById(R.id.et_approval_comment);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommitDesc = edComment.getText().toString();
                new Thread(new ApprovalCommitThread()).start();
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
        Display d= getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Factor 1 makes the dialog as wide as the screen. This is applied after show so that it
        // changes the window the dialog already has.
        p.width = d.getWidth()*1; // 宽度为屏幕的1
        dialog.getWindow().setAttributes(p);
    }

    /**
     * The Handler is created during field initialization, so it is bound to the thread that builds
     * the activity. That is how results from the worker threads reach the views.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case GET_APPROVAL_STEP_SUCCESS:
                        // mListStep was filled by GetLeaveStepThread before this message was sent,
                        // and mRecord supplies the status for the finish marker and pending row.
                        updateApprovalStepControl(mListStep, mRecord, tlStepList);
                        hideProgress();
                        break;
                    case REVOKE_REQUEST_SUCCESS:
                        hideProgress();
                        showToast(R.string.msg_revoke_success);
                        // Revoke is disabled after success and after failure alike, so each visit
                        // allows one attempt.
                        mBtnRevoke.setEnabled(false);
                        break;
                    case REVOKE_REQUEST_FAIL:
                        hideProgress();
                        // The failure text appends the server's code and description, for example
                        // ":(5)reason".
                        showToast(getResources().getString(R.string.msg_revoke_fail)+":("+String.valueOf(mResult.mCode)+")"+mResult.mDesc);
                        mBtnRevoke.setEnabled(false);
                        break;
                    case SERVER_DATA_EXCEPTION:
                        showToast(R.string.msg_server_data_exception);
                        hideProgress();
                        break;
                    case APPROVAL_COMMIT_SUCCESS:
                        hideProgress();
                        showToast(R.string.msg_commit_success);
                        break;
                    case APPROVAL_COMMIT_FAIL:
                        hideProgress();
                        showToast(getResources().getString(R.string.msg_commit_fail)+":("+String.valueOf(mResult.mCode)+")"+mResult.mDesc);
                        break;
                    case MSG_NETWORK_EXCEPTION:
                        showToast(R.string.msg_can_not_access_server);
                        hideProgress();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Handler myHandler = new MyHandler();

    /**
     * Builds the audit URL from the record's employee, request, instance and node IDs, plus the
     * opinion and encoded comment. It treats reply code 0 as success and any other code as a
     * failure to show.
     */
    private class ApprovalCommitThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_commiting);
                String urlStr = mApprovalCommentUrl+"&EmployeeID="+mRecord.mEmployeeID+"&signatureID="+mRecord.mRequestID+"&InstanceID="+mRecord.mInstanceID+"&InstanceNodeID="+mRecord.mInstanceNodeID;
                urlStr+="&ConditionCode="+mApprovalOpinion+"&Content="+ URIencode.encodeURIComponent(mCommitDesc);
                String strContent = HttpSend.get(urlStr);
                mResult = JsonParse.getCommitApproval(strContent);
                if (mResult.mCode == 0) {
                    // These fields are set only on success, so the caller sees which request was
                    // decided and with what opinion.
                    id_approval.mRequestID = mRecord.mRequestID;
                    id_approval.mOpinion = mApprovalOpinion;
                    myHandler.sendEmptyMessage(APPROVAL_COMMIT_SUCCESS);
                } else {
                    myHandler.sendEmptyMessage(APPROVAL_COMMIT_FAIL);
                }
            } catch (Exception e) {
                // Any exception, including a failed parse, is reported as a network problem.
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }


    private class RevokeRequestThread implements Runnable {

        @Override
        public void run() {
            try {
                showProgress(R.string.msg_commiting);
                // The request ID is sent as SignatureID with the employee-scoped revoke URL.
                String strContent = HttpSend.get(mRevokeRequestUrl + "&SignatureID=" + mRecord.mRequestID);
                mResult = JsonParse.getRevokeApproval(strContent);
                if (mResult.mCode == 0) {
                    id_approval.mRequestID = mRecord.mRequestID;
                    // Records REVOKE as the operation, so the caller can tell a withdrawal apart
                    // from an approval decision.
                    id_approval.mOpinion = ApprovalOpinion.REVOKE;
                    myHandler.sendEmptyMessage(REVOKE_REQUEST_SUCCESS);
                } else {
                    myHandler.sendEmptyMessage(REVOKE_REQUEST_FAIL);
                }
            } catch (Exception e) {
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }
    /**
     * Fetches the approval steps for the record's instance. A fresh list is assigned before
     * parsing, getApprovalStep fills it and returns whether the reply was usable, and the handler
     * then draws it or shows the data-exception toast.
     */
    private class GetLeaveStepThread implements Runnable {

        @Override
        public void run() {
            try {
                showProgress(R.string.msg_data_reading);
                String strContent = HttpSend.get(mGetFlowStepUrl + "&InstanceID=" + mRecord.mInstanceID);
                mListStep = new ArrayList<>();
                if (JsonParse.getApprovalStep(strContent, mListStep)) {
                    myHandler.sendEmptyMessage(GET_APPROVAL_STEP_SUCCESS);
                } else {
                    myHandler.sendEmptyMessage(SERVER_DATA_EXCEPTION);
                }
            } catch (Exception e) {
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }
}
