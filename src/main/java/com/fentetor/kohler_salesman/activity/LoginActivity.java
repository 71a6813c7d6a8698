/*
 * Signs a user in with a phone number and SMS code, or skips the form when an earlier sign-in left
 * an openid in the preferences. onCreate wires both buttons and, if IS_BIND_FINISHED is true and
 * an openid is stored, calls loadUser while the form is still shown. Every request goes through
 * post, which calls the given OnResult only when the reply's errorCode is "0" and otherwise shows
 * the reply's msg. A successful bind stores the openid and flag, registers the push alias and tag,
 * and then toMain hands the user and the launch intent's extras to MainActivity.
 */
package com.fentetor.kohler_salesman.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.model.UserModel;
import com.fentetor.kohler_salesman.util.G;
import com.fentetor.kohler_salesman.util.L;
import com.fentetor.kohler_salesman.util.T;
import com.fentetor.kohler_salesman.view.TitleBar;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录:手机号+验证码;已登录的用户直接进入主页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.btn_get_code)
    private Button btn_get_code;
    @ViewInject(R.id.btn_login)
    private Button btn_login;
    /**
     * Preferences file G.SP.APP_NAME, read in onCreate and written by login and by both push
     * callbacks.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The @ViewInject fields stay null until this call fills them, so the listeners below must
        // be set after it.
        x.view().inject(this);
        new TitleBar(this, title_bar, "登录");
        btn_get_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        sp = getSharedPreferences(G.SP.APP_NAME, MODE_PRIVATE);
        String openId = sp.getString(G.SP.USER_OPENID, "");
        // Both parts must hold: a stored flag with an empty openid leaves the user on the form. If
        // the state request fails, the form stays usable.
        if (sp.getBoolean(G.SP.IS_BIND_FINISHED, false) && !TextUtils.isEmpty(openId)) {
            loadUser(openId);
        }
    }

    @Override
    public void onClick(View v) {
        // The phone number is read once for both buttons and trimmed, so input of only spaces
        // counts as empty.
        String phone = et_phone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_get_code:
                if (TextUtils.isEmpty(phone)) {
                    T.showShort(this, "请输入手机号");
                    return;
                }
                getCheckCode(phone);
                break;
            case R.id.btn_login:
                String code = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                    T.showShort(this, "请输入手机号和验证码");
                    return;
                }
                login(phone, code);
                break;
        }
    }

    private void getCheckCode(String phone) {
        RequestParams params = new RequestParams(G.Host.GET_CHECK_CODE);
        params.addBodyParameter("phone", phone);
        post(params, new OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                T.showShort(LoginActivity.this, "验证码已发送");
            }
        });
    }

    private void login(String phone, String code) {
        RequestParams params = new RequestParams(G.Host.BIND_USER);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("code", code);
        post(params, new OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                // optString turns a nested "data" object back into JSON text, which fastjson then
                // maps onto UserModel's bean properties.
                UserModel user = JSON.parseObject(json.optString("data", ""), UserModel.class);
                // The openid and flag are saved before navigating, so the next launch takes the
                // loadUser path in onCreate.
                sp.edit().putString(G.SP.USER_OPENID, user.getOpenId())
                        .putBoolean(G.SP.IS_BIND_FINISHED, true).apply();
                bindPush(user);
                toMain(user);
            }
        });
    }

    private void loadUser(String openId) {
        RequestParams params = new RequestParams(G.Host.GET_USER_STATE);
        params.addBodyParameter("openid", openId);
        post(params, new OnResult() {
            @Override
            public void onSuccess(JSONObject json) {
                toMain(JSON.parseObject(json.optString("data", ""), UserModel.class));
            }
        });
    }

    /**
     * 推送:别名为用户id,标签为品牌id
     */
    private void bindPush(UserModel user) {
        // The alias is the user id. The callback stores true only for result code 0, so any other
        // code records a failed binding.
        JPushInterface.setAlias(this, user.getId(), new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                sp.edit().putBoolean(G.SP.IS_JPUSH_BIND_SUCCESS, code == 0).apply();
            }
        });
        // The tag set holds a single entry, the user's brand_id, and its outcome is stored under a
        // separate key from the alias.
        Set<String> tags = new HashSet<>();
        tags.add(user.getBrand_id());
        JPushInterface.setTags(this, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                sp.edit().putBoolean(G.SP.IS_JPUSH_BIND_TAGS_SUCCESS, code == 0).apply();
            }
        });
    }

    /**
     * 进入主页,并转交推送带来的 action/type/id
     */
    private void toMain(UserModel user) {
        // The user is stored in AppApplication's static field before MainActivity starts.
        AppApplication.userModel = user;
        Intent intent = new Intent(this, MainActivity.class);
        Intent from = getIntent();
        intent.putExtra("action", from.getStringExtra("action"));
        intent.putExtra("type", from.getStringExtra("type"));
        // When the launch intent carries no push data, action and type are null and id becomes 0.
        intent.putExtra("id", from.getIntExtra("id", 0));
        startActivity(intent);
        // Finishing removes the login screen, so Back from the main screen does not return to it.
        finish();
    }

    /**
     * Sends a form POST through xUtils and checks errorCode as text. Both {"errorCode":0} and
     * {"errorCode":"0"} give "0" and reach onResult. A body that is not JSON is only logged, so
     * the user sees nothing. A transport error shows "网络加载失败". Cancel and finish do nothing.
     */
    private void post(RequestParams params, final OnResult onResult) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                L.i(result);
                try {
                    JSONObject json = new JSONObject(result);
                    if ("0".equals(json.optString("errorCode", ""))) {
                        onResult.onSuccess(json);
                    } else {
                        T.showShort(LoginActivity.this, json.optString("msg", "请求失败"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort(LoginActivity.this, "网络加载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Called only with replies whose errorCode is "0". It receives the whole reply, not just its
     * data field.
     */
    interface OnResult {
        void onSuccess(JSONObject json);
    }
}
