/*
 * Implements ServerService as a process-wide singleton, the choice ServerService.create makes for
 * TYPE_MOCK. Most calls start a fresh AsyncTask built from this instance and the caller's
 * callback, so any result reaches the callback later through that task rather than before the call
 * returns.
 */
package com.melvevia.android.driving.service;

import android.location.Location;
import android.os.AsyncTask;

import com.melvevia.android.driving.entity.MelveviaUser;

import java.util.HashSet;

public class MockServerService extends ServerService {

	/**
	 * Created lazily by getInstance; the private constructor keeps any other copy from being made,
	 * so every caller shares this one object.
	 */
	private static MockServerService instance;

    private MockServerService(){

    }

	/**
	 * The class lock is taken on every call, so the null check and the creation happen as one step
	 * and two threads racing on first use still get the same object.
	 */
	public static ServerService getInstance() {
		synchronized (MockServerService.class) {
			if (instance == null) {
				instance = new MockServerService();
			}
		}
		return instance;
	}

	@Override
	public final void checkVersion(String versionName, Callback callback) {
		// The version name is not passed on; VersionCheckTask hands its result to the callback
		// from onPostExecute, on the main thread.
		new VersionCheckTask(this,callback).execute();
	}

	@Override
	public final void loadStudents(int coachId, int status, int pageSize, int pageNumber, Callback callback) {
		new CourseListTask(this,callback).execute();
	}

	@Override
	public final void loadStudent(int studentId, Callback callback) {
		new CourseInfoTask(this,callback).execute();
	}

	@Override
	public final void updateIntroduce(int coachId, String introduce, Callback callback) {
	}

	@Override
	public final void loadPackage(int packageId, Callback callback) {
		new PackageLoadTask(this, callback).execute();
	}

	@Override
	public final void loadComments(int coachId, int pageSize, int pageNumber,
			Callback callback) {
		// Only this call forwards request arguments to its task, here the page size and page
		// number.
		new CommentsLoadTask(this,callback,pageSize,pageNumber).execute();
	}

	@Override
	public final void uploadAvatar(int coachId, String avatar, Callback callback) {
		new AvatarUrlTask(this,callback).execute();
	}

	@Override
	public final void passSubject(int progressId, Callback callback) {
	}

	@Override
	public final void changePassword(int coachId, String oldPassword, String newPassword,
			String confirmPassword, Callback callback) {
		new StatusTask(this,callback).execute();
	}

	@Override
	public final void updatePhoneToken(int userId, String token) {
	}

	@Override
	public final void sendFeedback(int userId, String description, Callback callback) {
	}

	/**
	 * Returns null, so callers of downloadFile must handle a missing task.
	 */
	@Override
	public final AsyncTask downloadFile(String url, boolean forceUpdate, long offset, UploadListener listener) {
		return null;
	}

	@Override
	public final void loadPhotos(int coachId, Callback callback) {
		new PhotoListTask(this,callback).execute();
	}

	@Override
	public final void sendCode(String phoneNumber, Callback callback) {
		new SessionTask(this,callback).execute();
	}

	@Override
	public final void logout(int coachId, Callback callback) {
		new ActionTask(this,callback).execute();
	}

	@Override
	public final void loadCoach(int coachId, Callback callback) {
		new CoachDetailTask(this,callback).execute();
	}

	@Override
	public final void loadPackages(int coachId, Callback callback) {
		new PackageListTask(this,callback).execute();
	}

	@Override
	public final void loadCommentSummary(int coachId, Callback callback) {}

	@Override
	public final void reportLocation(int userId, Location location) {}

	@Override
	public final void login(MelveviaUser user, Callback callback) {
		new CoachLoadTask(this,callback).execute();
	}

	@Override
	public final void uploadImage(int coachId, String hashFileName, UploadListener callback) {
	}

	@Override
	public final void deletePhotos(HashSet<Integer> photoIds, Callback callback) {
	}
}
