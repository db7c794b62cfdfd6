/*
 * Face binding login form: the user types or picks an account and a password, and login hands
 * them, with the first captured face image, to the logging-in screen. The key listeners steer
 * D-pad focus between the account box, the account picker button and the password box. Empty
 * fields and the Back key open QQMenu2 prompts through startActivityForResult, and
 * onActivityResult routes each answer by request code to refocusing a field, starting another
 * screen or filling the form. The mFromSelectAC flag ties the picker, the account box watcher and
 * the login step together, so that a remembered password's placeholder is swapped for the stored
 * MD5.
 */
package com.tencent.QQVideo.Login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.datacenter.QQAccountMgr;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.utils.EncryptUtils;
import com.tencent.QQVideo.utils.QQLoginActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.android.qq.jni.QQParameters;

import java.util.List;

public class FaceBindActivity extends QQLoginActivity{

    /**
     * Result codes the menu opened by showBackGroundDialog can send back; the REQUEST_EXIT_MENU
     * branch of onActivityResult maps each one to a next screen.
     */
    static final int RESULT_REVERIFY = 333;
    static final int RESULT_HISTORYLOGIN = 334;     //按用户名密码登陆
    static final int RESULT_PSWLOGIN = 335;         //新用户名密码登陆
    /**
     * Request code for that menu, which keeps its answer apart from the empty-field notices and
     * the account picker.
     */
    static final int REQUEST_EXIT_MENU = 101;
    private ImageButton loginImgBtn;
    private ImageButton RegisterBtn;
    private ImageButton SelectAccBtn;
    private EditText loginAccount = null;
    private EditText loginPassword = null;
    /**
     * Passed on to the logging-in screen. It takes the launching intent's STR_REPLACE_QQHEADER
     * extra (default true) only when that intent carries an account; otherwise it stays false
     * unless restored from saved state.
     */
    private boolean fsetQQHeader = false;
    /**
     * Set only after a picked account with a remembered password fills the password box with the
     * placeholder, and only then does doBindAndLoginAsync use the stored MD5 instead of the field
     * text. Cleared by any later edit of the account box or by Center/Enter in the password box.
     */
    private boolean mFromSelectAC = false;      //账号框被选中账号填充
    /**
     * Account returned by the picker, read only for its password MD5; the inherited mQQAccount is
     * the one actually sent to the logging-in screen.
     */
    private QQAccount qqAccount = null;
    private RadioButton setQQHeaderCheckBtn = null;
    /**
     * True when the build user string contains one of three fixed substrings; only then do the key
     * listeners give Enter in the text boxes the pre-API-15 keyboard handling.
     */
    private boolean mProductEnterKey = false;
    // 焦点改变的监听响应
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        // Hides the on-screen keyboard as soon as the login button gains focus, so a keyboard left
        // open by the text boxes does not stay up over the buttons.
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == loginImgBtn) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(loginImgBtn.getWindowToken(), 0);
                    loginImgBtn.requestFocus();
                }
            }
            else if (v == RegisterBtn) {
                if (hasFocus) {
                    RegisterBtn.requestFocus();
                }
            }
        }
    };

    // dispatch 给注册和登陆的按钮响应
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Login checks the account first, then the password. The first empty one opens a QQMenu2
        // notice whose request code tells onActivityResult which field to refocus, so with both
        // empty only the account notice appears.
        public void onClick(View v) {
            if (v == loginImgBtn) {
                if (loginAccount.getText().length() == 0 || loginAccount.getText().toString() == null ||
                        loginAccount.getText().toString().equals("")) {
                    Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
                    Bundle b = new Bundle();
                    int[] respond = new int[1];
                    respond[0] = RESULT_OK;
                    b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
                    String str = getApplicationContext().getString(R.string.menu_login_emptyAccount);
                    b.putString("TITLE", str);
                    b.putIntArray("RESPOND", respond);
                    intent.putExtras(b);
                    startActivityForResult(intent, QQConfig.EMPTY_REQUEST_CODE.ACCOUNT_EMPTY);
                }
                else if (loginPassword.getText().length() == 0 || loginPassword.getText().toString() == null ||
                        loginPassword.getText().toString().equals("")) {
                    Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
                    Bundle b = new Bundle();
                    int[] respond = new int[1];
                    respond[0] = RESULT_OK;
                    b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
                    String str = getApplicationContext().getString(R.string.menu_login_emptyPsw);
                    b.putString("TITLE", str);
                    b.putIntArray("RESPOND", respond);
                    intent.putExtras(b);
                    startActivityForResult(intent, QQConfig.EMPTY_REQUEST_CODE.PASSWORD_EMPTY);
                }
                else {
                    doBindAndLoginAsync();
                }
            }
            else if (v == RegisterBtn) {
                // Plain startActivity, so this form stays underneath registration and gets the
                // fade transition from the override below.
                Intent intent = new Intent(FaceBindActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
            else if (v == SelectAccBtn)
            {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), SelectAccountActivity.class);

                // The answer comes back in onActivityResult under SELECTAC_LOGIN, which fills the
                // account box and, if the password was remembered, the placeholder.
                startActivityForResult(intent, QQConfig.LOGIN_REQUEST_CODE.SELECTAC_LOGIN);

            }
        }
    };

    /**
     * Face image decoded in onCreate; this activity owns it and recycles it in onDestroy.
     */
    Bitmap mHeadBitmap = null;
    /**
     * Every startActivity from this form, including the hand-offs in onActivityResult and
     * doBindAndLoginAsync, uses a fade in and fade out instead of the default transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QQReport.set(QQReport.iGo2FaceBindUICount, 1);

        mLoginType = LOGIN_TYPE_FACEBIND;
        setContentView(R.layout.facebind);

        // Only the first entry of mBindQQImages is shown: it is parsed as parameters and the file
        // path under "file" is decoded. A missing or undecodable file leaves the layout's default
        // image.
        if (mBindQQImages.size() > 0) {
            ImageView Header = (ImageView) findViewById(R.id.facebind_faceimage);
            if (Header != null) {
                mHeadBitmap = BitmapFactory.decodeFile(new QQParameters(mBindQQImages.get(0)).get("file"));
                if( mHeadBitmap != null) {
                    Header.setImageBitmap(mHeadBitmap);
                }
            }
        }

        loginAccount = (EditText) findViewById(R.id.facebind_account);
        loginPassword = (EditText) findViewById(R.id.facebind_password);

        loginPassword.setOnKeyListener(mLoginPswKeyListener);
        loginAccount.setOnKeyListener(mLoginAcountKeyListener);
        // Editing the account after a picker fill clears the placeholder password and the flag, so
        // a stored password is not sent under a different account name.
        loginAccount.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if(mFromSelectAC)
                {
                    mFromSelectAC = false;
                    loginPassword.setText("");
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }
        });

        SelectAccBtn  = (ImageButton) findViewById(R.id.select_account);
        List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
        int count = AccountList.size();
        // With no saved accounts the picker button is removed and gets no listeners, which is why
        // Right in the account box checks isShown before moving focus.
        if(count == 0)
            SelectAccBtn.setVisibility(View.GONE);
        else
        {
            SelectAccBtn.setOnKeyListener(mSelectAccKeyListener);
            SelectAccBtn.setOnClickListener(mOnClickListener);

        }

        loginImgBtn = (ImageButton) findViewById(R.id.bindface_login_item_button);
        RegisterBtn = (ImageButton) findViewById(R.id.register_button);

        Intent intent = getIntent();
        // An account in the launching intent pre-fills the form; with none, both boxes start empty
        // and fsetQQHeader stays false.
        mQQAccount = intent.getParcelableExtra(STR_QQACCOUNT);
        if(mQQAccount != null) {
            fsetQQHeader = intent.getBooleanExtra(STR_REPLACE_QQHEADER, true);
            loginAccount.setText(mQQAccount.getAccount());
            if(mQQAccount.getAccount() != null) {
                // Puts the cursor after the pre-filled text.
                loginAccount.setSelection(mQQAccount.getAccount().length());
            }
            // Password source order: the account's own password when the "error" extra is set,
            // else a "password" extra, else an empty box that takes focus. An "errpassword" extra
            // then overrides all three and empties the box.
            if (intent.getBooleanExtra("error", false)) {
                loginPassword.setText(mQQAccount.getPassword());
                if(mQQAccount.getPassword()!= null) {
                    loginPassword.setSelection(mQQAccount.getPassword().length());
                }
            } else {
                String pin = intent.getStringExtra("password");
                if (pin != null) {
                    loginPassword.setText(pin);
                    loginPassword.setSelection(pin.length());
                } else {
                    loginPassword.requestFocus();
                }
            }
            if (intent.getBooleanExtra("errpassword", false)) {
                loginPassword.setText("");
                loginPassword.requestFocus();
            }
        }

        loginImgBtn.setOnClickListener(mOnClickListener);
        loginImgBtn.setOnFocusChangeListener(mFocusChangeListener);
        RegisterBtn.setOnClickListener(mOnClickListener);
        RegisterBtn.setOnFocusChangeListener(mFocusChangeListener);

        getWindow().getDecorView().setBackgroundDrawable(new BitmapDrawable(G.getBackground()));

        if(android.os.Build.USER.contains("hisense") || android.os.Build.USER.contains("simpletv") || android.os.Build.USER.contains("jianggd")){
            mProductEnterKey = true;
        }
    }

    /**
     * Routes each returned menu or picker answer by request code; codes not handled here go to the
     * base class. The empty-field notices only move focus back, whatever their result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//处理菜单返回结果
        if (requestCode == QQConfig.EMPTY_REQUEST_CODE.ACCOUNT_EMPTY)
        {
            loginAccount.requestFocus();
        } else if (requestCode == QQConfig.EMPTY_REQUEST_CODE.PASSWORD_EMPTY)
        {
            loginPassword.requestFocus();
        }else if (requestCode == 108)
        {
            if(resultCode == RESULT_OK)
            {
                finish();
            }
        }else if(requestCode == REQUEST_EXIT_MENU){

            // Each exit-menu option starts another screen and then finishes this one, so Back from
            // there does not return to this form.
            if (RESULT_HISTORYLOGIN == resultCode) {         //重新以用户名密码登陆按钮
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.putExtra(STR_LOGIN_TYPE, LOGIN_TYPE_NORMAL);
                startActivity(intent);
                finish();
            } else if (RESULT_REVERIFY == resultCode) {      //更换验证头像
                QQReport.set(QQReport.iFaceBindUISwitch2FaceCapCount, 1);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), FaceVerifyActivity.class);
                // CLEAR_TOP removes any activities above an existing face verify screen, so
                // capture starts again from that screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(STR_LOGIN_TYPE, LOGIN_TYPE_FACEBIND);
                intent.putExtra(STR_LAST_ACTIVITY, LAST_ACTIVITY_FACEBIND);
                startActivity(intent);
                finish();
            } else if ( RESULT_PSWLOGIN == resultCode){     //新用户名密码登陆
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }else if(requestCode == QQConfig.LOGIN_REQUEST_CODE.SELECTAC_LOGIN)        //选择账密登陆
        {
            if(resultCode == RESULT_OK)
            {
                Bundle extras = data.getExtras();
                qqAccount = extras.getParcelable("qqAccount");
                // A "qqAccount" parcel must be in the extras when the result is OK. The account
                // text is set before the flag so that the watcher's own callback for this setText
                // cannot wipe the new placeholder. Example: pick A, then B, both remembered:
                // setting B's name fires the watcher while the flag from A is still true, which
                // empties the box; then the placeholder and the flag are set again for B.
                loginAccount.setText(qqAccount.getAccount());

                if(qqAccount.getRememberPassword())
                {
                    loginPassword.setText("**********");
                    mFromSelectAC = true;
                }

                // Focus on login so one press submits the picked account.
                loginImgBtn.requestFocus();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Used when the password box still shows the placeholder. The MD5 comes from the picked
     * account qqAccount, not from the field text. mQQAccount comes from the saved account list, or
     * is a new account with the typed name.
     */
    private void setLoginInfoFromSelectAc()
    {
        if(mQQAccount == null) {
            mQQAccount = QQAccountMgr.getInstance().getQQAccount(loginAccount.getText().toString());
        }
        if(mQQAccount == null) {
            mQQAccount = new QQAccount();
            mQQAccount.setAccount(loginAccount.getText().toString());
        }
        String pswMD5 = qqAccount.getPasswordMD5();

        mQQAccount.setFaceVerifyFlag(true);
        mQQAccount.setFaceVerifyPsdMP5(pswMD5);
        mQQAccount.setPasswordMD5(pswMD5);
        mQQAccount.setAutoLogin(false);
    }
    // 设置登录的用户名和密码
    private void setLoginInfoFromInputMethod()
    {
        // Typed-password path: stores the plain text and its MD5 on mQQAccount, and marks a
        // brand-new account as not remembering its password. An mQQAccount that already exists,
        // for example from the launching intent, is updated rather than looked up again.
        if(mQQAccount == null) {
            mQQAccount = QQAccountMgr.getInstance().getQQAccount(loginAccount.getText().toString());
        }
        if(mQQAccount == null) {
            mQQAccount = new QQAccount();
            mQQAccount.setAccount(loginAccount.getText().toString());
            mQQAccount.setRememberPassword(false);
        }
        String newPsd = loginPassword.getText().toString();
        mQQAccount.setPassword(newPsd);
        String psdMD5 = EncryptUtils.EncoderByMD5(newPsd);

        mQQAccount.setFaceVerifyFlag(true);
        mQQAccount.setFaceVerifyPsdMP5(psdMD5);
        mQQAccount.setAutoLogin(false);
    }

    // 人脸校验异步
    private void doBindAndLoginAsync() {
        // CLEAR_TOP on the logging-in screen plus the finish below means this form is gone once
        // login starts.
        Intent intent = new Intent();
        intent.setClass(FaceBindActivity.this, LoginingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A password typed over the selected account's placeholder is used as typed.
        if(mFromSelectAC && loginPassword.getText().toString().equals("**********")) {
            // Both the flag and the exact placeholder text are needed; any change to the password
            // box falls through to the typed path.
            setLoginInfoFromSelectAc();
        }
        else
        {
            setLoginInfoFromInputMethod();
        }
        Bundle bundle = new Bundle();
        // The name is always reset from the box, so an mQQAccount taken from the intent or the
        // saved list carries whatever is typed now.
        mQQAccount.setAccount(loginAccount.getText().toString());
        bundle.putParcelable(STR_QQACCOUNT, mQQAccount);
        // Only the first image in mBindQQImages is forwarded; with an empty list STR_IMAGEINFOS is
        // left out of the bundle.
        String[] imageInfos = new String[1];
        if (mBindQQImages.size() >= 1) {
            for (int i = 0; i < 1; i++) {
                imageInfos[i] = mBindQQImages.get(i);
            }
            bundle.putStringArray(STR_IMAGEINFOS, imageInfos);
        }
        bundle.putInt(STR_LOGIN_TYPE, LOGIN_TYPE_FACEBIND);
        bundle.putBoolean(STR_REPLACE_QQHEADER, fsetQQHeader);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Views are dropped before the base teardown. The face bitmap is recycled after
        // super.onDestroy, and only if it is not recycled already, then released for collection.
        loginImgBtn = null;
        loginAccount = null;
        loginPassword = null;
        super.onDestroy();
        if(mHeadBitmap != null && mHeadBitmap.isRecycled() == false) {
            mHeadBitmap.recycle();
        }
        mHeadBitmap  = null;
        System.gc();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The form text and the header flag are saved so that a recreated form can be refilled.
        bundle.putBoolean(STR_REPLACE_QQHEADER, fsetQQHeader);
        bundle.putString("loginAccount",loginAccount.getText().toString());
        bundle.putString("loginPassword",loginPassword.getText().toString());
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Restores only when the launching intent had no extras, because otherwise onCreate has
        // already filled the boxes from that intent.
        if(getIntent().getExtras() == null && bundle != null){
            EditText iloginAccount = (EditText) findViewById(R.id.facebind_account);
            iloginAccount.setText(bundle.getString("loginAccount"));
            EditText iloginPassword = (EditText) findViewById(R.id.facebind_password);
            iloginPassword.setText(bundle.getString("loginPassword"));
            fsetQQHeader = bundle.getBoolean(STR_REPLACE_QQHEADER);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Back key-down is consumed and opens the options menu instead of closing the form; every
        // other event, including Back key-up, goes through normal dispatch.
        boolean res = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showBackGroundDialog();
        }else{
            res = super.dispatchKeyEvent(event);
        }
        return res;
    }

    /**
     * Three-button menu whose result is checked in the REQUEST_EXIT_MENU branch of
     * onActivityResult, where RESULT_REVERIFY restarts face capture and RESULT_PSWLOGIN switches
     * to plain login.
     */
    private void showBackGroundDialog(){
        //弹出人脸验证不通过， 菜单
        Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
        Bundle b = new Bundle();
        int[] respond = new int[3];
        respond[0] = RESULT_REVERIFY;
        respond[1] = RESULT_PSWLOGIN;
        String text = "re_collect";
        b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD_3BTN_V);
        String str = getApplicationContext().getString(R.string.menu_face_recollect);
        b.putString("TITLE", str);
        b.putString("TEXT", text);
        b.putIntArray("RESPOND", respond);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_EXIT_MENU);
    }

    // 输入用户名的监听响应
    protected View.OnKeyListener mLoginAcountKeyListener = new View.OnKeyListener() {
        // Returns true to consume a key and false to let the box handle it. For Enter on matching
        // builds, API 15 and later keep the default handling, and earlier levels open the keyboard
        // if no input method is active.
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean resault = false;
            if (loginAccount.equals(v)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && mProductEnterKey) {
                        // Build.VERSION.SDK is a string, so it is parsed to get the API level; at
                        // level 15 the listener returns false before touching the keyboard.
                        if(Integer.parseInt(android.os.Build.VERSION.SDK) >= 15)
                            return resault;

                        // 点亮输入法键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (!imm.isActive()) {
                            imm.toggleSoftInput(0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        loginAccount.requestFocus();
                        resault = true;
                    }
                    // Right moves to the picker button only if it is visible, but the key is
                    // consumed either way, so focus stays in the box when the button is hidden.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if(SelectAccBtn.isShown())
                                  SelectAccBtn.requestFocus();
                            resault = true;
                            break;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // 点亮输入法键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (!imm.isActive()) {
                                imm.toggleSoftInput(0,
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            loginAccount.requestFocus();
                            resault = true;
                            break;
                        default:
                            break;
                    }
                }
            }
            return resault;
        }
    };

    // 密码的监听响应
    protected View.OnKeyListener mLoginPswKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean resault = false;
            if (loginPassword.equals(v)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Same Enter rule as the account box.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && mProductEnterKey) {
                        if(Integer.parseInt(android.os.Build.VERSION.SDK) >= 15)
                            return resault;

                        // 点亮输入法键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (!imm.isActive()) {
                            imm.toggleSoftInput(0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        loginPassword.requestFocus();
                        return true;
                    }
                    // Center, or Enter on other builds, also clears mFromSelectAC, so from then on
                    // the password box is read as typed text, placeholder included.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER){
                        if(mFromSelectAC)
                            mFromSelectAC = false;
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (!imm.isActive()) {
                            imm.toggleSoftInput(0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        loginPassword.requestFocus();
                        resault = true;
                    }
                }
            }
            return resault;
        }
    };

    // 选择账密的监听
    protected View.OnKeyListener mSelectAccKeyListener = new View.OnKeyListener() {
        // Acts only on key-up and lets key-down events through untouched. Center or Enter opens
        // the account picker, and Left and Down send focus back to the account and password boxes.
        // Other keys are not consumed.
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), SelectAccountActivity.class);

                    startActivityForResult(intent, QQConfig.LOGIN_REQUEST_CODE.SELECTAC_LOGIN);
                    return true;
                }
                else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                {
                    loginAccount.requestFocus();
                    return true;
                }
                else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                {
                    loginPassword.requestFocus();
                    return true;
                }
            }
            return false;
        }
    };


}
