package com.melvevia.android.driving.service;

import static org.junit.Assert.*;

import com.melvevia.android.driving.AppTestCase;
import com.melvevia.android.driving.entity.LearningProgressInfo;
import com.melvevia.android.driving.entity.MelveviaUser;
import com.melvevia.android.driving.entity.Student;
import com.melvevia.android.driving.stub.StubServer;
import com.melvevia.android.driving.util.HashUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The offline backend answers each screen call that has a task with what the REST backend gives. */
public class MockServerServiceTest extends AppTestCase {

	interface Call {
		void run(ServerService service, ServerService.Callback callback) throws Exception;
	}

	private Object answer(int type, Call call) throws Exception {
		final Object[] answer = new Object[1];
		call.run(ServerService.create(app, type), new ServerService.Callback() {
			public void onSuccess(Object data) {
				answer[0] = data;
			}

			public void onError(int code, String message) {
				answer[0] = new AssertionError(code + " " + message);
			}
		});
		waitUntil(() -> answer[0] != null);
		if (answer[0] instanceof AssertionError) {
			throw (AssertionError) answer[0];
		}
		return answer[0];
	}

	/** The entity's class, with the shape of its parts for arrays and lists. */
	private static String shape(Object o) {
		if (o instanceof Object[]) {
			StringBuilder b = new StringBuilder("[");
			for (Object part : (Object[]) o) {
				b.append(shape(part)).append(' ');
			}
			return b.append(']').toString();
		}
		if (o instanceof List) {
			return o.getClass().getName() + "<" + shape(((List<?>) o).get(0)) + ">";
		}
		return o.getClass().getName();
	}

	@Test
	public void everyCallWithATaskGivesTheEntityTheRestBackendGives() throws Exception {
		signIn();
		MelveviaUser user = new MelveviaUser();
		user.account = PHONE;
		user.password = HashUtils.hash(PASSWORD);
		int packageId = StubServer.snapshot().getJSONArray("packages").getJSONObject(0).getInt("PackageId");
		String avatar = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
		String oldPassword = user.password, newPassword = HashUtils.hash("newPass99");
		Map<String, Call> calls = new LinkedHashMap<String, Call>();
		calls.put("checkVersion", (s, c) -> s.checkVersion("1.0.0", c));
		calls.put("loadList", (s, c) -> s.loadList(1, 0, 10, 0, c));
		calls.put("refresh", (s, c) -> s.refresh(101, c));
		calls.put("sync", (s, c) -> s.sync(packageId, c));
		calls.put("loadPage", (s, c) -> s.loadPage(1, 10, 0, c));
		calls.put("loadByName", (s, c) -> s.loadByName(1, avatar, c));
		calls.put("submitForm", (s, c) -> s.submitForm(1, oldPassword, newPassword, newPassword, c));
		calls.put("feedback", (s, c) -> s.feedback(1, c));
		calls.put("bindAccount", (s, c) -> s.bindAccount(PHONE, c));
		calls.put("deleteItem", (s, c) -> s.deleteItem(1, c));
		calls.put("favorite", (s, c) -> s.favorite(1, c));
		calls.put("loadById", (s, c) -> s.loadById(1, c));
		// signs in again, after the sign-out above, with the password changed above
		calls.put("updateUser", (s, c) -> s.updateUser(user, c));
		user.password = newPassword;
		for (Map.Entry<String, Call> call : calls.entrySet()) {
			assertEquals(call.getKey(), shape(answer(ServerService.TYPE_REMOTE, call.getValue())),
					shape(answer(ServerService.TYPE_MOCK, call.getValue())));
		}
	}

	@Test
	public void theMockStudentsProgressUsesTheServersStatusCodes() throws Exception {
		signIn();
		Map<String, Integer> codes = new HashMap<String, Integer>();
		for (LearningProgressInfo p : ((Student) answer(ServerService.TYPE_REMOTE, (s, c) -> s.refresh(101, c))).subjectProgress) {
			codes.put(p.subjectStatus, p.statusCode);
		}
		for (LearningProgressInfo p : ((Student) answer(ServerService.TYPE_MOCK, (s, c) -> s.refresh(1, c))).subjectProgress) {
			assertEquals(p.subjectStatus, codes.get(p.subjectStatus), (Integer) p.statusCode);
		}
	}
}
