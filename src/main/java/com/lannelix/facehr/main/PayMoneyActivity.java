/*
 * Lets a user raise an account's person capacity and expiry date, then pay for it through WeChat
 * Pay or Alipay. onCreate reads tokens from the shared preferences and starts worker threads that
 * fetch the company name and the current app config, and the config seeds the capacity and expiry
 * fields. The user picks a date on a wheel dialog, asks the server for a price, then confirms,
 * which requests a payment order and hands it to the chosen SDK. Each worker thread stores its
 * parsed result in a field and posts a message code to MyHandler, which applies it to the views on
 * the main thread. An Alipay success also records an order on the server.
 */
package com.lannelix.facehr.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.AliPayResponse;
import com.lannelix.facehr.model.AppConfig;
import com.lannelix.facehr.model.Division;
import com.lannelix.facehr.model.JsonResult;
import com.lannelix.facehr.model.PayResult;
import com.lannelix.facehr.model.PriceCalc;
import com.lannelix.facehr.model.WxPayResponse;
import com.lannelix.facehr.timewheel.StrericWheelAdapter;
import com.lannelix.facehr.timewheel.WheelView;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.URIencode;

import java.text.SimpleDateFormat;
import java.util.Map;

public class PayMoneyActivity extends BaseActivity {
	
	/**
	 * Message codes that worker threads post to MyHandler. Each success code is sent only after
	 * the matching result field has been written. NETWORK_EXCEPTION covers an exception in any
	 * request thread except OrderCreateThread, which only hides the progress.
	 */
	private static final int GET_COMPANY_SUCCESS    = 1;  
	private static final int NETWORK_EXCEPTION      = 2;
	private static final int APPCONFIG_GET_SUCCESS  = 3; 
	private static final int PRICE_CALC_SUCCESS     = 4;
	private static final int WX_PAY_REQUEST         = 5;
	private static final int ALI_PAY_SUCCESS        = 6;
	private static final int ALI_PAY_FAIL           = 7;
	private static final int ORDER_CREATE_SUCCESS   = 8;

    private Button            btnReturn;
    private EditText          etMaxPersonCount;

    private String            mAppToken;
	private String            mAppID;

    private String            mGetCompanyNameUrl;
    private String            mCompanyName;
    
    /**
     * Result header of the last GetAppConfig parse. APPCONFIG_GET_SUCCESS checks its code to
     * decide whether the mConfigObj values are shown.
     */
    private JsonResult        mResult;
    
    private String            mGetAppConfigUrl;
    /**
     * Passed to JsonParse.getAppConfig and read afterwards. Its PersonCapacity and ExpireTime are
     * the lower limits checked before a price request.
     */
    private AppConfig         mConfigObj = new AppConfig();
    
    private TextView          tvCompanyName;
    private TextView          tv_expire_time_disp;
    private TextView          tv_max_person_disp;
    private EditText          et_max_person_count;
    private TextView          tv_expire_time;
    private TextView          tv_pay_money;
    private PriceCalc         mPriceCalc;
    private String            mPriceCalcUrl;
    /**
     * Price from the last successful PriceCalc. Zero means there is no valid price yet, and the
     * confirm button refuses to pay while it is zero. It is reset to zero when the server reports
     * an error.
     */
    private double            mPrice = 0;
    
    private Context           mContext;
    /**
     * The radio group listener keeps mPaySelected and mPayID in step: 0 goes with "wxpay", 1 with
     * "alipay".
     */
    private int               mPaySelected = 0; // 0 - WeiXin; 1 - Zhi Fu Bao
    private WxPayResponse     mWxPayResponse;
    private AliPayResponse    mAliPayResponse;
    private String            mPayRequestUrl;
    private String            WXAppID = "YOUR_WX_APP_ID";
    private String            mPayID = "wxpay";
    
    private IWXAPI            wxApi;
    
    /**
     * Guards against paying twice. mWxPaySuccess is reloaded from the PAY_SUCCESS preference on
     * each confirm click, while mAliPaySuccess is set only in memory once Alipay reports success.
     */
    private boolean           mWxPaySuccess = false;
    private boolean           mAliPaySuccess = false;
    
