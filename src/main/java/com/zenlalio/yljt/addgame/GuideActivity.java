/*
 * Plays a Lottie animation as a first-run guide and mirrors its progress on a progress button,
 * which becomes the way into the main screen once the animation reaches its end. openMainActivity
 * stores "SPKEY_NAV" as true, shows and at once dismisses the shared ProgressDialogUtil, starts
 * MainActivity and finishes this screen. onDestroy clears the context held by that shared dialog
 * instance and dismisses it.
 */
package com.zenlalio.yljt.addgame;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.zenlalio.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类介绍：引导
 */
public class GuideActivity extends FragmentActivity {

    private static final String TAG = "SuperNavActivity";
    private Context context;

    private ProgressDialogUtil dualSpaceManager;

    List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private GuideProgressButton progressButton;
    private LottieAnimationView animationView, guideAnimationView;


    Handler handler = new Handler() {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so openMainActivity and the dialog helper can use this activity as their Context.
        context = this;
        setContentView(R.layout.activity_super_nav);
        initViews();
        applyTranslucentStatusBar();
    }

    private void openMainActivity() {
        // Written before MainActivity starts, so the flag is stored even though this screen
        // finishes right after.
        PrefsUtil.putBoolean(context, "SPKEY_NAV", true);

        dualSpaceManager = ProgressDialogUtil.getInstance();
        dualSpaceManager.setContext(context);
        // The dialog is dismissed right after being shown, so it appears at most for an instant
        // before the switch.
        dualSpaceManager.showProgress("starting");
        dualSpaceManager.dismiss();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only set when openMainActivity ran; clearing it stops the shared helper from holding
        // this destroyed activity.
        if (dualSpaceManager != null) {
            dualSpaceManager.setContext((Context) null);
        }
        ProgressDialogUtil.getInstance().dismiss();
    }

    private void initViews() {
        animationView = findViewById(R.id.animation_view);
        progressButton = findViewById(R.id.rg_button);
        animationView.setAnimation("guide.json");
        animationView.playAnimation();

        animationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                Log.d(TAG, "onAnimationUpdate: " + animatedFraction);
                // The fraction runs from 0.0 to 1.0 and is truncated to an int percent, e.g. 0.456
                // becomes 45.
                progressButton.setProgress((int) (animatedFraction * 100));
                // Set on every frame, so the generating label stays until the end frame replaces
                // it.
                progressButton.setText("正在生成双开空间...");
                // Truncation means 0.999 still gives 99, so the label and click listener change
                // only on a frame whose fraction is 1.0; until then the button has no click
                // action.
                if ((int) (animation.getAnimatedFraction() * 100) == 100) {
                    progressButton.setText("开启使用");
                    progressButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMainActivity();
                        }
                    });
                }
            }
        });
    }

    private void applyTranslucentStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists from KitKat (API 19), so older devices keep their normal
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }
}
