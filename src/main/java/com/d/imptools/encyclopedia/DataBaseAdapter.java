/*
 * Loads the whole games table into a static list of string maps, keeps a sorted list of game names
 * and the highest favourite number, and offers static reads and writes of single rows by id. The
 * constructor must run first, since it opens the database and sets every static field the other
 * methods use; building another adapter replaces them. A favourite value of 0 means not marked,
 * and each new mark takes the number after the current maximum. Writes go to the database only;
 * dataBaseList stays the snapshot taken at construction.
 */
package com.d.imptools.encyclopedia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DataBaseAdapter {

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_TEXT = "text";
	public static final String COLUMN_COUNT_ACCESS = "countAccess";
	public static final String COLUMN_FAVORITE = "favorite";
	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_NOTE_ADD_TIME = "noteAddTime";
	public static final String TABLE_NAME = "games";

	/**
	 * Snapshot of every row at construction, with each column read as a string.
	 */
	public static ArrayList<HashMap<String, String>> dataBaseList;
	public static ArrayList<String> gameNames = new ArrayList<>();
	public static final String DB_FILENAME = DataBaseHelper.DB_FILENAME;

	public static DataBaseHelper dataBaseHelper;
	public static SQLiteDatabase sqLiteDatabase;
	/**
	 * Highest favourite value, taken from the loaded rows and raised by one on each
	 * setFavorite(id, true).
	 */
	public static int maxFavoriteNumber;

	private Context context;

	public DataBaseAdapter (Context context) {
		this.context = context;
		dataBaseHelper = new DataBaseHelper(context);
		sqLiteDatabase = dataBaseHelper.open();

		dataBaseList = new ArrayList<>();
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);

		while (cursor.moveToNext()) {
			HashMap<String, String> row = new HashMap<>();
			row.put(COLUMN_ID, cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
			row.put(COLUMN_NAME, cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
			row.put(COLUMN_TEXT, cursor.getString(cursor.getColumnIndex(COLUMN_TEXT)));
			row.put(COLUMN_COUNT_ACCESS, cursor.getString(cursor.getColumnIndex(COLUMN_COUNT_ACCESS)));
			row.put(COLUMN_FAVORITE, cursor.getString(cursor.getColumnIndex(COLUMN_FAVORITE)));
			row.put(COLUMN_NOTE, cursor.getString(cursor.getColumnIndex(COLUMN_NOTE)));
			row.put(COLUMN_NOTE_ADD_TIME, cursor.getString(cursor.getColumnIndex(COLUMN_NOTE_ADD_TIME)));
			dataBaseList.add(row);
		}
		cursor.close();

		// Order matters: the maximum must be known before refreshFavoriteSequence decides whether
		// to renumber.
		maxFavoriteNumber = calculateMaxFavorite();
		refreshFavoriteSequence();
		setSortedNamesList();

	}

	/**
	 * Below Integer.MAX_VALUE / 2 (1073741823) nothing changes; at or above it, favourite values
	 * 5, 9 and 1073741900 become 1, 2 and 3.
	 */
	private static void refreshFavoriteSequence() {
		int newNumber = 1;
		// перенумеровываем избранное, когда номера становятся слишком большими
		if (maxFavoriteNumber >= Integer.MAX_VALUE / 2) {
			// One pass over the favourites in the order of their old numbers, the max included, so
			// values keep their relative order; maxFavoriteNumber itself is not updated here, so
			// marks made in this run still sort after the favourites already loaded.
			Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{COLUMN_ID}, COLUMN_FAVORITE + " > 0", null, null, null, COLUMN_FAVORITE);
			while (cursor.moveToNext()) {
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_FAVORITE, newNumber++);
				String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
				sqLiteDatabase.update(TABLE_NAME, cv, COLUMN_ID + " = " + id, null);
			}
			cursor.close();
		}
	}

	public static ArrayList<HashMap<String, String>> getDataBaseList() {
		return dataBaseList;
	}

	/**
	 * Clears gameNames first, so a repeated construction does not duplicate names;
	 * String.compareTo is case-sensitive, so "Zip" sorts before "apple".
	 */
	private static void setSortedNamesList () {
		gameNames.clear();

		for (HashMap<String, String> map : dataBaseList) {
			gameNames.add(map.get(COLUMN_NAME));
		}

		Collections.sort(gameNames, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});
	}

	public static String getMaxFavoriteCountToString () {
		return Integer.toString(maxFavoriteNumber);
	}

	/**
	 * Scans the loaded rows, not the database, so it returns 0 for an empty table and ignores
	 * marks set after loading; a null or non-numeric favourite makes parseInt throw.
	 */
	public static int calculateMaxFavorite () {
		int max = 0;

		for (HashMap<String, String> map : dataBaseList) {
			int favoriteCount = Integer.parseInt(map.get(COLUMN_FAVORITE));
			if (favoriteCount > max) {
				max = favoriteCount;
			}
		}
		return max;
	}

	/**
	 * The row must exist, since reading position 0 of an empty cursor throws.
	 */
	public static String getTextById (int id) {
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{COLUMN_ID,COLUMN_TEXT}, COLUMN_ID + " = " + id, null, null, null, null);
		cursor.moveToPosition(0);
		String text = cursor.getString(cursor.getColumnIndex(COLUMN_TEXT));
		cursor.close();
		return text;
	}

	public static String getNoteById (String id) {
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{COLUMN_ID,COLUMN_NOTE}, COLUMN_ID + " = ?", new String[]{id}, null, null, null);
		cursor.moveToPosition(0);
		String note = cursor.getString(cursor.getColumnIndex(COLUMN_NOTE));
		cursor.close();
		return note;
	}

	public static void setNoteById (String id, String noteText) {
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_NOTE}, COLUMN_ID + " = ?", new String[]{id}, null, null, null);
		cursor.moveToPosition(0);
		cursor.close();

		// Stores the note together with the current time in milliseconds in one update.
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NOTE, noteText);
		cv.put(COLUMN_NOTE_ADD_TIME, System.currentTimeMillis());
		sqLiteDatabase.update(TABLE_NAME, cv, COLUMN_ID + " = ?", new String[]{id});
	}

	/**
	 * Reads the stored count, adds one and writes it back in a second statement; "4" becomes 5.
	 */
	public static void incrementCountAccess (String id) {
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_COUNT_ACCESS}, COLUMN_ID + " = ?", new String[]{id}, null, null, null);
		cursor.moveToPosition(0);
		int count = Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_COUNT_ACCESS))) + 1;
		cursor.close();

		ContentValues cv = new ContentValues();
		cv.put(COLUMN_COUNT_ACCESS, count);
		sqLiteDatabase.update(TABLE_NAME, cv, COLUMN_ID + " = ?", new String[]{id});
	}

	public static boolean isFavorite(String id) {
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_FAVORITE}, COLUMN_ID + " = ?", new String[]{id}, null, null, null);
		cursor.moveToPosition(0);
		// Any value other than "0" counts as favourite, so every number written by setFavorite
		// reads as true.
		boolean favorite = !(cursor.getString(cursor.getColumnIndex(COLUMN_FAVORITE)).equals("0"));
		cursor.close();
		return favorite;
	}

	public static void setFavorite (String id, boolean favorite) {
		String value;
		if (favorite) {
			// Pre-increment: with a maximum of 7, the row gets "8" and the maximum becomes 8, so
			// the newest mark sorts after earlier ones; unmarking writes "0" and leaves the
			// maximum unchanged.
			value = Integer.toString(++maxFavoriteNumber);
		} else value = "0";

		ContentValues cv = new ContentValues();
		cv.put(COLUMN_FAVORITE, value);
		sqLiteDatabase.update(TABLE_NAME, cv, COLUMN_ID + " = ?", new String[]{id});
	}

}
