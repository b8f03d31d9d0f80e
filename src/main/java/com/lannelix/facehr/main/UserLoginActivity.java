/*
 * Runs the login screen for the HR attendance app and, on success, stores the account's tokens and
 * employee profile in the shared preferences mSP before opening MainActivity. If a previous login
 * left LOGIN_STATUS on and auto-login is enabled, onCreate goes straight to MainActivity without
 * showing the form. Otherwise the login button validates the three fields and starts
 * StartLoginThread on a new thread. That thread makes two HTTP GET calls in order: the login call,
 * then an employee lookup that needs the token and employee ID from the first. The thread reports
 * its outcome through MyHandler messages or showToast, and onActivityResult refills the form after
 * the registration screen returns.
 */
package com.lannelix.facehr.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lannelix.facehr.R;
import com.lannelix.facehr.base.BaseActivity;
import com.lannelix.facehr.face.JsonParse;
import com.lannelix.facehr.model.HrEmployee;
import com.lannelix.facehr.model.LoginInfo;
import com.lannelix.facehr.util.CommonData;
import com.lannelix.facehr.util.FileUtil;
import com.lannelix.facehr.util.HttpSend;
import com.lannelix.facehr.util.MD5Encoder;
import com.lannelix.facehr.util.URIencode;

import java.io.InputStream;
import java.net.URL;

/****************************************************************************
 * 用户登录界面
 ***************************************************************************/
public class UserLoginActivity extends BaseActivity {

    private EditText etCompanyCode; // 企业号
    private EditText etUserName; // 用户名
    private EditText etUserPassword; // 密码
    private CheckBox cbAutoLogin; // 是否自动登录
    private Button btnUserLogin; // 登录按钮
    private TextView tvRegist; // 注册
    private String mCompanyCode; // 用户输入的企业号
    private String mUserName; // 用户输入的用户名
    private String mUserPassword; // 用户输入的密码
    private String mHRLoginURL;// HR系统登录URL
    private String mGetEmployeeInfoURL;// HR系统获取用户信息URL
    private boolean mAutoLogin; // 是否自动登录
    /**
     * The activity itself, kept so the login thread can hand a Context to FileUtil.SaveImage.
     */
    private Context mContext;
    /**
     * Built during construction on the main thread, so it is bound to the main looper and
     * handleMessage runs there even when StartLoginThread posts to it.
     */
    private Handler myHandler = new MyHandler();// 处理login的回调函数

    /**
     * Message codes sent by StartLoginThread and turned into toasts by MyHandler.
     */
    private static final int MSG_NETWORK_EXCEPTION = 1;
    private static final int USER_PASSWORD_ERROR = 2;
    private static final int LOGIN_SUCCESS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载登录界面
        setContentView(R.layout.user_login);

        // 初始化数据
        mCompanyCode = mSP.getString("COMPANY_CODE", "");
        mUserName = mSP.getString("USER_NAME", "");
        mContext = this;
        mHRLoginURL = "https://hr-service.example/Home/XCLogin";
        mGetEmployeeInfoURL = "https://hr-service.example/Branch/GetEmployee";
        // Defaults to true, but on its own it does not skip the form; the LOGIN_STATUS check below
        // must also pass.
        mAutoLogin = mSP.getBoolean("AUTO_LOGIN", true);

        initView(); // 初始化界面控件

        // LOGIN_STATUS is stored as the enum ordinal and defaults to OFF when absent, so only a
        // key set to ON, as StartLoginThread writes after a full login, together with auto-login
        // opens the main page.
        if (mSP.getInt("LOGIN_STATUS",
                CommonData.LOGIN_STATUS.OFF.ordinal()) == CommonData.LOGIN_STATUS.ON.ordinal()
                && mAutoLogin) { // 已登录进入主页面
            Intent mIntent = new Intent(UserLoginActivity.this,
                    MainActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
            // Finishing removes the login screen from the back stack, so Back from MainActivity
            // does not return here.
            this.finish();
        } else {
            // 获取焦点到对应输入框
            if (mCompanyCode.isEmpty()) {
                etCompanyCode.requestFocus();
            } else {
                if (mUserName.isEmpty()) {
                    etUserName.requestFocus();
                } else {
                    etUserPassword.requestFocus();
                }
            }

            etCompanyCode.setText(mCompanyCode);
            etUserName.setText(mUserName);

        }

    }

