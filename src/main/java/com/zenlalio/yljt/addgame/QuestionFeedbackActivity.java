/*
 * Shows a help screen with a back button, a common-questions link and a feedback entry. initViews
 * only looks up the views. initData makes the back button visible, attaches this activity as the
 * click listener and sets the title. onClick then dispatches by view id.
 */
package com.zenlalio.yljt.addgame;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.game.R;

public class QuestionFeedbackActivity extends BaseActivity implements View
        .OnClickListener {

    private TextView questionView;
    private TextView feedbackView;
    private TextView toolbarTitle;
    private ImageView backButton;

    @Override
    protected View createContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout
                .activity_question_and_feedback, null);

    }

    @Override
    protected void initViews() {
        questionView = (TextView) findViewById(R.id.tv_comm_question);
        feedbackView = (TextView) findViewById(R.id.tv_feedback);
        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar);
        backButton = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        questionView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        // The title is set here instead of in initViews, and this relies on initViews having
        // filled the fields first.
        toolbarTitle.setText("不防踢，防踢请自行解决");
    }

    @Override
    public void onClick(View view) {
        // There is no default branch, so a click from any other view is ignored.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_comm_question:
                // Opens the shared article screen with the common-questions URL.
                ArticleActivity.startArticle(mContext, ApiUrls.questionUrl);
                break;
            case R.id.tv_feedback:
                openFeedback();
                break;
        }
    }

    private void openFeedback() {
        // Starts the feedback list screen with an explicit intent that carries no extras.
        startActivity(new Intent(mContext, FeedbackListActivity.class));
    }
}
