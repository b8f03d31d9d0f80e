/*
 * Shows one outside-attendance request taken from the intent, loads its approval steps from the HR
 * server, and lets the user either revoke their own request or agree or disagree with someone
 * else's. Each network call runs on a plain Thread (step loading, revoke, approval commit). It
 * stores its outcome in shared fields such as mListStep, mResult and id_approval, then posts a
 * message code to myHandler, which updates the views. onCreate must build the base URLs before any
 * worker starts, because the workers only append query parameters to them. Leaving through the
 * return button or Back hands id_approval back to the caller as the activity result.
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
import com.lannelix.facehr.model.OutsideAttRecord;
import com.lannelix.facehr.model.SupperRecord;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.util.ArrayList;
import java.util.List;

public class OutSideAttRequestDetailActivity extends BaseActivity {
	/**
	 * Result code passed to setResult on both exit paths, the return button and the Back key.
	 */
	public static final int SINGLE_REQUEST_CODE = 1;
	
	/**
	 * Message codes the worker threads post to myHandler; each one matches a single case in
	 * MyHandler.handleMessage.
	 */
	private static final int GET_APPROVAL_STEP_SUCCESS = 1;
	private static final int REVOKE_REQUEST_SUCCESS = 2;
	private static final int REVOKE_REQUEST_FAIL = 3;
	private static final int SERVER_DATA_EXCEPTION = 4;
	private static final int APPROVAL_COMMIT_SUCCESS = 5;
	private static final int APPROVAL_COMMIT_FAIL = 6;
	private static final int MSG_NETWORK_EXCEPTION = 8;
	
	
	private Context mContext;
	private TextView tvRegisterName;	
	private TextView tvEmployeeBranch;
	private TextView tvRequestID;
	/**
	 * Result handed back to the caller; its mRequestID and mOpinion are set only after a
	 * successful revoke (opinion REVOKE) or a successful commit (the chosen opinion).
	 */
	private ID_Approval id_approval;
	
	private TextView tvAttTime;
	private TextView tvAttAddress;
	private TextView tvRequestReason;
	private TableLayout tlStepList;
	private Button mBtnHrReturn,mBtnAgree,mBtnDisagree;
	private Button mBtnRevoke;
	/**
	 * Filled on a worker thread by GetLeaveStepThread and read on the handler side only after
	 * GET_APPROVAL_STEP_SUCCESS.
	 */
	private ArrayList<ApprovalStep> mListStep;
	/**
	 * Set by the Agree or Disagree button before the comment dialog opens; ApprovalCommitThread
	 * sends it as ConditionCode and copies it into id_approval on success.
	 */
	private int mApprovalOpinion;
	/**
	 * True when viewing one's own request; decides whether the revoke button or the agree/disagree
	 * pair is shown.
	 */
	private boolean isMy;	
	private OutsideAttRecord mRecord;
	/**
	 * Base URLs built once in onCreate; the workers extend them with further "&name=value" pairs.
	 */
	String mRevokeRequestUrl,mGetFlowStepUrl,mApprovalCommentUrl;
	String mEmployeeID;
	/**
	 * Comment text captured when the dialog's commit button is pressed, then read by
	 * ApprovalCommitThread.
	 */
	private String mCommitDesc;
	/**
	 * Last parsed revoke or commit response; the failure cases in the handler show its mCode and
	 * mDesc.
	 */
	private JsonResult mResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.outside_att_request_detail);		
			mContext = this;
			id_approval = new ID_Approval();
			// Defaults to true, so a caller that omits IsMy gets the own-request layout.
			isMy = this.getIntent().getBooleanExtra("IsMy", true);
			// initView and every worker read mRecord, so the screen depends on the caller passing
			// RECORD.
			mRecord =this.getIntent().getParcelableExtra("RECORD");	
			mEmployeeID = mSP.getString("EMPLOYEE_ID", "");
			
			String token = mSP.getString("HR_TOKEN", "");		
			
			// The token is URL-encoded while the employee id is appended as is; the approval URL
			// leaves EmployeeID out because ApprovalCommitThread appends the record's employee id
			// instead of the signed-in user's.
			mGetFlowStepUrl = "https://hr-server.example/Check/GetApprovalProcess?Token=" + URIencode.encodeURIComponent(token) + "&EmployeeID=" + mEmployeeID;
			mRevokeRequestUrl = "https://hr-server.example/Duty/CancelSignature?Token=" + URIencode.encodeURIComponent(token) + "&EmployeeID=" + mEmployeeID;
			mApprovalCommentUrl = "https://hr-server.example/Check/Aduit?Token=" + URIencode.encodeURIComponent(token);			
			initView();									
			// Step loading starts right after the views are bound, since the handler's success
			// case fills tlStepList.
			new Thread(new GetLeaveStepThread()).start();		
			
		}
		catch(Exception ex)
		{
			// Any failure during setup is reported through showError instead of ending the
			// activity.
			showError(ex.getMessage());
		}				
	}	
	private void initView(){
		try{
			tvRegisterName = (TextView) findViewById(R.id.tv_request_name);
			tvRegisterName.setText(mRecord.mEmployeeName);	
			tvEmployeeBranch = (TextView) findViewById(R.id.tv_request_employee_dept);
			tvEmployeeBranch.setText(mRecord.mBranchName);
			tvRequestID = (TextView) findViewById(R.id.tv_request_code);			
			// The request id is set as the hint, so it appears as hint text while the field holds
			// no text.
			tvRequestID.setHint(mRecord.mRequestID);
			
			tvAttTime = (TextView) findViewById(R.id.tv_att_time);		
			tvAttTime.setText(mRecord.mAttTime);
			tvAttAddress = (TextView) findViewById(R.id.tv_att_address);
			tvAttAddress.setText(mRecord.mAttAddress);			
			
			tlStepList = (TableLayout) findViewById(R.id.tl_approval_step);
			mBtnHrReturn = (Button) findViewById(R.id.btn_hr_return);
			// Same exit as the Back key: return id_approval with SINGLE_REQUEST_CODE, then finish.
			mBtnHrReturn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {		
					Intent intent=new Intent();  
					intent.putExtra("ID_OPERATION", id_approval);  
					setResult(SINGLE_REQUEST_CODE, intent);
					finish();
				}
			});
			
			mBtnAgree = (Button) findViewById(R.id.btn_agree);
			mBtnAgree.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mApprovalOpinion = ApprovalOpinion.AGREE;
					ApprovalComment();
				}
			});
			mBtnDisagree = (Button) findViewById(R.id.btn_disagree);
			mBtnDisagree.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mApprovalOpinion = ApprovalOpinion.DISAGREE;		
					ApprovalComment();
				}
			});
			
			mBtnRevoke = (Button) findViewById(R.id.btn_revoke);
			// Revoking asks for confirmation first; only the positive button starts
			// RevokeRequestThread.
			mBtnRevoke.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {	
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.msg_prompt);
			        builder.setMessage(R.string.msg_revoke_confirm);					
					builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new Thread(new RevokeRequestThread()).start();
							dialog.cancel();
						}
					 });
					 builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 dialog.cancel();
						 	}
					 });
					 builder.show();
				}
			});
			
			// Own request: agree/disagree are hidden and revoke is enabled only while
			// mRequestStatus is 1. Someone else's: revoke is hidden and agree/disagree stay
			// visible only while the approval status is NOAPPROVE, so an already agreed request
			// shows neither.
			if(isMy){
				mBtnAgree.setVisibility(View.GONE);
				mBtnDisagree.setVisibility(View.GONE);												
				if (mRecord.mRequestStatus == 1){
					mBtnRevoke.setEnabled(true);				
				}else{
					mBtnRevoke.setEnabled(false);
				}
			}else{
				mBtnRevoke.setVisibility(View.GONE);
				if (mRecord.mApprovalStatus != ApprovalStatus.NOAPPROVE){
					mBtnAgree.setVisibility(View.GONE);
					mBtnDisagree.setVisibility(View.GONE);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
    /**
     * Back returns id_approval and then still falls through to the default handling; focus and
     * camera keys are consumed; the menu key opens the options menu.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {   	    	
        if(keyCode == KeyEvent.KEYCODE_BACK){	        	
        	Intent intent=new Intent();  
			intent.putExtra("ID_OPERATION", id_approval);  
			setResult(SINGLE_REQUEST_CODE, intent);
			finish();
        }
        else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_MENU)
        {
        	super.openOptionsMenu();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void onResume() {
        super.onResume();
    }	
    
	/**
	 * Fetches the steps for mRecord.mInstanceID; JsonParse.getApprovalStep fills the given list
	 * and its boolean picks success or server-data error, while any exception is reported as a
	 * network failure.
	 */
	private class GetLeaveStepThread implements Runnable{
		@Override
		public void run() {
			try
			{					
				showProgress(R.string.msg_data_reading);
				String url = mGetFlowStepUrl + "&InstanceID=" + mRecord.mInstanceID;
				String result = HttpSend.get(url);
				// A fresh list each run, so the handler never sees steps left from an earlier
				// load.
				mListStep = new ArrayList<ApprovalStep>();
				if (JsonParse.getApprovalStep(result,mListStep))
				{	
					myHandler.sendEmptyMessage(GET_APPROVAL_STEP_SUCCESS);
				}else{
					myHandler.sendEmptyMessage(SERVER_DATA_EXCEPTION);
				}
			}
			catch(Exception ex)
			{
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Cancels the request by its id; a response code of 0 counts as success and records REVOKE in
	 * id_approval before the handler is told.
	 */
	private class RevokeRequestThread implements Runnable{
		@Override
		public void run() {
			try
			{					
				showProgress(R.string.msg_commiting);
				String url = mRevokeRequestUrl + "&SignatureID=" + mRecord.mRequestID;
				String result = HttpSend.get(url);
				mResult = JsonParse.getRevokeApproval(result);
				if (mResult.mCode == 0)
				{	
					id_approval.mRequestID = mRecord.mRequestID;
					id_approval.mOpinion = ApprovalOpinion.REVOKE;
					myHandler.sendEmptyMessage(REVOKE_REQUEST_SUCCESS);
				}else{
					myHandler.sendEmptyMessage(REVOKE_REQUEST_FAIL);
				}
			}
			catch(Exception ex)
			{
				myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
				ex.printStackTrace();
			}
		}
	}		
	
	/**
	 * Turns worker outcomes into UI changes; each case hides the progress indicator, and
	 * exceptions here are only printed.
	 */
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SERVER_DATA_EXCEPTION:
					showToast(R.string.msg_server_data_exception);
					hideProgress();
					break;	

				case GET_APPROVAL_STEP_SUCCESS:
					updateApprovalStepControl(mListStep, mRecord,tlStepList);				
					hideProgress();
					break;	
				
				case REVOKE_REQUEST_SUCCESS:	
					hideProgress();
					showToast(R.string.msg_revoke_success);
					// The revoke button is disabled after success and after failure alike, so only
					// one attempt is possible per visit.
					mBtnRevoke.setEnabled(false);
					break;	
					
				case REVOKE_REQUEST_FAIL:	
					hideProgress();
					showToast(getResources().getString(R.string.msg_revoke_fail) + ":(" + mResult.mCode + ")" + mResult.mDesc);
					mBtnRevoke.setEnabled(false);
					break;
					
				case APPROVAL_COMMIT_SUCCESS:	
					hideProgress();
					showToast(R.string.msg_commit_success);						
					// Agree and disagree are disabled only on success; after a failed commit they
					// stay enabled for another try.
					mBtnAgree.setEnabled(false);
					mBtnDisagree.setEnabled(false);
					break;
					
				case APPROVAL_COMMIT_FAIL:	
					hideProgress();
					showToast(getResources().getString(R.string.msg_commit_fail) + ":(" + mResult.mCode + ")" + mResult.mDesc);						
					break;	
					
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
	
	/**
	 * Created while the activity is constructed, so the handler is bound to the main thread's
	 * looper and handleMessage runs there.
	 */
	private Handler myHandler = new MyHandler();
	
	/**
	 * Rebuilds the step table: one row per step numbered from 1, then an extra pending row when
	 * the request status is 1 or 3. With two steps and status 1 the rows read "1.", "2." and a
	 * "3." row marked unapproved with the next node's name.
	 */
	private void updateApprovalStepControl(List<ApprovalStep> list,SupperRecord record,ViewGroup mainView){
		try
		{
			mainView.removeAllViews();
			
			LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 			
			int intSize = list.size();					
	        
			for(int i = 0; i < intSize; i++)
	        {     
				ApprovalStep step = list.get(i);
	        	View itemView;
				itemView = layoutInflater.inflate(R.layout.approval_step_row, null);
				TextView tvIndex = (TextView) itemView.findViewById(R.id.tv_approval_index);
				tvIndex.setText(String.valueOf(i + 1) + ".");
				
				TextView tvStatus = (TextView) itemView.findViewById(R.id.tv_approval_status);
				// An opinion outside these four leaves the status text from the row layout.
				if (step.mApprovalOpinion == ApprovalOpinion.APPROVALING){
					tvStatus.setText(R.string.msg_status_approving);		
				}else if (step.mApprovalOpinion == ApprovalOpinion.AGREE){
					tvStatus.setText(R.string.msg_agree);
				}
				else if (step.mApprovalOpinion == ApprovalOpinion.DISAGREE){
					tvStatus.setText(R.string.msg_disagree);
				}
				else if (step.mApprovalOpinion == ApprovalOpinion.ROLLBACK){
					tvStatus.setText(R.string.msg_rollback);
				}
				
				TextView tvIsFinish = (TextView) itemView.findViewById(R.id.tv_is_finish);
				// The finished marker can appear only on the last row, and only when the request
				// status is 2.
				if (i == intSize-1)
				{
					if (record.mRequestStatus == 2){
						tvIsFinish.setVisibility(View.VISIBLE);
					}else{
						tvIsFinish.setVisibility(View.GONE);
					}
				}else{
					tvIsFinish.setVisibility(View.GONE);
				}
																	
				TextView tvName = (TextView) itemView.findViewById(R.id.tv_approval_name);
				tvName.setText(step.mApprovalPersonName);				
				// The post label is filled only for a non-empty post and is wrapped in brackets
				// with the approval suffix.
				if (step.mApprovalPersonPost != null && !step.mApprovalPersonPost.isEmpty())
				{
					TextView tvPost = (TextView) itemView.findViewById(R.id.tv_approval_post);
					tvPost.setText("["+ step.mApprovalPersonPost + getResources().getString(R.string.msg_approval) + "]");
				}													
				
				TextView tvTime = (TextView) itemView.findViewById(R.id.tv_approval_time);
				tvTime.setText(step.mApprovalTime);
				TextView tvComment = (TextView) itemView.findViewById(R.id.tv_approval_detail);
				tvComment.setText(step.mApprovalOpinionDetail);
				
				mainView.addView(itemView);					
	        }
			
			if (record.mRequestStatus == 1 || record.mRequestStatus == 3){		
				View vItem = layoutInflater.inflate(R.layout.approval_step_row_addition, null);
				TextView tvIndex = (TextView) vItem.findViewById(R.id.tv_approval_index);	
				tvIndex.setText(String.valueOf(intSize + 1) + ".");
				TextView tvStatus = (TextView) vItem.findViewById(R.id.tv_approval_status);
				tvStatus.setText(getResources().getString(R.string.msg_unapproved));
				if (!record.mNextNodeName.isEmpty()){
					TextView tvNextPost = (TextView) vItem.findViewById(R.id.tv_approval_post);
					tvNextPost.setText(record.mNextNodeName + getResources().getString(R.string.msg_approval));				
				}
				mainView.addView(vItem);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();	
		}
	}
	
	/**
	 * Sends the chosen opinion and the URL-encoded comment for the record's employee, signature,
	 * instance and node ids; code 0 records the opinion in id_approval before reporting success.
	 */
	private class ApprovalCommitThread implements Runnable{

		@Override
		public void run() {
			try {
				showProgress(R.string.msg_commiting);
				String url = mApprovalCommentUrl + "&EmployeeID=" + mRecord.mEmployeeID +
						"&signatureID=" + mRecord.mRequestID + "&InstanceID=" + mRecord.mInstanceID+
						"&InstanceNodeID=" + mRecord.mInstanceNodeID;
				url += "&ConditionCode=" + mApprovalOpinion + "&Content=" + URIencode.encodeURIComponent(mCommitDesc);	
				
				String result = HttpSend.get(url);				
				
				mResult = JsonParse.getCommitApproval(result);
				if (mResult.mCode == 0){	
					id_approval.mRequestID = mRecord.mRequestID;
					id_approval.mOpinion = mApprovalOpinion;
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
	 * Opens the comment dialog; Cancel only dismisses it, while Commit captures the text, starts
	 * ApprovalCommitThread and dismisses.
	 */
	private void ApprovalComment(){
		final Dialog dialog = new Dialog(this, R.style.dialog);
    	LayoutInflater inflater = getLayoutInflater();
    	View layout = inflater.inflate(R.layout.approval_comment, null);
    	Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
    	Button btnCommit = (Button) layout.findViewById(R.id.btn_request_commit); 
    	final EditText edComment = (EditText) layout.findViewById(R.id.et_approval_comment);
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
    	
        dialog.setContentView(layout);
        dialog.show();
        
        // 设置宽度
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置宽度
        dialog.getWindow().setAttributes(lp);
	}
	
}
