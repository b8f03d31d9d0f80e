/*
 * Shows one register request with its approval history and lets the viewer act on it. Extras from
 * the launching intent supply the record and whether the viewer is its requester. Three request
 * URLs are built once from the stored token and employee ID. Worker runnables send HTTP GETs,
 * parse the JSON into shared fields (mListStep, mResult, id_approval) and post a message code to
 * MyHandler, which updates the views on the main thread. On leaving through the return button or
 * the back key, id_approval goes back to the caller as the activity result.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.lannelix.facehr.model.RegisterRecord;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.util.ArrayList;
import java.util.List;

public class RegisterRequestDetailActivity extends BaseActivity {

	/**
	 * Message codes passed from the worker runnables to MyHandler. Each must stay distinct, since
	 * the switch in handleMessage tells outcomes apart only by these values.
	 */
	private static final int GET_APPROVAL_STEP_SUCCESS = 1;
	private static final int MSG_NETWORK_EXCEPTION = 8;
	private static final int REVOKE_REQUEST_SUCCESS = 2;
	private static final int REVOKE_REQUEST_FAIL = 3;
	private static final int SERVER_DATA_EXCEPTION = 4;
	private static final int APPROVAL_COMMIT_SUCCESS = 5;
	private static final int APPROVAL_COMMIT_FAIL = 6;
	private Context mContext;
	/**
	 * True when the viewer is the requester, which shows the revoke button; false when the viewer
	 * is an approver, which shows agree and disagree instead.
	 */
	private boolean isMy;
	private RegisterRecord mRegisterRecord;
	private TextView tvRegisterName;
	private TextView tvEmployeeBranch;
	private TextView tvRegisterType;
	private TextView tvRequestID;
	private TextView tvRegisterTime;
	private TextView tvRequestReason;
	private TableLayout tlStepList;
	private Button mBtnRevoke;
	private Button mBtnHrReturn;
	private Button mBtnAgree;
	private Button mBtnDisagree;
	/**
	 * Returned to the caller on exit. Its request ID and opinion are filled in only after a commit
	 * or revoke that the server answers with code 0.
	 */
	private ID_Approval id_approval;
	/**
	 * The step and revoke URLs already hold the token and the logged-in employee ID. The approval
	 * URL holds only the token; the record's own employee ID is appended at commit time.
	 */
	String mEmployeeID;
	String mGetFlowStepUrl;
	String mRevokeRequestUrl;
	String mApprovalCommentUrl;
	private ArrayList<ApprovalStep> mListStep;
	/**
	 * Passed to setResult as the result code on both exit paths.
	 */
	public static final int SINGLE_REQUEST_CODE=1;
	/**
	 * Set by the agree or disagree click before the comment dialog opens, then read on the worker
	 * thread as ConditionCode.
	 */
	private int mApprovalOpinion;
	private String mCommitDesc;
	/**
	 * Written by the commit and revoke workers and read by MyHandler to build the failure toast.
	 */
	private JsonResult mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Any exception during setup goes to showError instead of crashing; for example, a missing
		// RECORD extra leaves mRegisterRecord null and initView then throws.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.register_request_detail);
			mContext = this;
			id_approval= new ID_Approval();

			// Defaults to true when the launching intent has no IsMy extra.
			isMy = this.getIntent().getBooleanExtra("IsMy", true);
			this.mRegisterRecord = this.getIntent().getParcelableExtra("RECORD");

			this.mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			String token=mSP.getString("HR_TOKEN", "");
			// Only the token is percent-encoded; the employee ID is appended as stored.
			this.mGetFlowStepUrl = "https://www.hr-service.example/Check/GetApprovalProcess?Token="+URIencode.encodeURIComponent(token)+"&EmployeeID="+ mEmployeeID;
			this.mRevokeRequestUrl="https://www.hr-service.example/Duty/CancelSignature?Token="+URIencode.encodeURIComponent(token)+ "&EmployeeID="+ mEmployeeID ;
			this.mApprovalCommentUrl = "https://www.hr-service.example/Check/Aduit?Token="+URIencode.encodeURIComponent(token);
			
			// Must run after mRegisterRecord is read, because it dereferences the record for every
			// field it fills.
			initView();
			// The step list loads off the main thread, and its outcome comes back through
			// myHandler.
			new Thread(new GetLeaveStepThread()).start();
		} catch (Exception e) {
			showError(e.getMessage());
		}
	}

	/**
	 * Binds the record's fields to the views, wires the four buttons and picks which buttons
	 * appear from isMy and the record's status fields.
	 */
	private void initView() {
		this.tvRegisterName = (TextView) this.findViewById(R.id.tv_request_name);
		this.tvRegisterName.setText(mRegisterRecord.mEmployeeName);
		this.tvEmployeeBranch = (TextView) this.findViewById(R.id.tv_request_employee_dept);
		this.tvEmployeeBranch.setText(mRegisterRecord.mBranchName);
		this.tvRegisterType = (TextView) this.findViewById(R.id.tv_register_type);
		this.tvRegisterType.setText(mRegisterRecord.mRegisterType);
		this.tvRequestID = (TextView) this.findViewById(R.id.tv_request_code);
		// The request ID is shown as hint text of the view, not as its text.
		this.tvRequestID.setHint(mRegisterRecord.mRequestID);
		this.tvRegisterTime = (TextView) this.findViewById(R.id.tv_register_time);
		this.tvRegisterTime.setText(mRegisterRecord.mRegisterTime);
		this.tvRequestReason = (TextView) this.findViewById(R.id.tv_request_reason);
		this.tvRequestReason.setText(mRegisterRecord.mRequestReason);
		this.tlStepList = (TableLayout) findViewById(R.id.tl_approval_step);
		mBtnHrReturn = (Button) this.findViewById(R.id.btn_hr_return);
		mBtnHrReturn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();

				// Same result path as the back key, so the caller gets id_approval whichever way
				// the screen is left.
				intent.putExtra("ID_OPERATION", id_approval);
				setResult(SINGLE_REQUEST_CODE,intent);
				finish();
			}
		});
		mBtnAgree = (Button) this.findViewById(R.id.btn_agree);
		
		mBtnAgree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 128: 同意
				mApprovalOpinion = ApprovalOpinion.AGREE;
				ApprovalComment();
				
			}
		});
		
		mBtnDisagree = (Button) this.findViewById(R.id.btn_disagree);
		mBtnDisagree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 256: 不同意
				mApprovalOpinion = ApprovalOpinion.DISAGREE;
				ApprovalComment();
				
			}
		});
		mBtnRevoke = (Button) this.findViewById(R.id.btn_revoke);
		mBtnRevoke.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Revoking needs confirmation; only the positive button starts the network call.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.msg_prompt);
				builder.setMessage(R.string.msg_revoke_confirm);
				builder.setPositiveButton(R.string.msg_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new Thread(new RevokeRequestThread()).start();
								dialog.cancel();
							}
						});
				builder.setNegativeButton(R.string.msg_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.show();
			}
		});

		// Requester: agree and disagree are hidden, and revoke is enabled only when mRequestStatus
		// is 1. Approver: revoke is hidden, and agree and disagree stay only while mApprovalStatus
		// equals NOAPPROVE.
		if (isMy) {
			mBtnAgree.setVisibility(View.GONE);
			mBtnDisagree.setVisibility(View.GONE);
			// 只有处于审核中状态的申请单可以撤回
			if (mRegisterRecord.mRequestStatus == 1)
				mBtnRevoke.setEnabled(true);
			else
				mBtnRevoke.setEnabled(false);
		} else {
			mBtnRevoke.setVisibility(View.GONE);
			if (mRegisterRecord.mApprovalStatus != ApprovalStatus.NOAPPROVE) {
				mBtnAgree.setVisibility(View.GONE);
				mBtnDisagree.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result before finishing so the caller receives id_approval on a back press too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent();
			intent.putExtra("ID_OPERATION", id_approval);
			setResult(SINGLE_REQUEST_CODE,intent);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			super.openOptionsMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the thread that constructs the activity, because myHandler is a field initializer
	 * and Handler takes the current looper. Every branch hides the progress that the workers show.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case GET_APPROVAL_STEP_SUCCESS:
					updateApprovalStepControl(mListStep,mRegisterRecord,tlStepList);
					hideProgress();
					break;
				case REVOKE_REQUEST_SUCCESS:
					hideProgress();
					showToast(R.string.msg_revoke_success);
					// The revoke button is disabled after success and after failure alike, so one
					// screen can send at most one revoke.
					mBtnRevoke.setEnabled(false);
					break;
				case REVOKE_REQUEST_FAIL:
					hideProgress();
					// Toast text is the failure string followed by the server code and
					// description, e.g. code 5 with desc "x" gives "<fail text>:(5)x".
					showToast(getResources().getString(R.string.msg_revoke_fail) + ":("
							+ String.valueOf(mResult.mCode) + ")" + mResult.mDesc);
					mBtnRevoke.setEnabled(false);
					break;
				case APPROVAL_COMMIT_SUCCESS:
					hideProgress();
					showToast(R.string.msg_commit_success);
					break;
				case APPROVAL_COMMIT_FAIL:
					hideProgress();
					showToast(getResources().getString(R.string.msg_commit_fail) + ":("
							+ String.valueOf(mResult.mCode) + ")" + mResult.mDesc);
					break;
				// Sent when JsonParse reports that the step JSON could not be read.
				case SERVER_DATA_EXCEPTION:
					showToast(R.string.msg_server_data_exception);
					hideProgress();
					break;
				// Sent when a worker catches any exception, parse errors included, not just
				// network errors.
				case MSG_NETWORK_EXCEPTION:
					showToast(R.string.msg_can_not_access_server);
					hideProgress();
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Rebuilds the step table: one row per step numbered from 1, then a pending row when the
	 * request is still open. With 2 steps and mRequestStatus 1, the rows are "1.", "2." and a
	 * pending "3.".
	 */
	private void updateApprovalStepControl(List<ApprovalStep> list,SupperRecord recordEntity,ViewGroup stepListContainer) {
		try {
			// Clearing first keeps repeated calls from stacking duplicate rows.
			stepListContainer.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			int count=list.size();
			for (int i = 0; i < count; i++) {
				
				ApprovalStep entity = list.get(i);
				View row = inflater.inflate(R.layout.approval_step_row, null);
				
				TextView tvIndex = (TextView) row
						.findViewById(R.id.tv_approval_index);
				tvIndex.setText(String.valueOf(i + 1) + ".");
				// 显示审核状态: 0 审核中, 128 同意, 256 不同意, 3 退回
				TextView tvStatus = (TextView) row
						.findViewById(R.id.tv_approval_status);
				// An opinion matching none of the four constants leaves the status text as the
				// layout sets it.
				if(entity.mApprovalOpinion==ApprovalOpinion.APPROVALING){
					tvStatus.setText(R.string.msg_status_approving);
				}else if(entity.mApprovalOpinion==ApprovalOpinion.AGREE){
					tvStatus.setText(R.string.msg_agree);
				}else if(entity.mApprovalOpinion==ApprovalOpinion.DISAGREE){
					tvStatus.setText(R.string.msg_disagree);
				}
				else if(entity.mApprovalOpinion==ApprovalOpinion.ROLLBACK){
					tvStatus.setText(R.string.msg_rollback);
				}
			
				TextView tvIsFinish = (TextView) row
						.findViewById(R.id.tv_is_finish);
				// Only the last step can show the finish marker, and only when mRequestStatus is
				// 2.
				if (i == count-1) {
					if (recordEntity.mRequestStatus == 2)
						tvIsFinish.setVisibility(View.VISIBLE);
					else
						tvIsFinish.setVisibility(View.GONE);
				} else
					tvIsFinish.setVisibility(View.GONE);

				TextView tvName = (TextView) row
						.findViewById(R.id.tv_approval_name);
				tvName.setText(entity.mApprovalPersonName);
				// The post label stays as the layout sets it when the post is null or empty.
				if (entity.mApprovalPersonPost != null
						&& !entity.mApprovalPersonPost.isEmpty()) {
					TextView tvPerson = (TextView) row
							.findViewById(R.id.tv_approval_post);
					tvPerson.setText("["+ entity.mApprovalPersonPost
								+ getResources().getString(R.string.msg_approval)+"]");
				}

				TextView tvTime = (TextView) row
						.findViewById(R.id.tv_approval_time);
				tvTime.setText(entity.mApprovalTime);

				TextView tvDetail = (TextView) row
						.findViewById(R.id.tv_approval_detail);
				tvDetail.setText(entity.mApprovalOpinionDetail);
				stepListContainer.addView(row);
			}

			// Statuses 1 and 3 add a row for the next, still unapproved node; its approver label
			// appears only when mNextNodeName is non-empty.
			if (recordEntity.mRequestStatus == 1||recordEntity.mRequestStatus == 3) {
				View row = inflater.inflate(R.layout.approval_step_row_addition, null);
				// index
				TextView tvIndex = (TextView) row.findViewById(R.id.tv_approval_index);
				tvIndex.setText(String.valueOf(count+1 ) + ".");
				// 审核状态
				TextView tvstatus = (TextView) row.findViewById(R.id.tv_approval_status);
				tvstatus.setText(getResources().getString(R.string.msg_unapproved));
				// 审核人
				if(!recordEntity.mNextNodeName.isEmpty()){
				TextView tvPerson = (TextView) row.findViewById(R.id.tv_approval_post);
				tvPerson.setText(recordEntity.mNextNodeName + getResources().getString(R.string.msg_approval));
				}
				stepListContainer.addView(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the approval steps for the record's instance and reports the outcome through
	 * myHandler.
	 */
	private class GetLeaveStepThread implements Runnable {
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_data_reading);
				String url = mGetFlowStepUrl + "&InstanceID="+ mRegisterRecord.mInstanceID;
				String json = HttpSend.get(url);
				// A fresh list is assigned before parsing; JsonParse fills it and returns whether
				// the JSON was usable.
				mListStep = new ArrayList<ApprovalStep>();
				if (JsonParse.getApprovalStep(json, mListStep)) {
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

	private MyHandler myHandler = new MyHandler();
	/////////////////////////////////////////////////////
private class ApprovalCommitThread implements Runnable {
		/**
		 * Sends the approver's decision and comment for the record's instance node. The comment is
		 * percent-encoded, and ConditionCode carries the numeric opinion.
		 */
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				
		
				String Url = mApprovalCommentUrl
						+ "&EmployeeID=" + mRegisterRecord.mEmployeeID
						+ "&signatureID=" + mRegisterRecord.mRequestID
						+ "&InstanceID=" + mRegisterRecord.mInstanceID
						+ "&InstanceNodeID=" + mRegisterRecord.mInstanceNodeID
						+"&ConditionCode="+mApprovalOpinion
						+"&Content="+URIencode.encodeURIComponent(mCommitDesc);
				String json = HttpSend.get(Url);
		
				mListStep = new ArrayList<ApprovalStep>();
				
				mResult=JsonParse.getCommitApproval(json);
				// A code of 0 counts as success; only then does id_approval record the request and
				// opinion for the caller.
				if(mResult.mCode==0){
					id_approval.mRequestID=mRegisterRecord.mRequestID;
					id_approval.mOpinion=mApprovalOpinion;
					myHandler.sendEmptyMessage(APPROVAL_COMMIT_SUCCESS);
				}else{
					myHandler.sendEmptyMessage(APPROVAL_COMMIT_FAIL);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Opens a full-width dialog for the approval comment. Cancel closes it without sending; commit
	 * captures the text, starts ApprovalCommitThread and closes the dialog.
	 */
	@SuppressWarnings("deprecation")
	private void ApprovalComment(){
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater mInflate = getLayoutInflater();
		View view = mInflate.inflate(R.layout.approval_comment, null);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button commit = (Button) view.findViewById(R.id.btn_request_commit);
		final EditText edComment = (EditText) view.findViewById(R.id.et_approval_comment);
		
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read when commit is clicked, so the worker gets the text as it stood at that
				// moment.
				mCommitDesc=edComment.getText().toString();
				new Thread(new ApprovalCommitThread()).start();
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	
		Display d = this.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高  
	    android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值  
	    p.width = d.getWidth(); //宽度为屏幕的1.0  
	    dialog.getWindow().setAttributes(p);     //设置生效  
	}
	/////////////////////////////////////////////////////
	private class RevokeRequestThread implements Runnable {
		/**
		 * Revokes the request by its request ID. On code 0, id_approval stores the REVOKE opinion
		 * so the caller learns of the withdrawal.
		 */
		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				// SignatureID is the record's request ID; the EmployeeID in the URL is the
				// logged-in user's.
				String Url = mRevokeRequestUrl	+ "&SignatureID=" + mRegisterRecord.mRequestID;
				String json = HttpSend.get(Url);
				mResult=JsonParse.getRevokeApproval(json);
				if(mResult.mCode==0){
					id_approval.mRequestID=mRegisterRecord.mRequestID;
					// 4: 已撤回
					id_approval.mOpinion=ApprovalOpinion.REVOKE;
					myHandler.sendEmptyMessage(REVOKE_REQUEST_SUCCESS);
				}else{
					myHandler.sendEmptyMessage(REVOKE_REQUEST_FAIL);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				e.printStackTrace();
			}
		}
	}
	/////////////////////////////////////////////////////
}
