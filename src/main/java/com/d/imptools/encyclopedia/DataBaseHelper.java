package com.d.imptools.encyclopedia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.d.imptools.GlobalAdapter;
import com.d.imptools.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prepared database file that is copied from assets rather than built through onCreate.
 */
class DataBaseHelper extends SQLiteOpenHelper {
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_TEXT = "text";
	public static final String COLUMN_COUNT_ACCESS = "countAccess";
	public static final String COLUMN_FAVORITE = "favorite";
	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_NOTE_ADD_TIME = "noteAddTime";
	public static final String TABLE_NAME = "games";
	private static final String DATABASE_NAME = "gamesData";
	private static final int DATABASE_VERSION = 1;

	private static String dbPath = null;
	public static String DB_FILENAME = "improvAll-en.db";
	private Context context;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		// The file name follows the app language; any other language keeps the last value set,
		// since DB_FILENAME is static.
		if (GlobalAdapter.language.equals("en")) DB_FILENAME = "improvAll-en.db";
		if (GlobalAdapter.language.equals("fr")) DB_FILENAME = "improvAll-fr.db";
		if (GlobalAdapter.language.equals("ru")) DB_FILENAME = "improvAll.db";

		this.context = context;
		// The database lives in the app's files directory, not in the default database directory
		// that SQLiteOpenHelper uses.
		dbPath = this.context.getFilesDir().getPath() + "/" + DB_FILENAME;
		tryCreateDB();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//Этот метод вызывается, когда БД ещё не существует, чтобы создать все таблицы и заполнить начальными данными, но у нас сам файл БД приложение подсовывает
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Этот метод вызывается при смене версии БД, можно будет тут обновлять данные
	}

	public boolean tryCreateDB() {
		boolean copied = false;

		// проверка, вдруг БД уже существует, тогда создавать повторно не вижу смысла
		File f = new File(dbPath);
		// An existing file is never overwritten, so updated assets do not replace an earlier copy.
		if (f.exists() && f.isFile()) return false;

		// если не существует БД, копируем в память из assets
		try {
			try (OutputStream myOutput = new FileOutputStream(f);
				 InputStream myInput = context.getAssets().open(DB_FILENAME)) {
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at the end of the stream; 0 is never returned for a non-empty
				// buffer.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
			}
			copied = true;
		} catch (Exception e) {
			// A partial copy is removed, so the next launch copies the asset again.
			f.delete();
			Toast.makeText(context, R.string.imput_output_error, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

		return copied;
	}

	public SQLiteDatabase open() {
		return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
}
