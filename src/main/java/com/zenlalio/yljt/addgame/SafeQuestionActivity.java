/*
 * Lets the user set a two-character safety answer for recovering the gesture password. It is saved
 * to preferences under SIGN_PWD_SAFE_NUM, and the screen finishes with RESULT_OK.
 */
package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlalio.game.R;

public class SafeQuestionActivity extends BaseActivity {

    private EditText safeNumInput;
    private Button saveButton;
    private TextView questionDesc;

    @Override
    protected View createContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.activity_signpwd_safequestion, null);
    }

    @Override
    protected void initViews() {
        setToolbarTitle("无十年", true);
        safeNumInput = (EditText) findViewById(R.id.et_safe_num);
        saveButton = (Button) findViewById(R.id.bt_save_safe_num);
        questionDesc = (TextView) findViewById(R.id.tv_question_desc);
        // "安全问题" must stay inside the text. If indexOf returned -1, setSpan would get an invalid
        // range.
        SpannableStringBuilder desc = new SpannableStringBuilder("请设置安全问题，用于找回手势密码");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF4141"));
        String sub = "安全问题";
        int start = desc.toString().indexOf(sub);
        int end = start + sub.length();
        // Colors exactly those four characters; EXCLUSIVE_INCLUSIVE only matters if text is later
        // inserted at the span's end.
        desc.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        questionDesc.setText(desc);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String safeNum = safeNumInput.getText().toString().trim();
                // Empty input is ignored without any message. After trimming only the length is
                // checked here, so "12" is saved while "1" or "123" shows the toast.
                if (CommUtils.isNotEmpty(safeNum)) {
                    if (safeNum.length() != 2) {
                        showToast("请输入两位数字");
                    } else {
                        PrefsUtil.putString(mContext, "SIGN_PWD_SAFE_NUM", safeNum);
                        // RESULT_OK tells the calling screen that a value was stored; leaving by
                        // back gives no result.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {

    }
}