    /**
     * Parses expiry dates for the comparison made before a price request. onHrDateSelect assumes
     * the same yyyy-MM-dd shape when it cuts year, month and day at fixed offsets.
     */
    SimpleDateFormat    DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Date currently offered by the picker, in yyyy-MM-dd form. It is seeded from the config
     * expiry on the first click and replaced by each confirmed pick.
     */
    private String      mYearMonthDaySelect;
    private String      mCreatePayRecord;
    
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * tied to the main thread's looper and handleMessage may touch views.
     */
    private Handler myHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.renewal_view);
            
            mContext = this;
            // initView must run before the preference reads, because the else branch below writes
            // straight into tvCompanyName.
            initView();
            
            // PAY_SUCCESS is cleared each time the screen opens, so a flag left from an earlier
            // visit does not block a new payment.
            SharedPreferences.Editor sharedata = mSP.edit();
            sharedata.putBoolean("PAY_SUCCESS", false);
            sharedata.commit();
            
    		// HR_TOKEN authorises the company lookup, while FACE_TOKEN and APPID go into every
    		// payment-server URL.
    		String token = mSP.getString("HR_TOKEN", "");
    		
            mAppID = mSP.getString("APPID", "");
    		mAppToken = mSP.getString("FACE_TOKEN", "");
    		
    		mCompanyName  = mSP.getString("COMPANY_NAME", "");
    		// The company name is fetched only when none is stored. GetMyCompanyThread fills
    		// mCompanyName, and GET_COMPANY_SUCCESS displays it.
    		if(mCompanyName.isEmpty()) {
        		/*
        		 * 获取当前帐号所属部门
        		 */
    			mGetCompanyNameUrl = "http://www.attendance.example/Branch/" + "GetMyCompany" +
 			              "?Token=" + URIencode.encodeURIComponent(token);
    			new Thread(new GetMyCompanyThread()).start();    			
    		} else {
    			tvCompanyName.setText(mCompanyName);
    		}
            
    		mGetAppConfigUrl = "http://www.payserver.example/App/" + "GetAppConfig" +
              "?Token=" + URIencode.encodeURIComponent(mAppToken) + "&AppID=" + mAppID;
  			// The config is fetched on every open, because its capacity and expiry feed both the
  			// displays and the checks behind the price button.
  			new Thread(new GetAppConfigThread()).start();     			
            
            // The API object is registered here, and MyHandler later uses it to send the WeChat
            // payment request.
            wxApi = WXAPIFactory.createWXAPI(this, WXAppID);
            wxApi.registerApp(WXAppID);
    }
    
    private void initView() {
	    etMaxPersonCount = (EditText)findViewById(R.id.et_max_person_count);
	    etMaxPersonCount.clearFocus();
	    
		tvCompanyName = (TextView)findViewById(R.id.tv_company_name);
		tv_expire_time_disp = (TextView)findViewById(R.id.tv_expire_time_disp);
		tv_max_person_disp = (TextView)findViewById(R.id.tv_max_person_disp);
		et_max_person_count = (EditText)findViewById(R.id.et_max_person_count);
        tv_expire_time = (TextView)findViewById(R.id.tv_expire_time);
        tv_expire_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// On the first click no date has been picked yet, so the picker opens at the
            	// configured expiry.
            	if(mYearMonthDaySelect == null || mYearMonthDaySelect.isEmpty()) {
            		mYearMonthDaySelect = mConfigObj.ExpireTime;
            	}
            	onHrDateSelect();
            }

        });
        
        tv_pay_money = (TextView)findViewById(R.id.tv_pay_money);
        
        Button btn_order = (Button)findViewById(R.id.btn_order);
        btn_order.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                  Intent intent = new Intent(PayMoneyActivity.this, OrderRecordActivity.class);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  startActivity(intent);
              }
          });
		
	    btnReturn = (Button) findViewById(R.id.btn_return);
	    btnReturn.setOnClickListener(new View.OnClickListener() {
 	      public void onClick(View v) {
	    	  PayMoneyActivity.this.finish();
	 	  }
	    });
	    
        Button btn_pay_calc = (Button)findViewById(R.id.btn_pay_calc);
        btn_pay_calc.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
            	try{
            		// Rejects a capacity below the current one: with PersonCapacity 50, entering
            		// 40 shows a toast, while 50 or more goes on. A non-numeric entry throws, and
            		// the catch below ends the click with no request.
            		if(Integer.valueOf(et_max_person_count.getText().toString())<mConfigObj.PersonCapacity){
						  showToast(R.string.msg_max_person_not_ok);
						  return;
            		}
					// The new expiry may not be earlier than the configured one. A date one day
					// before it is rejected, and the same date passes.
					if(DATE_FORMAT.parse(tv_expire_time.getText().toString()).getTime()<DATE_FORMAT.parse(mConfigObj.ExpireTime).getTime())
					{
                          showToast(R.string.msg_expire_time_not_ok);
						  return;
					}            		
		            mPriceCalcUrl = "http://www.payserver.example/App/" + "PriceCalc" +
		                  "?Token=" + URIencode.encodeURIComponent(mAppToken) + "&AppID=" + mAppID;
	                // The capacity goes into the URL as typed, while the date is URI-encoded. Both
	                // fields are read again when the payment result is stored or recorded, so
	                // editing them after pricing changes what is saved.
	                mPriceCalcUrl += "&PersonCapacity=" + et_max_person_count.getText() +
	                		         "&ExpireTime=" + URIencode.encodeURIComponent(tv_expire_time.getText().toString());
	      			new Thread(new PriceCalcThread()).start();
            	}catch (Exception e) {
					
				}
              }
          });        
        
        Button btn_pay_confirm = (Button)findViewById(R.id.btn_pay_confirm);
        btn_pay_confirm.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
            	  // Reloaded from preferences on each click, so a PAY_SUCCESS value written while
            	  // this screen is open takes effect without recreating it.
            	  mWxPaySuccess = mSP.getBoolean("PAY_SUCCESS", false);
            	  if(mWxPaySuccess == true || mAliPaySuccess == true) {
            		  showToast(R.string.msg_please_do_not_repeat_pay);
            	  } else if(mPrice == 0) {
            		  showToast(R.string.msg_re_calc);
            	  } else {
            		  // WeChat gets the amount multiplied by 100, and Alipay gets it unchanged. A
            		  // price of 12.5 sends total=1250.0 for WeChat and total=12.5 for Alipay,
            		  // both formatted by String.valueOf(double).
            		  double total;
                	  if(mPaySelected == 0) {
                          total = mPrice * 100;
                	  } else {
                		  total = mPrice;
                	  }
            		  mPayRequestUrl = "http://www.payserver.example/Payment/" + "PayRequest" +
   		                  "?Token=" + URIencode.encodeURIComponent(mAppToken) + "&AppID=" + mAppID;
                	  // payid names the channel on the server. The same mPayID value decides, in
                	  // PayRequestThread, which response parser runs.
                	  mPayRequestUrl += "&payid=" + mPayID +"&" + "total=" + String.valueOf(total);
  			          new Thread(new PayRequestThread()).start();                	  
            	  }
              }
          });
        
        RadioGroup group = (RadioGroup)this.findViewById(R.id.radioGroup);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
              @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
              // A checked id matching neither button leaves the previous selection.
              if(checkedId == R.id.rbtn_weixin) {
            	  mPaySelected = 0; 
            	  mPayID = "wxpay";
              } else if(checkedId == R.id.rbtn_zhifubao) {
            	  mPaySelected = 1;
            	  mPayID = "alipay";
              }
          }
        });
        
        RadioButton rbtnWeixin = (RadioButton)findViewById(R.id.rbtn_weixin);
        RadioButton rbtnZhifubao = (RadioButton)findViewById(R.id.rbtn_zhifubao);
        // mPaySelected still holds its initial 0 here, so WeChat starts checked. Checking a button
        // in the group also fires the listener above, which keeps mPayID in step.
        if(mPaySelected == 0) {
       	    rbtnWeixin.setChecked(true);
       	    rbtnZhifubao.setChecked(false);
        } else {
       	    rbtnWeixin.setChecked(false);
       	    rbtnZhifubao.setChecked(true);
        }
        
        // Hides the soft keyboard that the capacity field might raise when the screen opens.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etMaxPersonCount.getWindowToken(), 0);
    }	
	
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    /**
     * Opens a three-wheel year/month/day dialog seeded from mYearMonthDaySelect. The confirmed
     * date is written back to that field and to tv_expire_time. Returns without a dialog when no
     * date is known.
     */
    private void onHrDateSelect() {
        final String[] years;
        final String[] months;
        final String[] days;
        final WheelView mYear;
        final WheelView mMonth;
        final WheelView mDay;
        if(mYearMonthDaySelect == null) {
        	return;
        }
   	
	    // Years run from 2015 to 2054, and a year's wheel index is the year minus 2015, so the
	    // seeded year must fall in that span for its index to point into the list.
	    years = new String[40];
	    for (int i = 0; i < 40; i++) {
	        years[i] = String.valueOf(2015 + i);
	    }
	    months = new String[12];
	    for (int i = 0; i < 12; i++) {
	        months[i] = String.valueOf((i + 1));
	    }
	    // The fixed offsets assume yyyy-MM-dd: characters 0 to 3 are the year, 5 to 6 the month,
	    // and 8 onward the day. A day slot of "07" parses to 7 and selects index 6.
	    int year = Integer.parseInt(mYearMonthDaySelect.substring(0, 4));
	    int month = Integer.parseInt(mYearMonthDaySelect.substring(5, 7));
	    // The day wheel is sized only for the seeded year and month. It is not rebuilt when the
	    // month or year wheel moves.
	    int length = CommonData.getDaysByYearMonth(year, month);
	    days = new String[length];
	    for (int i = 0; i < length; i++) {
	        days[i] = String.valueOf((i + 1));
	    }   
	    View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
	    		R.layout.picker_day, null);
	    int day = Integer.parseInt(mYearMonthDaySelect.substring(8));
	    
	    mYear = (WheelView) view.findViewById(R.id.yearwheel);
	    mMonth = (WheelView) view.findViewById(R.id.monthwheel);
	    mDay = (WheelView) view.findViewById(R.id.daywheel);
	    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    dialog.setView(view);
	    mYear.setAdapter(new StrericWheelAdapter(years));
	    mYear.setCurrentItem((year - 2015));
	    mYear.setCyclic(true);
	    mYear.setInterpolator(new AnticipateOvershootInterpolator());
	    mMonth.setAdapter(new StrericWheelAdapter(months));
	    mMonth.setCurrentItem(month - 1);
	    mMonth.setCyclic(true);
	    mMonth.setInterpolator(new AnticipateOvershootInterpolator());
	    mDay.setAdapter(new StrericWheelAdapter(days));
	    mDay.setCurrentItem(day - 1);
	    mDay.setCyclic(true);
	    mDay.setInterpolator(new AnticipateOvershootInterpolator());
	    dialog.setTitle(R.string.msg_time_select);
	    dialog.setPositiveButton(R.string.msg_ok,
	            new android.content.DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	// The wheels hold unpadded numbers, so month 3 and day 7 become "03" and
	                	// "07". The padded result parses with DATE_FORMAT and matches the fixed
	                	// offsets the next time the dialog opens.
	                	String MM = mMonth.getCurrentItemValue();
	                	if(MM.length() == 1) {
	                		MM = "0" + MM;
	                	}
	                	String dd = mDay.getCurrentItemValue();
	                	if(dd.length() == 1) {
	                		dd = "0" + dd;
	                	}
	                    StringBuffer sb = new StringBuffer();     
	                    sb.append(mYear.getCurrentItemValue())
	                            .append("-")
	                            .append(MM)
	                            .append("-")
	                            .append(dd);
	                    mYearMonthDaySelect = sb.toString();
	                	tv_expire_time.setText(mYearMonthDaySelect);
	                    dialog.cancel();
	                }
	            });
	    dialog.setNegativeButton(R.string.msg_cancel,
	            new android.content.DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.cancel();
	                }
	            });
	    dialog.show();
    }
    
    /**
     * Back finishes the activity and still passes the key on to the superclass. Focus and camera
     * keys are consumed by returning true. Menu opens the options menu before the default handling
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            //显示菜单 
            super.openOptionsMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up the company of the HR token's account. If parsing fails, mCompanyName keeps its
     * stored empty value, and GET_COMPANY_SUCCESS still shows it.
     */
    private class GetMyCompanyThread implements Runnable {
      public void run() {
        try {
        	showProgress(R.string.msg_data_reading);
            String result = HttpSend.get(mGetCompanyNameUrl);
 	        Division obj = new Division();
 	        if(JsonParse.getDivision(result, obj) == true) {
 	        	mCompanyName = obj.Name;
 	        }
        	myHandler.sendEmptyMessage(GET_COMPANY_SUCCESS);
        } catch (Exception e) {
          e.printStackTrace();
          myHandler.sendEmptyMessage(NETWORK_EXCEPTION);
        }
      }
    }
    
    /**
     * mResult and mConfigObj are written on this worker thread and read by MyHandler once the
     * message arrives.
     */
    private class GetAppConfigThread implements Runnable {
        public void run() {
          try {
        	showProgress(R.string.msg_data_reading);
            String result = HttpSend.get(mGetAppConfigUrl);
  	        mResult = JsonParse.getAppConfig(result, mConfigObj);
          	myHandler.sendEmptyMessage(APPCONFIG_GET_SUCCESS);
          } catch (Exception e) {
            e.printStackTrace();
            myHandler.sendEmptyMessage(NETWORK_EXCEPTION);
          }
        }
     }
    
    /**
     * Parses the price reply into mPriceCalc. MyHandler copies its Price into mPrice only when the
     * result code is 0.
     */
    private class PriceCalcThread implements Runnable {
        public void run() {
          try {
        	showProgress(R.string.msg_please_wait);
            String result = HttpSend.get(mPriceCalcUrl);
            mPriceCalc = JsonParse.getPrice(result);
          	myHandler.sendEmptyMessage(PRICE_CALC_SUCCESS);
          } catch (Exception e) {
            e.printStackTrace();
            myHandler.sendEmptyMessage(NETWORK_EXCEPTION);
          }
        }
     } 
    
    /**
     * Requests a payment order for the selected channel. For Alipay, the order string is passed to
     * PayTask.payV2, which blocks until the Alipay flow ends, and this call is made on the worker
     * thread. For WeChat, the parsed response goes to MyHandler, which issues the request.
     */
    private class PayRequestThread implements Runnable {
        public void run() {
          try {
            showProgress(R.string.msg_please_wait);
            
            String result = HttpSend.get(mPayRequestUrl);
            
            // Any channel other than the WeChat id takes the Alipay branch.
            if(mPayID != "wxpay") {
                mAliPayResponse = JsonParse.getAliPayResponse(result);
                if(mAliPayResponse.JResult.mCode == 0) {
	                String orderInfo = mAliPayResponse.orderInfo;
	                PayTask alipay = new PayTask(PayMoneyActivity.this);
	                Map<String, String> returnResult = alipay.payV2(orderInfo, true);
	                
	                PayResult payResult = new PayResult(returnResult);
	                /**
	                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
	                 */
	                String status = payResult.getResultStatus();
	                // 判断resultStatus 为9000则代表支付成功
	                if (TextUtils.equals(status, "9000")) {
	                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
	                    myHandler.sendEmptyMessage(ALI_PAY_SUCCESS);
	                } else {
	                    // Any other status only hides the progress here, with no message or toast,
	                    // and mAliPaySuccess stays false, so the user can confirm again.
	                    hideProgress();
	                }
                } else {
                	// A nonzero code means the server issued no order string. ALI_PAY_FAIL shows
                	// the code and the description.
                	myHandler.sendEmptyMessage(ALI_PAY_FAIL);
                }
            } else {
            	mWxPayResponse = JsonParse.getWxPayResponse(result);
            	myHandler.sendEmptyMessage(WX_PAY_REQUEST);
            }
          } catch (Exception e) {
            e.printStackTrace();
            myHandler.sendEmptyMessage(NETWORK_EXCEPTION);
          }
        }
     }
    
    /**
     * Records a completed Alipay payment on the server. Only a code of "0" posts
     * ORDER_CREATE_SUCCESS, and the progress is hidden on every path, including exceptions.
     */
    private class OrderCreateThread implements Runnable {
        public void run() {
          try {
        	showProgress(R.string.msg_please_wait);
            String result = HttpSend.get(mCreatePayRecord);
            if(JsonParse.getCode(result).equals("0")) {
            	myHandler.sendEmptyMessage(ORDER_CREATE_SUCCESS);
            }
            hideProgress();
          } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
          }
        }
     }
    
	/**
	 * Runs on the main thread and applies each worker result to the views. An exception in any
	 * case is printed and swallowed, so one bad reply does not stop later messages.
	 */
	private class MyHandler extends Handler {
        @SuppressWarnings("deprecation")
		@Override
        public void handleMessage(Message msg) {
    		try
    	    {
                switch (msg.what) {
              case GET_COMPANY_SUCCESS:
                hideProgress();
                tvCompanyName.setText(mCompanyName);
                break;
              case NETWORK_EXCEPTION:
            	showToast(R.string.msg_can_not_access_server);
                hideProgress();
                break;
              case APPCONFIG_GET_SUCCESS:
            	hideProgress();
                // A nonzero code leaves the views untouched and shows "code:description".
                if(mResult.mCode == 0) {
                	tv_expire_time_disp.setText(getResources().getString(R.string.time_term)+mConfigObj.ExpireTime);
                	tv_max_person_disp.setText(getResources().getString(R.string.msg_max_person_title)+
                			      mConfigObj.PersonCapacity+
                			      getResources().getString(R.string.msg_people)
                			      +", "+
                			      getResources().getString(R.string.msg_current_person_title)+
                			      mConfigObj.PersonCount+
                			      getResources().getString(R.string.msg_people));
                	// The editable capacity and date start at the current values, which are also
                	// the minimums enforced by the price button.
                	et_max_person_count.setText(String.valueOf(mConfigObj.PersonCapacity));
                	tv_expire_time.setText(mConfigObj.ExpireTime);
                } else {
                	showToast(String.valueOf(mResult.mCode)+":"+mResult.mDesc);
                  }
                break;
              case PRICE_CALC_SUCCESS:
                hideProgress();
                // On an error the price is reset to zero, so the confirm button asks for a new
                // calculation instead of paying an old amount.
                if(mPriceCalc.JResult.mCode == 0) {
                	tv_pay_money.setText(String.valueOf(mPriceCalc.Price));
                	mPrice = mPriceCalc.Price;
                } else {
                	showToast(String.valueOf(mPriceCalc.JResult.mCode)+":"+mPriceCalc.JResult.mDesc);
                	tv_pay_money.setText("0");
                	mPrice = 0;
                }
                break;
              case WX_PAY_REQUEST:
                hideProgress();
                if(mWxPayResponse.JResult.mCode == 0){ 
                    // The chosen capacity, expiry and price are saved to preferences before
                    // sendReq hands control to the WeChat client. A nonzero code skips all of this
                    // without a toast.
                    SharedPreferences.Editor sharedata = mSP.edit();
                    sharedata.putString("PERSON_COUNT", et_max_person_count.getText().toString());
                    sharedata.putString("EXPIRE_TIME", tv_expire_time.getText().toString());
                    sharedata.putString("PAY_MONEY", String.valueOf(mPrice));
                    sharedata.commit();
                	  
                    // Every field except extData is copied from the server's prepay reply.
                    PayReq req = new PayReq();
                    req.appId = mWxPayResponse.appid;
                    req.partnerId = mWxPayResponse.partnerid;
                    req.prepayId = mWxPayResponse.prepayid;
                    req.nonceStr = mWxPayResponse.noncestr;
                    req.timeStamp = mWxPayResponse.timestamp;
                    req.packageValue = mWxPayResponse._package;
                    req.sign = mWxPayResponse.sign;
                    req.extData = "app data";
            		wxApi.sendReq(req);
                }
                break;
              case ALI_PAY_SUCCESS:
                hideProgress();
                // 支付成功
                showToast(R.string.msg_pay_success);
                // Marks the payment done for this activity instance, which blocks a second
                // confirm. The order record below reuses the current field values and mPrice.
                mAliPaySuccess = true;

                mCreatePayRecord = "http://www.payserver.example/" + "Order/Create" +
                             "?Token=" + URIencode.encodeURIComponent(mAppToken) + "&AppID=" + mAppID;
                mCreatePayRecord += "&PersonCapacity=" + et_max_person_count.getText().toString() +
                       "&ExpireTime=" + URIencode.encodeURIComponent(tv_expire_time.getText().toString());
                // PayStatus=1 and PayType=alipay are fixed here, because only the Alipay success
                // path reaches this case.
                mCreatePayRecord += "&PayStatus=1&PayType=alipay&payTotalFee="+URIencode.encodeURIComponent(String.valueOf(mPrice));
                new Thread(new OrderCreateThread()).start();
                break;
              case ALI_PAY_FAIL:
                hideProgress();
                // 支付失败
                String result = String.valueOf(mAliPayResponse.JResult.mCode)+":"+mAliPayResponse.JResult.mDesc;
                showToast(result);
                break;
              // Shows the purchased capacity and expiry as the new current values. The current
              // person count still comes from the earlier config fetch.
              case ORDER_CREATE_SUCCESS: {
					tv_expire_time_disp.setText(getResources().getString(R.string.time_term) + tv_expire_time.getText().toString());
					tv_max_person_disp.setText(getResources().getString(R.string.msg_max_person_title)
								+ et_max_person_count.getText().toString()
								+ getResources().getString(R.string.msg_people) + ", "
								+ getResources().getString(R.string.msg_current_person_title)
								+ mConfigObj.PersonCount + getResources().getString(R.string.msg_people));
				}
                break;
                }
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
     }
    }
 
    private class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	try {
	            if (intent.getAction() == "WXPAY") {
	                intent.getIntExtra("Param", -1);
	            }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }	
 }
