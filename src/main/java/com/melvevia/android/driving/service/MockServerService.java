package com.melvevia.android.driving.service;

import android.location.Location;
import android.os.AsyncTask;

import com.melvevia.android.driving.entity.MelveviaUser;

import java.util.HashSet;

/**
 * Offline backend that returns canned data from local tasks. Methods with empty bodies never call
 * their callback, so callers waiting on them get no result.
 */
public class MockServerService extends ServerService {

	private static MockServerService instance;

    private MockServerService(){

    }

	/**
	 * Lazily creates one shared instance; the lock makes concurrent first calls produce a single
	 * object.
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
	public final void checkVersion(String code, Callback callback) {
		new VersionCheckTask(this,callback).execute();
	}

	@Override
	public final void loadList(int page, int count, int model, int filter, Callback callback) {
		new CourseListTask(this,callback).execute();
	}

	@Override
	public final void refresh(int courseId, Callback callback) {
		new CourseInfoTask(this,callback).execute();
	}

	@Override
	public final void queryByKey(int coachId, String keyword, Callback callback) {
	}

	@Override
	public final void sync(int packageId, Callback callback) {
		new PackageLoadTask(this, callback).execute();
	}

	@Override
	public final void loadPage(int type, int id, int page,
			Callback callback) {
		new CommentsLoadTask(this,callback,id,page).execute();
	}

	@Override
	public final void loadByName(int coachId, String name, Callback callback) {
		new AvatarUrlTask(this,callback).execute();
	}

	@Override
	public final void clearCache(int courseId, Callback callback) {
	}

	@Override
	public final void submitForm(int courseId, String coachName, String start1,
			String end1, Callback callback) {
		new StatusTask(this,callback).execute();
	}

	@Override
	public final void sendNotice(int studentId, String note) {
	}

	@Override
	public final void deleteByKey(int studentId, String key, Callback callback) {
	}

	/**
	 * Returns null, so callers of uploadFile must handle a missing task.
	 */
	@Override
	public final AsyncTask uploadFile(String mCurPath, boolean force, long offset, UploadListener listener) {
		return null;
	}

	@Override
	public final void feedback(int courseId, Callback callback) {
		new PhotoListTask(this,callback).execute();
	}

	@Override
	public final void bindAccount(String account, Callback callback) {
		new SessionTask(this,callback).execute();
	}

	@Override
	public final void loadById(int coachId, Callback callback) {
		new ActionTask(this,callback).execute();
	}

	@Override
	public final void deleteItem(int studentId, Callback callback) {
		new CoachDetailTask(this,callback).execute();
	}

	/**
	 * Method names here do not match the tasks they start; the task chosen decides which canned
	 * data the caller receives.
	 */
	@Override
	public final void favorite(int coachId, Callback callback) {
		new PackageListTask(this,callback).execute();
	}

	@Override
	public final void cancel(int courseId, Callback callback) {}

	@Override
	public final void reportLocation(int courseId, Location location) {}

	@Override
	public final void updateUser(MelveviaUser user, Callback callback) {
		new CoachLoadTask(this,callback).execute();
	}

	@Override
	public final void uploadImage(int courseId, String fileName, UploadListener callback) {
	}

	@Override
	public final void loadByIds(HashSet<Integer> ids, Callback callback) {
	}
}
