/*
 * Shows one face-enrollment request taken from the Parcelable record in the launching Intent,
 * lists its approval steps fetched from the server, and lets the user either revoke a request they
 * started or agree or disagree with one awaiting their approval. onCreate builds three request
 * URLs from the stored token and employee ID, fills the views, then starts a worker that downloads
 * the steps. Each network action runs as a Runnable on a new Thread, stores its outcome in shared
 * fields (mListStep, mResult, id_approval) and posts a what-code to MyHandler, which updates the
 * views. On leaving through the return button or Back, id_approval is handed back to the caller.
 */
package com.lannelix.facehr.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import com.lannelix.facehr.model.ApprovalStep;
import com.lannelix.facehr.model.FaceEnrollRecord;
import com.lannelix.facehr.model.ID_Approval;
import com.lannelix.facehr.model.JsonResult;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.ImageLoader;
import com.lannelix.facehr.util.URIencode;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FaceEnrollRequestDetailActivity extends BaseActivity {
    /**
     * Passed as the result code to setResult in both exit paths, not used as a request code here.
     */
    public static final int SINGLE_REQUEST_CODE = 1;

    /**
     * What-codes posted by the worker runnables; each one matches a case in
     * MyHandler.handleMessage.
     */
    private static final int GET_APPROVAL_STEP_SUCCESS = 1;
    private static final int REVOKE_REQUEST_SUCCESS = 2;
    private static final int REVOKE_REQUEST_FAIL = 3;
    private static final int SERVER_DATA_EXCEPTION = 4;
    private static final int APPROVAL_COMMIT_SUCCESS = 5;
    private static final int APPROVAL_COMMIT_FAIL = 6;
    private static final int MSG_NETWORK_EXCEPTION = 8;

    /**
     * Created during field initialisation, so it is bound to the Looper of the thread constructing
     * the activity, and handleMessage runs there.
     */
    private Handler myHandler = new MyHandler();

    /**
     * Read from the "IsMy" extra, true when the extra is absent; true means the user started this
     * request, false means it awaits the user's approval, and initView picks the visible buttons
     * from it.
     */
    private boolean isMy;
    /**
     * Base URLs built once in onCreate; the worker runnables append the per-record query
     * parameters.
     */
    String mGetFlowStepUrl;
    String mRevokeRequestUrl;
    String mApprovalCommentUrl;
    String mEmployeeID;

    private TextView tvRegisterName;
    private TextView tvEmployeeBranch;
    private TextView tvRequestID;
    private TextView tvFaceEnrollAddress;

    private TableLayout tlStepList;
    private Button mBtnHrReturn;
    private Button mBtnAgree;
    private Button mBtnDisagree;
    private Button mBtnRevoke;
    private Context mContext;

    private FaceEnrollRecord mRecord;
    private ArrayList<ApprovalStep> mListStep;
    /**
     * Set by the Agree or Disagree click just before the comment dialog opens, then sent as
     * ConditionCode by ApprovalCommitThread.
     */
    private int mApprovalOpinion;
    private String mCommitDesc;
    /**
     * Written by the revoke and commit workers before they post a message, and read by MyHandler
     * to build the failure toast.
     */
    private JsonResult mResult;

    /**
     * Returned to the caller on exit; its request ID and opinion are filled only after a
     * successful revoke or commit, otherwise it keeps what new ID_Approval() set.
     */
    private ID_Approval id_approval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // A permit-all thread policy turns off StrictMode's checks on this thread, such as
            // disk or network access on the main thread.
            StrictMode.ThreadPolicy newPolicy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(newPolicy);
            setContentView(R.layout.face_enroll_request_detail);

            mContext = this;
            id_approval = new ID_Approval();

            Intent intent = getIntent();
            isMy = intent.getBooleanExtra("IsMy", true);
            mRecord = (FaceEnrollRecord) intent.getParcelableExtra("RECORD");
            mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
            String token = mSP.getString("HR_TOKEN", "");
            // The token is URL-encoded before concatenation, while the employee ID is appended as
            // it is stored.
            String url_token = URIencode.encodeURIComponent(token);
            mGetFlowStepUrl = "https://www.hr-attendance.example/Check/GetApprovalProcess?Token=" + url_token +
                    "&EmployeeID=" + mEmployeeID;
            mRevokeRequestUrl = "https://www.hr-attendance.example/Duty/CancelSignature?Token=" + url_token +
                    "&EmployeeID=" + mEmployeeID;
            // This URL has no EmployeeID yet; ApprovalCommitThread appends the record's employee
            // ID, not the logged-in user's.
            mApprovalCommentUrl = "https://www.hr-attendance.example/Check/Aduit?Token=" + url_token;

            // The step download starts only after initView has bound tlStepList, which MyHandler
            // later fills.
            initView();
            new Thread(new GetLeaveStepThread()).start();
        } catch (Exception ex) {
            // Any exception thrown during setup is reported through showError.
            showError(ex.getMessage());
        }
    }

    /**
     * Binds record fields to views, builds one image view per comma-separated URL and wires the
     * buttons; an exception is only printed, so later steps, such as button visibility, are left
     * undone.
     */
    private void initView() {
        try {
            tvRegisterName = (TextView) findViewById(R.id.tv_request_name);
            tvRegisterName.setText(mRecord.mEmployeeName);

            tvEmployeeBranch = (TextView) findViewById(R.id.tv_request_employee_dept);
            tvEmployeeBranch.setText(mRecord.mBranchName);

            tvRequestID = (TextView) findViewById(R.id.tv_request_code);
            // The request ID is set as a hint, not as text, so it shows only while the view's text
            // is empty.
            tvRequestID.setHint(mRecord.mRequestID);

            tvFaceEnrollAddress = (TextView) findViewById(R.id.tv_face_enroll_address);
            tvFaceEnrollAddress.setText(mRecord.mFaceEnrollAddress);

            tlStepList = (TableLayout) findViewById(R.id.tl_approval_step);

            // String.split drops trailing empty entries: "a.jpg,,b.jpg" gives three entries with
            // an empty middle one, and an empty field gives one empty entry.
            String[] images = mRecord.mFaceEnrollImageUrl.split(",");
            LinearLayout layout = (LinearLayout) findViewById(R.id.layout_face_enroll_image);
            for (int i = 0; i < images.length; i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setAdjustViewBounds(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                //设置上下左右的间距
                params.setMargins(3, 3, 3, 3);
                imageView.setLayoutParams(params);
                // Empty entries still get an ImageView, just with no image loaded into it.
                if (!images[i].isEmpty()) {
                    ImageLoader.load(imageView, images[i]);
                }
                layout.addView(imageView);
            }

            mBtnHrReturn = (Button)findViewById(R.id.btn_hr_return);
            // Same result as the Back key in onKeyDown: id_approval goes back to the caller, then
            // the activity finishes.
            mBtnHrReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent data = new Intent();
                    data.putExtra("ID_OPERATION",id_approval);
                    setResult(SINGLE_REQUEST_CODE, data);
                    finish();
                }
            });

            mBtnAgree = (Button) findViewById(R.id.btn_agree);
            mBtnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The opinion is stored before the dialog opens because ApprovalCommitThread
                    // reads the field when Commit is pressed; Disagree follows the same path.
                    mApprovalOpinion = ApprovalOpinion.AGREE;
                    ApprovalComment();
                }
            });

            mBtnDisagree = (Button) findViewById(R.id.btn_disagree);
            mBtnDisagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mApprovalOpinion = ApprovalOpinion.DISAGREE;
                ApprovalComment();
                }
            });

            mBtnRevoke = (Button) findViewById(R.id.btn_revoke);
            mBtnRevoke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
            // Revoking asks for confirmation first; only the positive button starts
            // RevokeRequestThread, and both buttons close the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.msg_prompt);
            builder.setMessage(R.string.msg_revoke_confirm);
            builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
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

            // Own requests hide the approval buttons and allow revoking only while the request
            // status is 1; requests to approve hide Revoke and keep Agree and Disagree only while
            // the approval status is NOAPPROVE.
            if (isMy) {  // 我发起的申请
                mBtnAgree.setVisibility(View.GONE);
                mBtnDisagree.setVisibility(View.GONE);
                if (mRecord.mRequestStatus == 1) {  // 正在审批
                    mBtnRevoke.setEnabled(true);
                } else {  // 已结束
                    mBtnRevoke.setEnabled(false);
                }
            } else {  // 待我审批
                mBtnRevoke.setVisibility(View.GONE);
                if (mRecord.mApprovalStatus != ApprovalStatus.NOAPPROVE) {  // 不是待审批
                    mBtnAgree.setVisibility(View.GONE);
                    mBtnDisagree.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back returns id_approval like the return button; focus and camera keys are consumed by
     * returning true; Menu opens the options menu. Every key that is not consumed, Back included
     * after finish() is called, still reaches the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("ID_OPERATION", id_approval);
            setResult(SINGLE_REQUEST_CODE, data);
            FaceEnrollRequestDetailActivity.this.finish();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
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
     * Rebuilds the step table from scratch: one inflated row per step in list order, numbered from
     * 1, plus an extra pending row while the request is still open.
     */
    private void updateApprovalStepControl(List<ApprovalStep> list, SupperRecord item, ViewGroup layout) {
        try {
            layout.removeAllViews();

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                ApprovalStep step = list.get(i);
                View layoutItem = layoutInflater.inflate(R.layout.approval_step_row, null);
                TextView tvIndex = (TextView) layoutItem.findViewById(R.id.tv_approval_index);
                tvIndex.setText(String.valueOf(i + 1) + ".");

                TextView tvStatus = (TextView) layoutItem.findViewById(R.id.tv_approval_status);
                // An opinion matching none of the four constants leaves the status text as
                // inflated.
                if (step.mApprovalOpinion == ApprovalOpinion.APPROVALING)
                    tvStatus.setText(R.string.msg_status_approving);
                else if (step.mApprovalOpinion == ApprovalOpinion.AGREE)
                    tvStatus.setText(R.string.msg_agree);
                else if (step.mApprovalOpinion == ApprovalOpinion.DISAGREE)
                    tvStatus.setText(R.string.msg_disagree);
                else if (step.mApprovalOpinion == ApprovalOpinion.ROLLBACK)
                    tvStatus.setText(R.string.msg_rollback);

                TextView tvFinished = (TextView) layoutItem.findViewById(R.id.tv_is_finish);
                // The finished marker shows only on the last row and only when the request status
                // is 2; with 3 steps and status 2 it appears on row 3 alone.
                if (i == size - 1) {
                    if (item.mRequestStatus == 2) {
                        tvFinished.setVisibility(View.VISIBLE);
                    } else {
                        tvFinished.setVisibility(View.GONE);
                    }
                } else {
                    tvFinished.setVisibility(View.GONE);
                }

                TextView tvName = (TextView) layoutItem.findViewById(R.id.tv_approval_name);
                tvName.setText(step.mApprovalPersonName);
                // A null or empty post leaves the post label as inflated; otherwise it reads
                // "[post" plus the approval suffix and "]".
                if (step.mApprovalPersonPost != null && !step.mApprovalPersonPost.isEmpty()) {
                    TextView tvPost = (TextView) layoutItem.findViewById(R.id.tv_approval_post);
                    tvPost.setText("[" + step.mApprovalPersonPost + getResources().getString(R.string.msg_approval) + "]");
                }

                TextView tvTime = (TextView) layoutItem.findViewById(R.id.tv_approval_time);
                tvTime.setText(step.mApprovalTime);

                TextView tvDesc = (TextView) layoutItem.findViewById(R.id.tv_approval_detail);
                tvDesc.setText(step.mApprovalOpinionDetail);

                layout.addView(layoutItem);
            }

            // 如果申请状态为1或3，增加一行显示待审批
            if (item.mRequestStatus == 1 ||
                    item.mRequestStatus == 3) {
                // With 3 steps and status 1 or 3, this extra row is numbered "4." and shows the
                // unapproved status.
                View layoutItem = layoutInflater.inflate(R.layout.approval_step_row_addition, null);
                TextView tvIndex = (TextView) layoutItem.findViewById(R.id.tv_approval_index);
                tvIndex.setText(String.valueOf(size + 1) + ".");

                TextView tvStatus = (TextView) layoutItem.findViewById(R.id.tv_approval_status);
                tvStatus.setText(getResources().getString(R.string.msg_unapproved));

                // mNextNodeName is expected to be non-null here; an empty name leaves the post
                // label as inflated.
                if (!item.mNextNodeName.isEmpty()) {
                    TextView tvPost = (TextView) layoutItem.findViewById(R.id.tv_approval_post);
                    tvPost.setText(item.mNextNodeName + getResources().getString(R.string.msg_approval));
                }

                layout.addView(layoutItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a full-width comment dialog; Commit copies the typed text, which may be empty, into
     * mCommitDesc, starts ApprovalCommitThread and closes the dialog, while Cancel only closes it.
     */
    private void ApprovalComment (){
        final Dialog dialog = new Dialog(FaceEnrollRequestDetailActivity.this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.approval_comment, null);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnCommit = (Button) view.findViewById(R.id.btn_request_commit);
        final EditText edComment = (EditText) view.findViewById(R.id.et_approval_comment);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCommitDesc = edComment.getText().toString();
                new Thread(new ApprovalCommitThread()).start();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        // The width is set after show() so the dialog window's attributes are in place; it is
        // stretched to the display width.
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = d.getWidth();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Applies each worker's outcome to the views; every case that matches a posted code closes the
     * progress indicator.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch(msg.what) {
                    case GET_APPROVAL_STEP_SUCCESS:
                        // mListStep was filled by GetLeaveStepThread before it posted this
                        // message.
                        updateApprovalStepControl(mListStep, mRecord, tlStepList);
                        hideProgress();
                        break;
                    case MSG_NETWORK_EXCEPTION:
                        showToast(R.string.msg_can_not_access_server);
                        hideProgress();
                        break;
                    case SERVER_DATA_EXCEPTION:
                        showToast(R.string.msg_server_data_exception);
                        hideProgress();
                        break;
                    // The toast joins the localized text with the server's code and description,
                    // so code 5 with description "x" ends in ":(5)x"; Revoke stays disabled after
                    // a failure as after a success.
                    case REVOKE_REQUEST_FAIL:
                    {
                        hideProgress();
                        String text = getResources().getString(R.string.msg_revoke_fail) + ":(" +
                                String.valueOf(mResult.mCode) + ")" + mResult.mDesc;
                        showToast(text);
                        mBtnRevoke.setEnabled(false);
                        break;
                    }
                    case REVOKE_REQUEST_SUCCESS:
                        hideProgress();
                        showToast(R.string.msg_revoke_success);
                        mBtnRevoke.setEnabled(false);
                        break;
                    // Both approval buttons are disabled after success, which blocks a second
                    // commit from this screen.
                    case APPROVAL_COMMIT_SUCCESS:
                        hideProgress();
                        showToast(R.string.msg_commit_success);
                        mBtnAgree.setEnabled(false);
                        mBtnDisagree.setEnabled(false);
                        break;
                    // On failure the approval buttons stay enabled, so the user can open the
                    // dialog and commit again.
                    case APPROVAL_COMMIT_FAIL: {
                        hideProgress();
                        String text = getResources().getString(R.string.msg_commit_fail) + ":(" +
                                String.valueOf(mResult.mCode) + ")" + mResult.mDesc;
                        showToast(text);
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends the opinion and comment as GET query parameters; a result code of 0 counts as success
     * and records the request ID and opinion in id_approval for the caller.
     */
    private class ApprovalCommitThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_commiting);
                String url = mApprovalCommentUrl + "&EmployeeID=" + mRecord.mEmployeeID +
                        "&signatureID=" +  mRecord.mRequestID +
                        "&InstanceID=" + mRecord.mInstanceID +
                        "&InstanceNodeID=" + mRecord.mInstanceNodeID;
                // Only the comment is URL-encoded; the record IDs and the opinion are appended as
                // they are.
                String newUrl = url + "&ConditionCode=" + mApprovalOpinion +
                        "&Content=" + URIencode.encodeURIComponent(mCommitDesc);
                String content = HttpSend.get(newUrl);
                mResult = JsonParse.getCommitApproval(content);
                if (mResult.mCode == 0) {
                    id_approval.mRequestID = mRecord.mRequestID;
                    id_approval.mOpinion = mApprovalOpinion;
                    myHandler.sendEmptyMessage(APPROVAL_COMMIT_SUCCESS);
                } else {
                    myHandler.sendEmptyMessage(APPROVAL_COMMIT_FAIL);
                }
            } catch (Exception e) {
                // Any exception, a parse failure included, is reported as a network error.
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the request under the logged-in employee's ID; on result code 0 it records the
     * opinion REVOKE in id_approval.
     */
    private class RevokeRequestThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_commiting);
                String newUrl = mRevokeRequestUrl + "&SignatureID=" + mRecord.mRequestID;
                String content = HttpSend.get(newUrl);
                mResult = JsonParse.getRevokeApproval(content);
                if (mResult.mCode == 0) {
                    id_approval.mRequestID = mRecord.mRequestID;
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
     * Downloads the approval steps for the record's instance; the boolean from
     * JsonParse.getApprovalStep decides between drawing the table and the server-data error.
     */
    private class GetLeaveStepThread implements Runnable {
        @Override
        public void run() {
            try {
                showProgress(R.string.msg_data_reading);
                String newUrl = mGetFlowStepUrl + "&InstanceID=" + mRecord.mInstanceID;
                String content = HttpSend.get(newUrl);
                // A new list is assigned before parsing, so the handler reads the list filled by
                // this run.
                mListStep = new ArrayList<ApprovalStep>();
                boolean ret = JsonParse.getApprovalStep(content, mListStep);
                if (ret) {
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
