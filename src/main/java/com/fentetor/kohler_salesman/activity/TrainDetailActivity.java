/*
 * Adds a read-for-points timer to the shared web page screen. Once the page finishes loading and
 * "is_read" is "1", a banner announces the minutes needed and the points earned, and a countdown
 * starts. The countdown is cancelled in onPause and recreated from the remaining time in onResume.
 * When the countdown ends, or when no duration is given, the read is reported to the server, and a
 * reply of "1" shows the reward and sets RESULT_OK.
 */
package com.fentetor.kohler_salesman.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.util.T;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 培训文章详情
 *
 */
public class TrainDetailActivity extends CommonWebActivity {
    private LinearLayout ll_tishi_wrap;
    private TextView tv_tishi;
    String duration;
    String trainId;
    String jifen;
    CountDownTimer countDownTimer;
    /**
     * Remaining countdown milliseconds, updated every tick; 0 means the timer never started or has
     * already finished.
     */
    long currentTime=0;

    @Override
    protected void initViewStub() {
        super.initViewStub();
        vs_content.setLayoutResource(R.layout.train_detail_point_out_view);
        View inflate = vs_content.inflate();
        ll_tishi_wrap=inflate.findViewById(R.id.ll_tishi_wrap);
        tv_tishi = inflate.findViewById(R.id.tv_tishi);
        trainId=getIntent().getStringExtra("ID");
        jifen=getIntent().getStringExtra("jifen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cancelled CountDownTimer cannot be resumed, so a new one is built from the remaining
        // time. For example, with 600000 ms total and 240000 left at pause, the new timer runs
        // 240000 ms.
        if(countDownTimer!=null&&currentTime!=0){
            initCountDown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling leaves currentTime at the last tick value so onResume can continue from it.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer=null;
        }
    }

    @Override
    protected void onPageFinished() {
        String is_read=getIntent().getStringExtra("is_read");
        // Only "1" starts the reading flow; null or any other value leaves the page as a plain
        // article.
        if(!"0".equals(is_read)){
            if("1".equals(is_read)){
                duration=getIntent().getStringExtra("duration");
                tv_tishi.setText("阅读文章"+duration+"分钟可获得"+jifen+"积分");
                // An empty or "0" duration awards the points as soon as the page loads.
                if(TextUtils.isEmpty(duration)||"0".equals(duration)){
                    setReadTrue();
                }else{
                    showTishi();
                    startTimed();
                }
            }
        }
    }

    private void setReadTrue() {
        // Reports the member and article ids; only a response body of exactly "1" counts as
        // success.
        RequestParams params = new RequestParams("http://portal.vendor.example/admin.php/cultivate/cultivatePoint");
        params.addBodyParameter("memberID", AppApplication.userModel.getId());
        params.addBodyParameter("cultivateID",trainId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if("1".equals(s)){
                    T.showShort(TrainDetailActivity.this,"您已获得"+jifen+"积分奖励");
                    setResult(RESULT_OK);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void startTimed() {
        int minutes=0;
        try{
            // A duration of "5" gives 5*60*1000 = 300000 ms. A non-numeric duration leaves minutes
            // at 0, so the countdown ends at once and the read is reported.
            minutes=Integer.parseInt(duration);
        }catch (Exception e){
            e.printStackTrace();
        }
        currentTime=minutes*60*1000;
        initCountDown();
    }

    private void initCountDown(){
        // Ticks once per second only to record the remaining time.
        countDownTimer = new CountDownTimer(currentTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                currentTime=millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Zeroed so a later onResume does not start another countdown.
                currentTime=0;
                setReadTrue();
            }
        };
        countDownTimer.start();
    }

    private void showTishi() {
        // The banner slides down to Y=0 after an 800 ms delay over 800 ms. Once that ends, it
        // waits 3000 ms and slides back up to 50dp above the top over 800 ms.
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(ll_tishi_wrap, "Y", 0);
        moveIn.setStartDelay(800);
        moveIn.setDuration(800);
        ObjectAnimator moveOut = ObjectAnimator.ofFloat(ll_tishi_wrap, "Y", -DensityUtil.dip2px(50));
        moveOut.setStartDelay(3000);
        moveOut.setDuration(800);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(moveOut).after(moveIn);
        animatorSet.start();
    }
}
