/*
 * Checks the feedback screen. A submitted text is stored by the stub server, a success toast
 * follows and the screen closes. The counter and the submit button follow the typed length, and a
 * text the server refuses keeps the screen open with the server's message.
 */
package com.melvevia.android.driving.ui;

import static org.junit.Assert.*;

import android.content.Intent;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.coach.R;
import com.melvevia.android.driving.stub.StubServer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

public class FeedbackActivityTest extends AppTestCase {

	@Before
	public void signInFirst() {
		forgetToasts();
		signIn();
	}

	@Test
	public void aSentTextIsKeptByTheServerAndTheScreenCloses() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.lyt_feedback).performClick();
		Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
		a.feedbackEdit.setText("学员列表希望能按科目筛选");
		a.commitButton.performClick();
		waitUntil(() -> toastText() != null);
		assertEquals(a.getString(R.string.commit_success), toastText());
		// The snapshot's feedback array records what the server received, and its first entry's
		// Des field holds the text.
		JSONObject kept = StubServer.snapshot().getJSONArray("feedback").getJSONObject(0);
		assertEquals("学员列表希望能按科目筛选", kept.getString("Des"));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(a.isFinishing());
	}

	@Test
	public void typingShowsTheCountAndOnlyATextEnablesSubmit() {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertFalse(a.commitButton.isEnabled());
		a.feedbackEdit.setText("很好用");
		// The counter shows the typed characters over a limit of 80, so three characters read
		// 3/80.
		assertEquals("3/80", a.countText.getText().toString());
		assertTrue(a.commitButton.isEnabled());
		a.feedbackEdit.setText("");
		assertEquals("0/80", a.countText.getText().toString());
		assertFalse(a.commitButton.isEnabled());
	}

	@Test
	public void aTextTheServerRefusesShowsItsMessageAndKeepsTheScreen() throws Exception {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Blank spaces pass the screen's own checks and reach the server, which answers with its
		// refusal.
		a.feedbackEdit.setText("   ");
		a.commitButton.performClick();
		waitUntil(() -> toastText() != null);
		assertEquals("反馈内容不能为空", toastText());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(a.isFinishing());
	}
}
