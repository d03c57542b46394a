/*
 * SQLite helper with two tables, product and favourite. It is opened in the constructor, so the
 * created and upgraded flags that the open callbacks set can be read right away and cleared with
 * upateStatus. Every product query and write passes the language through product() first, while
 * favourites keep the language exactly as given. Reads go through exists() or cursors that are
 * closed in finally blocks.
 */
package com.drabetia.phrasebook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the paid state of each scenario (product) per language, and the favourite
 * phrases of each learn language in the order they were added. Product languages are stored by
 * their prefix ("en_US" and "en" are both "en"), as BillingController and ScenarioBean use them.
 */
public class DataHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "phrasebook.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Set only inside onCreate and onUpgrade, which run during the first open in the constructor.
	 */
	private boolean created = false;
	private boolean upgraded = false;

	public DataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opened at once, so getCreated and getUpgraded answer for this start.
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key (sid, lang) allows one paid row per scenario and language prefix.
		db.execSQL("CREATE TABLE product (sid TEXT NOT NULL, lang TEXT NOT NULL, paid INTEGER NOT NULL, PRIMARY KEY (sid, lang))");
		// The autoincrement id records the order of insertion, and UNIQUE (tid, lang) keeps
		// duplicates of a favourite out of a language.
		db.execSQL("CREATE TABLE favourite (id INTEGER PRIMARY KEY AUTOINCREMENT, tid TEXT NOT NULL, lang TEXT NOT NULL, UNIQUE (tid, lang))");
		created = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgraded = true;
	}

	/** True when the database was made during this start. */
	public boolean getCreated() {
		return created;
	}

	/** True when the database was upgraded from an older version during this start. */
	public boolean getUpgraded() {
		return upgraded;
	}

	/** Clears the created and upgraded flags once the data has been loaded with them. */
	public void upateStatus() {
		created = false;
		upgraded = false;
	}

	private static String product(String lang) {
		// Keeps the part before the first underscore or hyphen: "pt-BR" gives "pt", and "en" stays
		// "en".
		return lang.split("[_-]")[0];
	}

	private boolean exists(String sql, String... args) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			// moveToFirst is true only when the query returned a row.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public boolean isExistProduct(String sid) {
		// Matches the scenario in any language.
		return exists("SELECT 1 FROM product WHERE sid = ?", sid);
	}

	public boolean isExistProduct(String sid, String lang) {
		return exists("SELECT 1 FROM product WHERE sid = ? AND lang = ?", sid, product(lang));
	}

	public void insertPaidProduct(String sid, int paid, String lang) {
		ContentValues values = new ContentValues();
		values.put("sid", sid);
		values.put("lang", product(lang));
		values.put("paid", paid);
		// CONFLICT_REPLACE overwrites an existing row, so inserting again with paid 0 resets a
		// paid product.
		getWritableDatabase().insertWithOnConflict("product", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private void setPaid(String sid, String lang, int paid) {
		ContentValues values = new ContentValues();
		values.put("paid", paid);
		// Changes nothing when no row exists for the pair; it never creates one.
		getWritableDatabase().update("product", values, "sid = ? AND lang = ?", new String[]{sid, product(lang)});
	}

	public void updatePaidProduct(String sid, String lang) {
		setPaid(sid, lang, 1);
	}

	public void refundPaidProduct(String sid, String lang) {
		setPaid(sid, lang, 0);
	}

	public boolean isPaid(String sid, String lang) {
		return exists("SELECT 1 FROM product WHERE sid = ? AND lang = ? AND paid = 1", sid, product(lang));
	}

	/** A language is paid when it has products and none of them is unpaid. */
	public boolean isPaid(String lang) {
		// Rows paid 1 and 1 give true, 1 and 0 give false, and no rows at all give false.
		return exists("SELECT 1 FROM product WHERE lang = ?", product(lang))
				&& !exists("SELECT 1 FROM product WHERE lang = ? AND paid = 0", product(lang));
	}

	public void addFav(Term term, String lang) {
		addFav(term.getId(), lang);
	}

	public void addFav(String tid, String lang) {
		ContentValues values = new ContentValues();
		values.put("tid", tid);
		// Stored without product(), so "en_US" and "en" keep separate favourite lists.
		values.put("lang", lang);
		// CONFLICT_IGNORE leaves an existing favourite with its old id, and so with its old place
		// in the order.
		getWritableDatabase().insertWithOnConflict("favourite", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void deleteFav(String tid, String lang) {
		getWritableDatabase().delete("favourite", "tid = ? AND lang = ?", new String[]{tid, lang});
	}

	public boolean isFavourite(String tid, String lang) {
		return exists("SELECT 1 FROM favourite WHERE tid = ? AND lang = ?", tid, lang);
	}

	/** True when the phrase is a favourite in at least count languages. */
	public boolean isGlobalFavourite(String tid, int count) {
		// Counts the rows of this phrase across all languages.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM favourite WHERE tid = ?", new String[]{tid});
		try {
			return cursor.moveToFirst() && cursor.getInt(0) >= count;
		} finally {
			cursor.close();
		}
	}

	/** The favourite phrase ids of a language, oldest first, joined by "|"; "" when none. */
	public String getFavouriteList(String lang) {
		StringBuilder list = new StringBuilder();
		// Ordering by id means that a favourite deleted and added again moves to the end;
		// saveFavouriteOrder depends on this.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT tid FROM favourite WHERE lang = ? ORDER BY id", new String[]{lang});
		try {
			while (cursor.moveToNext()) {
				if (list.length() > 0)
					list.append("|");
				list.append(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return list.toString();
	}
}
