package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenlalio.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionFeedbackActivityTest {

    /** The two rows open the FAQ page and the feedback list. */
    @Test
    public void rowsOpenFaqAndFeedback() {
        QuestionFeedbackActivity help = Robolectric.buildActivity(QuestionFeedbackActivity.class).setup().get();
        help.findViewById(R.id.tv_comm_question).performClick();
        Intent faq = shadowOf(help).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(ApiUrls.questionUrl, faq.getStringExtra("url"));
        help.findViewById(R.id.tv_feedback).performClick();
        assertEquals(FeedbackListActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }
}
