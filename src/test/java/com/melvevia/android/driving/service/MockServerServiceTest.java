/*
 * Runs each ServerService call once on the REST backend (TYPE_REMOTE, answered by StubServer) and
 * once on the offline backend (TYPE_MOCK), then compares the shape of the two results. A shape is
 * a class name, extended into the parts of arrays and the first element of lists. answer() turns
 * the asynchronous callback into a return value and rethrows any onError as an AssertionError. A
 * second test checks that the mock student's progress status codes match the server's.
 */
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

	/**
	 * One ServerService call with its arguments bound, so the same call can run against either
	 * backend.
	 */
	interface Call {
		void run(ServerService service, ServerService.Callback callback) throws Exception;
	}

	private Object answer(int type, Call call) throws Exception {
		// The anonymous callback writes into this one-slot array. An error is stored as an
		// AssertionError and thrown later on the test thread.
		final Object[] answer = new Object[1];
		call.run(ServerService.create(app, type), new ServerService.Callback() {
			public void onSuccess(Object data) {
				answer[0] = data;
			}

			public void onError(int code, String message) {
				answer[0] = new AssertionError(code + " " + message);
			}
		});
		// Callbacks arrive asynchronously, so the test polls until one has filled the slot.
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
				// Each element's shape, followed by a space. For example, a String and an
				// ArrayList of Student give "[java.lang.String
				// java.util.ArrayList<com.melvevia.android.driving.entity.Student> ]".
				b.append(shape(part)).append(' ');
			}
			return b.append(']').toString();
		}
		if (o instanceof List) {
			// Only the first element is read, so an empty list throws IndexOutOfBoundsException.
			// Every compared call must therefore return a non-empty list.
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
		// Takes the first package StubServer holds, so loadPackage asks for one that exists.
		int packageId = StubServer.snapshot().getJSONArray("packages").getJSONObject(0).getInt("PackageId");
		String avatar = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
		String oldPassword = user.password, newPassword = HashUtils.hash("newPass99");
		// Insertion order is the run order, and it matters: changePassword and logout must run
		// before login.
		Map<String, Call> calls = new LinkedHashMap<String, Call>();
		calls.put("checkVersion", (s, c) -> s.checkVersion("1.0.0", c));
		calls.put("loadStudents", (s, c) -> s.loadStudents(1, 0, 10, 0, c));
		calls.put("loadStudent", (s, c) -> s.loadStudent(101, c));
		calls.put("loadPackage", (s, c) -> s.loadPackage(packageId, c));
		calls.put("loadComments", (s, c) -> s.loadComments(1, 10, 0, c));
		calls.put("uploadAvatar", (s, c) -> s.uploadAvatar(1, avatar, c));
		calls.put("changePassword", (s, c) -> s.changePassword(1, oldPassword, newPassword, newPassword, c));
		calls.put("loadPhotos", (s, c) -> s.loadPhotos(1, c));
		calls.put("sendCode", (s, c) -> s.sendCode(PHONE, c));
		calls.put("loadCoach", (s, c) -> s.loadCoach(1, c));
		calls.put("loadPackages", (s, c) -> s.loadPackages(1, c));
		calls.put("logout", (s, c) -> s.logout(1, c));
		// signs in again, after the sign-out above, with the password changed above
		calls.put("login", (s, c) -> s.login(user, c));
		// The login lambda reads user when it runs, which is after changePassword, so it signs in
		// with the new password.
		user.password = newPassword;
		for (Map.Entry<String, Call> call : calls.entrySet()) {
			// The REST answer comes first and the mock answer second, and the call name labels any
			// mismatch.
			assertEquals(call.getKey(), shape(answer(ServerService.TYPE_REMOTE, call.getValue())),
					shape(answer(ServerService.TYPE_MOCK, call.getValue())));
		}
	}

	@Test
	public void theMockStudentsProgressUsesTheServersStatusCodes() throws Exception {
		signIn();
		Map<String, Integer> codes = new HashMap<String, Integer>();
		// Maps each status name to the code the server gives for it.
		for (LearningProgressInfo p : ((Student) answer(ServerService.TYPE_REMOTE, (s, c) -> s.loadStudent(101, c))).subjectProgress) {
			codes.put(p.subjectStatus, p.statusCode);
		}
		for (LearningProgressInfo p : ((Student) answer(ServerService.TYPE_MOCK, (s, c) -> s.loadStudent(1, c))).subjectProgress) {
			// A name the server never gave maps to null and fails the comparison.
			assertEquals(p.subjectStatus, codes.get(p.subjectStatus), (Integer) p.statusCode);
		}
	}
}
