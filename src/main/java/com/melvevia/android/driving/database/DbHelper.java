/*
 * Keeps an SQLite cache with one coach row per id, the students of each coach split by status, and
 * the photos of each coach. Each save method deletes the matching rows and inserts the new list
 * inside one transaction. Each load method reads the rows back ordered by the autoincrement _id,
 * which is the order in which they were saved. The coach table does not use a delete: it relies on
 * ON CONFLICT REPLACE. All methods go through SQLiteOpenHelper, which creates the tables the first
 * time the database is opened.
 */
package com.melvevia.android.driving.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvevia.android.driving.entity.PhotoInfo;
import com.melvevia.android.driving.entity.Student;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of what the screens last showed: the coach (written by UserInfoFragment, read by
 * CoachLoadCallback), the students of each status per coach and the coach's photos.
 */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * The name chooses the database file. The version is fixed at 1, so onCreate runs only when
	 * that file does not exist yet.
	 */
	public DbHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// a coach row written again replaces the old one
		db.execSQL("CREATE TABLE coach (id INTEGER PRIMARY KEY ON CONFLICT REPLACE, name TEXT, avatar TEXT,"
				+ " junior TEXT, school TEXT, skill_scores REAL, service_scores REAL, sum_scores TEXT,"
				+ " comment_amount INTEGER)");
		// Student and photo rows get their own autoincrement _id. The server's id is an ordinary
		// column here, so the same student can be stored once for each coach and status pair.
		db.execSQL("CREATE TABLE student (_id INTEGER PRIMARY KEY AUTOINCREMENT, coach_id INTEGER, status INTEGER,"
				+ " id INTEGER, name TEXT, sex TEXT, mobile TEXT, avatar TEXT, package_id INTEGER,"
				+ " package_name TEXT, subject TEXT)");
		db.execSQL("CREATE TABLE photo (_id INTEGER PRIMARY KEY AUTOINCREMENT, coach_id INTEGER, id INTEGER,"
				+ " path TEXT, thumb_path TEXT, hash_code TEXT, status INTEGER, photo_size TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Replaces the stored students of this status (0 ongoing, 1 finished) and coach with the list.
	 */
	public void saveStudents(List<Student> students, int status, int coachId) {
		SQLiteDatabase db = getWritableDatabase();
		// The values follow the order of the placeholders in the where clauses below, coach_id
		// first and then status: coachId 7 with status 1 gives {"7", "1"}.
		String[] args = {String.valueOf(coachId), String.valueOf(status)};
		// The delete and the inserts commit together. If any insert throws, endTransaction runs
		// without setTransactionSuccessful, the transaction rolls back, and the previous list
		// stays in the table.
		db.beginTransaction();
		try {
			// Only this coach's rows with this status are cleared, so the other status and the
			// other coaches are kept. An empty list leaves no rows for this pair.
			db.delete("student", "coach_id=? AND status=?", args);
			for (Student student : students) {
				ContentValues values = new ContentValues();
				values.put("coach_id", coachId);
				values.put("status", status);
				values.put("id", student.id);
				values.put("name", student.name);
				values.put("sex", student.sex);
				values.put("mobile", student.mobile);
				values.put("avatar", student.avatarPath);
				values.put("package_id", student.packageId);
				values.put("package_name", student.packageName);
				values.put("subject", student.subject);
				db.insert("student", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public ArrayList<Student> loadStudents(int status, int coachId) {
		ArrayList<Student> students = new ArrayList<>();
		Cursor cursor = getReadableDatabase().query("student", null, "coach_id=? AND status=?",
				new String[]{String.valueOf(coachId), String.valueOf(status)}, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				Student student = new Student();
				// Only the columns written by saveStudents are filled in; every other Student
				// field keeps the value a new Student starts with.
				student.id = cursor.getInt(cursor.getColumnIndex("id"));
				student.name = cursor.getString(cursor.getColumnIndex("name"));
				student.sex = cursor.getString(cursor.getColumnIndex("sex"));
				student.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
				student.avatarPath = cursor.getString(cursor.getColumnIndex("avatar"));
				student.packageId = cursor.getInt(cursor.getColumnIndex("package_id"));
				student.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
				student.subject = cursor.getString(cursor.getColumnIndex("subject"));
				students.add(student);
			}
		} finally {
			// The cursor is closed in finally, so it is released even when reading a column
			// throws.
			cursor.close();
		}
		return students;
	}

	/**
	 * Replaces the stored photos of the coach with the list.
	 */
	public void savePhotos(int coachId, List<PhotoInfo> photos) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Photos are scoped by coach alone, with no status filter, so each save replaces every
			// photo row of that coach.
			db.delete("photo", "coach_id=?", new String[]{String.valueOf(coachId)});
			for (PhotoInfo photo : photos) {
				ContentValues values = new ContentValues();
				values.put("coach_id", coachId);
				values.put("id", photo.id);
				values.put("path", photo.path);
				// The photo's thumbneilPath field is stored in the thumb_path column and read back
				// from it by loadPhotos.
				values.put("thumb_path", photo.thumbneilPath);
				values.put("hash_code", photo.hashCode);
				values.put("status", photo.status);
				values.put("photo_size", photo.photoSize);
				db.insert("photo", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public ArrayList<PhotoInfo> loadPhotos(int coachId) {
		ArrayList<PhotoInfo> photos = new ArrayList<>();
		Cursor cursor = getReadableDatabase().query("photo", null, "coach_id=?",
				new String[]{String.valueOf(coachId)}, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				PhotoInfo photo = new PhotoInfo();
				photo.id = cursor.getInt(cursor.getColumnIndex("id"));
				photo.path = cursor.getString(cursor.getColumnIndex("path"));
				photo.thumbneilPath = cursor.getString(cursor.getColumnIndex("thumb_path"));
				photo.hashCode = cursor.getString(cursor.getColumnIndex("hash_code"));
				photo.status = cursor.getInt(cursor.getColumnIndex("status"));
				photo.photoSize = cursor.getString(cursor.getColumnIndex("photo_size"));
				photos.add(photo);
			}
		} finally {
			cursor.close();
		}
		return photos;
	}
}
