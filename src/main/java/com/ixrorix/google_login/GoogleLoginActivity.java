/*
 * Runs Google sign-in for a Unity game and reports the outcome as JSON. onStart builds the sign-in
 * client from the clientId extra, then either reuses an account that is already signed in or opens
 * the sign-in screen, whose result comes back through onActivityResult. Both paths end in
 * GetAccountInfo, which sends the JSON through UnityTools to the LoginResult method of the
 * UnityObjectName game object, and the activity then finishes itself.
 */
package com.ixrorix.google_login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

public class GoogleLoginActivity extends Activity {

    /**
     * Unity game object that receives both the LoginResult and Log messages; it is public and
     * static, so it can be changed before the activity starts.
     */
    public static String UnityObjectName = "GoogleLoginMgr";
    /**
     * Request code used to launch the sign-in screen; onActivityResult ignores results that carry
     * any other code.
     */
    static int selfRequestCode = 1;

    String clientID = null;

    GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_login);

        Intent intent = getIntent();
        // Read in onCreate, because onStart uses it when the activity first becomes visible.
        clientID = intent.getStringExtra("clientId");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back from the sign-in screen runs onStart again before onActivityResult, so
        // sign-in starts only once.
        if (mGoogleSignInClient != null) {
            return;
        }

        // Google 登录配置
        GoogleSignInOptions gso;
        // A non-empty client id also asks for an ID token issued for that client; an empty one
        // requests only the email and account id.
        if (clientID.length() != 0) {

            // Google 登录配置
            gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientID)
                    .requestEmail()
                    .build();

        } else {

            // Google 登录配置
            gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().requestId()
                    .build();

        }


        // 创建登陆所有者
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // 尝试获取登录经过登录的的账户
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        //返回登录账户有没有
        if (account != null) {
            // A previous sign-in is reused without showing any screen, so the result is sent and
            // the activity closes at once.
            LogMsg("IsSign: 已登录，直接获取数据");
            //如果已经登录直接获取信息
            GetAccountInfo(account);
            finish();

        } else {
            //没有进行登录
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            //进行打开页面获取结果
            startActivityForResultWithLog(this, signInIntent, selfRequestCode);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == selfRequestCode) {
            LogMsg("GoogleLogin onActivityResult");

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    //登录结果回调
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a sign-in failure as ApiException, so the catch reports it with a
            // null account and Unity still gets a LoginResult.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            LogMsg("handleSignInResult: 登录成功");
            GetAccountInfo(account);

        } catch (ApiException e) {
            LogMsg("handleSignInResult: 登录异常\n" + e.toString());
            GetAccountInfo(null);
        }
        // Runs after success and failure alike, closing the activity once the result has been
        // sent.
        finish();
    }

    //读取Google账户的信息
    private void GetAccountInfo(GoogleSignInAccount account) {
        boolean state = false;

        //如果不等于null代表登录成功
        if (account != null) {
            state = true;
        }

        //创建Json数据
        JSONObject data = CreationJsonData(account, state);
        //输出到Unity
        UnitySendMessage(data.toString());
    }

    //创建Json文件
    private JSONObject CreationJsonData(GoogleSignInAccount account, boolean state) {
        //创建一个存放容器
        JSONObject json = new JSONObject();
        //创建数据
        try {
            //设置登录结果
            json.put("success", state);
            //如果登录成功输出账号信息
            if (state) {
                // On failure the JSON holds only success:false. If any getter or put throws, the
                // catch logs it and the object is returned with the fields added so far, so
                // success can be true while later fields are missing.
                json.put("id", account.getId());                      //Google id
                json.put("name", account.getDisplayName());           //用户的名字
                json.put("givenName", account.getGivenName());        //用户的名
                json.put("familyName", account.getFamilyName());      //用户的姓
                json.put("email", account.getEmail());                //用户邮箱
                json.put("iconUrl", account.getPhotoUrl().toString());//头像地址
            }
        } catch (Exception e) {
            //如果有异常输出日志
            LogMsg("CreationJsonData: 创建json文件失败" + e);
        }
        //返回数据
        return json;
    }

    //传输消息到Unity
    private void UnitySendMessage(String data) {
        LogMsg("UnitySendMessage: " + data);
        UnityTools.getInstance().SendUnityMessage(UnityObjectName, "LoginResult", data);
    }

    //Unity日志输出
    private void LogMsg(String msg) {
        // Log text goes to the game object's Log method rather than to logcat.
        UnityTools.getInstance().SendUnityMessage(UnityObjectName, "Log", msg);
    }

    //记录调用后打开页面，Intent为null时不打开
    public static void startActivityForResultWithLog(GoogleLoginActivity activity,
            Intent intent, int requestCode) {
        // This trace line is written before the null check, so it is logged even when nothing is
        // launched.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/ixrorix/google_login/GoogleLoginActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
