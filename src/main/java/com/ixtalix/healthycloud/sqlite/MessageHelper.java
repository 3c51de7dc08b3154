/*
 * Keeps push messages in a local SQLite table keyed by message id, so each message is stored once
 * and its read flag survives later inserts. insert adds rows, getAll lists them newest first, and
 * setAllRead and isHasNews work on the isRead column, where 0 means unread and 1 read.
 */
package com.ixtalix.healthycloud.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtalix.healthycloud.model.MMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的推送消息
 */
public class MessageHelper extends SQLiteOpenHelper {
	private static final String TABLE = "message";

	public MessageHelper(Context context) {
		// Database file message.db at schema version 1.
		super(context, "message.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// isRead defaults to 0, so a freshly inserted message counts as unread.
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, title TEXT, content TEXT, time TEXT,"
				+ " type INTEGER, isRead INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 保存消息,已保存的消息保持原有的已读状态
	 */
	public void insert(MMessage message) {
		ContentValues values = new ContentValues();
		values.put("id", message.id);
		values.put("title", message.title);
		values.put("content", message.content);
		values.put("time", message.time);
		values.put("type", message.type);
		// CONFLICT_IGNORE leaves a row with the same id untouched, read flag and all, so new title
		// or content for a known id is dropped.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * 全部消息,新的在前
	 */
	public List<MMessage> getAll() {
		List<MMessage> list = new ArrayList<MMessage>();
		// time is TEXT, so the order is by string comparison and is newest first only for
		// fixed-width times written largest unit first.
		Cursor c = getReadableDatabase().rawQuery("SELECT id, title, content, time, type, isRead FROM " + TABLE
				+ " ORDER BY time DESC", null);
		try {
			while (c.moveToNext()) {
				MMessage m = new MMessage();
				m.id = c.getString(0);
				m.title = c.getString(1);
				m.content = c.getString(2);
				m.time = c.getString(3);
				m.type = c.getInt(4);
				m.isRead = c.getInt(5) == 1;
				list.add(m);
			}
		} finally {
			// Closing in finally releases the cursor even if a getter throws.
			c.close();
		}
		return list;
	}

	/**
	 * 全部标为已读
	 */
	public void setAllRead() {
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		// Only rows still at 0 are touched.
		getWritableDatabase().update(TABLE, values, "isRead = ?", new String[] { "0" });
	}

	/**
	 * 是否有未读消息
	 */
	public boolean isHasNews() {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE isRead = ?",
				new String[] { "0" });
		try {
			// An empty result makes moveToFirst false, which reads as no unread messages.
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}
}
