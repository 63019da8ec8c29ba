package com.rallator.roguerats;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Base for the table helpers: each call opens the single database file in the app data directory,
 * works on it, then closes it.
 */
public class DataAccessHelper {
	private static final String DB_NAME = "RogueRats.rdb";
    private static final float LATEST_DB_VERSION = 1.0f;
	private String _dbPath = null;
	private Context _context = null;
	private SQLiteDatabase _database = null;

	/**
	 * Reads the current Unity activity, so this must be built after that activity exists. Failures
	 * are only logged.
	 */
	public DataAccessHelper() {
		_context = UnityPlayer.currentActivity;
		_dbPath = _context.getApplicationInfo().dataDir + "/";

        try {
            updateDatabaseIfNeeded();
        }
        catch(Exception ex)
        {
            Log.v("BG", ex.getMessage());
        }
	}

	private void copyDataBase() throws IOException
	{
		//Open your local db as the input stream
		InputStream myInput = _context.getAssets().open("db/" + DB_NAME);

		// Path of the database copy
		String outFileName = _dbPath + DB_NAME;

		//Open the target file as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		try {
			// read returns -1 at end of stream, which ends the copy.
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			//Close the streams, also when the copy fails
			myOutput.close();
			myInput.close();
		}
	}

	protected void openDatabase() throws Exception
	{
		// If database does not exists, copy from assets
		File file = new File(_dbPath + DB_NAME);
		// The asset is copied only on first open; an existing file is kept, so later changes to
		// the asset do not reach it.
		if (!file.exists()) {
			try {
				copyDataBase();
			} catch (IOException e) {
				// A partial copy is removed, so the next open copies again.
				file.delete();
				throw new Exception("Error copying database: " + e.getMessage());
			}
		}

		// Open the database
		try {
			// Opened read-write because the helpers both update and insert rows.
			_database = SQLiteDatabase.openDatabase(_dbPath + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException ex) {
			throw new Exception("Error opening database: " + ex.getMessage());
		}
	}

	protected void closeDatabase()
	{
		// Null when no open has succeeded yet.
		if (_database != null) _database.close();
	}

	public Cursor executeQuery(String query, String[] tokens)
	{
		return _database.rawQuery(query, tokens);
	}

	public void executeCommand(String query, String[] tokens)
	{
		_database.execSQL(query, tokens);
	}

	protected boolean stringToBool(String boolString)
	{
		// Case and surrounding spaces are ignored: " true " gives true, and anything else, such as
		// "yes", gives false.
		return (boolString.trim().toUpperCase(Locale.getDefault()).compareTo("TRUE") == 0);
	}

	protected String boolToString(boolean boolValue)
	{
		// Upper case matches what stringToBool reads back.
		return (boolValue) ? "TRUE" : "FALSE";
	}

    public void updateDatabaseIfNeeded() throws Exception
    {
        try
        {
            openDatabase();
            String query = "SELECT version FROM Version";
            Cursor c = executeQuery(query, new String[0]);
            // An empty Version table counts as 1.0, which is not below the latest, so no update
            // runs.
            float currentVersion = 1.0f;

            if(c.getCount() > 0)
            {
                c.moveToFirst();
                currentVersion = c.getFloat(c.getColumnIndex("version"));
            }
            c.close();

            if(currentVersion < LATEST_DB_VERSION)
            {
                Log.v("BG", "Updating database");
                updateDatabase();
            }
        }
        catch(Exception ex)
        {
            Log.v("BG", "Error upgrading database");
        }
        finally
        {
            // Closed in finally so the file is released even when the query fails.
            closeDatabase();
        }
    }

    private void updateDatabase() throws Exception {
        _database.beginTransaction();
        //TODO: Update script
        _database.endTransaction();
    }
}
