/*
 * Persists full banner promotions in a SQLite table and chooses which to show. update first writes
 * every promotion in the JSON array, changing the row with the same PID or inserting one. It then
 * queries the table and keeps only rows whose PID came in this same array, so the server's list
 * bounds the answer while the table supplies the stored DNS marks. setDoNotShow flips DNS to 1 for
 * one PID and may run between updates.
 */
package com.galtevel.ingamesp.banner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The promotions of the full banner, in the table DBItem describes. DoNotShow stays as the user
 * set it when a promotion comes again.
 */
public class BannerDatabase extends SQLiteOpenHelper implements DBItem {

	public BannerDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// PID is the primary key, so update's match by PID changes at most one row; DNS defaults
		// to 0, so an inserted promotion without DNS starts out shown.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + PID + " TEXT PRIMARY KEY, " + RT + " INTEGER, " + ED + " TEXT, "
				+ IN + " TEXT, " + IU + " TEXT, " + PU + " TEXT, " + S + " INTEGER, " + DNS + " INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every row with its DNS mark; later updates insert the promotions again
		// with DNS back at 0.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/** Keeps the promotions the server sent; answers the ones to show: live, not DoNotShow, by Sequence. */
	public List<ContentValues> update(JSONArray promotions) throws JSONException {
		SQLiteDatabase db = getWritableDatabase();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < promotions.length(); i++) {
			JSONObject p = promotions.getJSONObject(i);
			ContentValues values = new ContentValues();
			for (String column : Column) {
				// Only keys present in the JSON are written, so on update a column the server
				// leaves out keeps its stored value.
				if (p.has(column))
					values.put(column, p.getString(column));
			}
			ids.add(p.getString(PID));
			// update answers the number of rows changed; 0 means no row has this PID yet, so the
			// promotion is inserted instead.
			if (db.update(TABLE_NAME, values, PID + " = ?", new String[] { p.getString(PID) }) == 0)
				db.insert(TABLE_NAME, null, values);
		}

		// ED is stored as text, so the cutoff is text in the same fixed-width layout, and string
		// order matches time order only while ED uses it, e.g. hour 09 sorts before 10; Locale.US
		// keeps the digits ASCII.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		List<ContentValues> live = new ArrayList<ContentValues>();
		// Passing Column as the projection puts the cursor's columns in Column's order, which
		// c.getString(i) below relies on.
		Cursor c = db.query(TABLE_NAME, Column, DNS + " = 0 AND " + ED + " > ?", new String[] { now }, null, null, S + " ASC");
		while (c.moveToNext()) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < Column.length; i++) {
				values.put(Column[i], c.getString(i));
			}
			// Rows of promotions the server no longer sends stay in the table but are left out of
			// the answer.
			if (ids.contains(values.getAsString(PID)))
				live.add(values);
		}
		c.close();
		return live;
	}

	public void setDoNotShow(String promotionId) {
		ContentValues values = new ContentValues();
		values.put(DNS, 1);
		getWritableDatabase().update(TABLE_NAME, values, PID + " = ?", new String[] { promotionId });
	}
}