    /**
     * 初始化界面
     */
    private void initView() {
        etCompanyCode = (EditText) findViewById(R.id.et_company_code);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etUserPassword = (EditText) findViewById(R.id.et_user_password);
        cbAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
        tvRegist = (TextView) findViewById(R.id.tvRegist);
        tvRegist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UserLoginActivity.this,CompanyRegistActivity.class);
                // Request code 0; the result arrives in onActivityResult, which does not check the
                // request or result code.
                startActivityForResult(intent, 0);
            }
        });

        btnUserLogin = (Button) findViewById(R.id.btn_user_login);
        btnUserLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mCompanyCode = etCompanyCode.getText().toString();
                // Spaces are removed everywhere, not just at the ends, so "AB C" becomes "ABC",
                // and the cleaned value is written back to the field.
                mCompanyCode = mCompanyCode.replaceAll(" ", "");
                etCompanyCode.setText(mCompanyCode);

                mUserName = etUserName.getText().toString();
                mUserName = mUserName.replaceAll(" ", "");
                etUserName.setText(mUserName);

                // The password is taken as typed, spaces included.
                mUserPassword = etUserPassword.getText().toString();
                // Read now but saved to preferences only after a fully successful login.
                mAutoLogin = cbAutoLogin.isChecked();

                // Fields are checked in order and only the first empty one is reported; the
                // network work starts only when all three are filled.
                if (mCompanyCode.isEmpty()) { // 企业号为空
                    showToast(R.string.msg_company_code_is_null);
                } else if (mUserName.isEmpty()) { // 用户名为空
                    showToast(R.string.msg_user_name_is_null);
                } else if (mUserPassword.isEmpty()) { // 密码为空
                    showToast(R.string.msg_user_password_is_null);
                } else {
                    // 触发Login
                    Thread myThread = new Thread(new StartLoginThread());
                    myThread.start();
                }
            }
        });
    }

    /**
     * 开启登录线程
     */
    private class StartLoginThread implements Runnable {
        public void run() {
            try {
                /**
                 * 打开进度条
                 */
                showProgress(R.string.msg_loading);
                // All writes go through this one editor and reach storage only at the commit near
                // the end of the try. Company code and user name are staged first, so they are
                // saved even when the password is rejected, but an exception skips the commit.
                SharedPreferences.Editor mEditor = mSP.edit();

                mEditor.putString("COMPANY_CODE", mCompanyCode);
                mEditor.putString("USER_NAME", mUserName);

                // 连接HR系统登录URL，获取相关信息
                String mHRLoginRespones = HttpSend.get(mHRLoginURL + "?CompanyName=" + URIencode.encodeURIComponent(mCompanyCode) + "&Name="
                        + URIencode.encodeURIComponent(mUserName) + "&Password=" + MD5Encoder.encode(mUserPassword));
                LoginInfo mLoginInfo = new LoginInfo();

                // getLoginInfo fills mLoginInfo and returns whether the login succeeded; a false
                // result leads to the wrong-password message.
                if (JsonParse.getLoginInfo(mHRLoginRespones, mLoginInfo)) { // 登录正确

                    // 获取用户信息
                    if (!mLoginInfo.EmployeeID.isEmpty()) {
                        // The second request depends on the first: it sends the token and employee
                        // ID returned by the login call.
                        String mGetEMPInfoRespones = HttpSend.get(mGetEmployeeInfoURL + "?" + "Token="
                                + URIencode.encodeURIComponent(mLoginInfo.Token) + "&EmployeeID="
                                + mLoginInfo.EmployeeID);
                        HrEmployee mHrEmployee = new HrEmployee();

                        if (JsonParse.getEmployeeInfo(mGetEMPInfoRespones, mHrEmployee)) { // 获取用户信息成功
                            // 开始收集
                            mEditor.remove("USER_PASSWORD");// 不保存用户输入的密码, 自动登录只用登录状态
                            mEditor.putBoolean("AUTO_LOGIN",
                                    mAutoLogin);// 保存是否自动登录
                            // This ON value is what onCreate checks on the next launch to decide
                            // whether to skip the form.
                            mEditor.putInt("LOGIN_STATUS",
                                    CommonData.LOGIN_STATUS.ON.ordinal());// 记录登录状态

                            mEditor.putString("APPID",
                                    mLoginInfo.AppID);// 保存 人脸识别AppID
                            mEditor.putString("FACE_TOKEN",
                                    mLoginInfo.AppToken);// 保存人脸识别Token
                            mEditor.putString("HR_TOKEN",
                                    mLoginInfo.Token);// 保存 HR系统Token

                            mEditor.putInt("HR_DISTANCE",
                                    mLoginInfo.mMaxDistance);// 保存HR系统允许考勤范围距离

                            mEditor.putString("PERSON_ID",
                                    mHrEmployee.mIOSPersonID);// 保存用户人脸识别ID
                            mEditor.putString("PERSON_CARD_ID",
                                    mHrEmployee.mCardID);// 保存用户身份证号
                            mEditor.putString(
                                    "EMPLOYEE_NAME",
                                    mHrEmployee.mEmployeeName);//保存用户姓名
                            mEditor.putString(
                                    "EMPLOYEE_ID",
                                    mHrEmployee.mEmployeeID);
                            mEditor.putString("POST_NAME",
                                    mHrEmployee.mPostName);// 保存用户职位
                            mEditor.putString("BRANCH_NAME",
                                    mHrEmployee.mBranchName);// 保存用户部门
                            // The offsets arrive as doubles and are narrowed to float for storage.
                            mEditor.putFloat("OFFSET_X",
                                    (float) mHrEmployee.mOffsetX);
                            mEditor.putFloat("OFFSET_Y",
                                    (float) mHrEmployee.mOffsetY);

                            // Either signal is enough. For example, mIsRegister false with a
                            // non-empty person ID still stores true; the flag is false only when
                            // both are absent.
                            if (mHrEmployee.mIsRegister
                                    || !mHrEmployee.mIOSPersonID.isEmpty()) { // HR已录入
                                mEditor.putBoolean("IS_HAVE_ENROLL",
                                        true);
                            } else { // HR没有录入
                                mEditor.putBoolean("IS_HAVE_ENROLL",
                                        false);
                            }

                            try { // 头像取不到时照常登录
                                if (!mHrEmployee.mImageUrl.isEmpty()) { // 员工头像
                                    URL url = null;
                                    Bitmap bitmap = null;//解析后的UIL
                                    // Only the first comma-separated entry is downloaded, so
                                    // "a.jpg,b.jpg" fetches a.jpg. A value made only of commas
                                    // splits into an empty array, which leaves url null and skips
                                    // the download.
                                    String [] mImageAddress= mHrEmployee.mImageUrl.split(",");
                                    if(mImageAddress.length>0) {
                                        url =new URL(mImageAddress[0]);
                                    }
                                    if (url != null) {
                                        InputStream is = url.openStream();
                                        // The finally block closes the stream even when decoding
                                        // throws.
                                        try {
                                            bitmap = BitmapFactory
                                                    .decodeStream(is);
                                        } finally {
                                            is.close();
                                        }
                                        // The image is saved under the employee ID, for example ID
                                        // 1001 gives "1001.jpg".
                                        FileUtil.SaveImage(mContext, bitmap,
                                                mHrEmployee.mEmployeeID + ".jpg");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // 登录成功则进入主页面
                            Intent mIntent = new Intent(UserLoginActivity.this,
                                    MainActivity.class);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mIntent);
                            hideProgress();
                            // Posting to the handler lets the success toast be shown from the main
                            // looper rather than from this thread.
                            myHandler.sendEmptyMessage(LOGIN_SUCCESS);
                            UserLoginActivity.this.finish();
                        } else {
                            showToast(R.string.msg_server_data_exception);
                        }
                    } else {
                        showToast(R.string.msg_server_data_exception);
                    }

                } else {
                    myHandler.sendEmptyMessage(USER_PASSWORD_ERROR);
                }

                // 提交数据保存
                mEditor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from either request or from parsing ends up here and is reported
                // as a network problem.
                myHandler.sendEmptyMessage(MSG_NETWORK_EXCEPTION);
            } finally {
                // Runs on every path, so the success path calls hideProgress twice.
                hideProgress();
            }
        }
    }

    // 自定义的Handler
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Maps each code sent by the login thread to its toast.
            switch (msg.what) {

                case MSG_NETWORK_EXCEPTION:
                    showToast(R.string.msg_network_exception);
                    break;
                case USER_PASSWORD_ERROR:
                    showToast(R.string.msg_user_password_is_error);
                    break;
                // This case falls through to default, which only breaks.
                case LOGIN_SUCCESS:
                    showToast(R.string.msg_login_success);
                default:
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        // Adds nothing to the base behaviour.
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){



        // The company code and user name are reloaded from preferences, not read from the returned
        // Intent.
        mCompanyCode = mSP.getString("COMPANY_CODE", "");
        mUserName = mSP.getString("USER_NAME", "");
        // With no result Intent the field is cleared. The returned password is only placed in the
        // field and is never written to preferences.
        mUserPassword = data == null ? "" : data.getStringExtra("USER_PASSWORD");// 注册界面交回的密码, 不存入设置
        etCompanyCode.setText(mCompanyCode);
        etUserName.setText(mUserName);
        etUserPassword.setText(mUserPassword);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity and then still falls through to the default handling below.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 系统返回键
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS
                || keyCode == KeyEvent.KEYCODE_CAMERA) { // 屏蔽对焦键和相机键
            // Returning true consumes focus and camera keys so they do nothing on this screen.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) { // 系统菜单键
            // The menu key opens the options menu and then also reaches the default handling.
            super.openOptionsMenu();
        }

        return super.onKeyDown(keyCode, event);
    }

}
