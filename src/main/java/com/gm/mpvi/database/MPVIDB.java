package com.gm.mpvi.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;

import com.gm.mpvi.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to create data base, copy data from assets, upgrading and perfroming
 * queries and fetching data.
 */
public class MPVIDB extends SQLiteOpenHelper {

    // The Android's default system path
    private static String DB_PATH_PREFIX = "/data/data/";
    private static String DB_PATH_SUFFIX = "/databases/";

    private String DB_NAME;
    private final String DB_PATH;

    private SQLiteDatabase myDataBase;

    private final Context myContext;
    /**
     * The same pattern both writes and parses the last-modified stamp, so stored values must keep
     * this 12-hour form with its AM/PM marker.
     */
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aaa", Locale.US);

    private int SQL_DB_VERSION = 2;

    /**
     * Data base constructor. Trying to override the data base. Upon change of
     * app version code , overrides the database with new data base with latest
     * data.
     * 
     * Passing 1 as db version because, we are always going to override the data
     * base.
     */
    public MPVIDB(Context ctx) {
        // Both the helper's name and DB_NAME come from the same string resource, so the helper and
        // the copy code work on one file.
        super(ctx, ctx.getString(R.string.dbName), null, 1);
        this.myContext = ctx;
        DB_NAME = myContext.getString(R.string.dbName);
        // DB_PATH + DB_NAME is the file that checkDataBase opens and copyDataBase overwrites.
        DB_PATH = DB_PATH_PREFIX + ctx.getPackageName() + DB_PATH_SUFFIX;

    }

    /**
     * Returns the handle from the last open. Every query method closes it before returning, so it
     * may be closed or null.
     */
    public SQLiteDatabase getMyDataBase() {
        return myDataBase;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     */
    public synchronized void createDataBase() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this.myContext);
        // -1 when no version has been stored yet, so the first run always copies.
        int oldVersion = preferences.getInt(
                myContext.getString(R.string.dbPrefVersion), -1);
        PackageInfo info;
        /*
         * Overrides the database, with application's new database upon app
         * version code change or database doesn't exist.
         */
        try {
            info = myContext.getPackageManager().getPackageInfo(
                    myContext.getPackageName(), 0);
            SQL_DB_VERSION = info.versionCode;
            // Copies when the app's versionCode has risen since the last copy, or when the file
            // cannot be opened. A lower versionCode alone never triggers a copy.
            if (oldVersion < SQL_DB_VERSION || !checkDataBase()) {
                SharedPreferences.Editor preferencesEditor = preferences.edit();
                preferencesEditor.putInt(
                        myContext.getString(R.string.dbPrefVersion),
                        SQL_DB_VERSION);
                preferencesEditor.commit(); /*
                                             * new version , set the version code
                                             * in shared preferences.
                                             */
                this.getReadableDatabase();
                // The getReadableDatabase call above creates the databases directory and a file,
                // so the output stream has a target. The copy then overwrites that file.
                copyDataBase();
                this.close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info nothing is copied and the stored version stays as it was.
            Log.e("NameNotFoundException", "Copying databse" + e.getMessage());
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application. If we always override the database, this
     * is not required.
     * 
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            // Opening read-only serves as the existence test. Any SQLiteException, including one
            // from an unreadable file, counts as missing.
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // database does't exist yet.
            Log.e("MPVIDB", "database does't exist yet." + e.getMessage());
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder.
     * */
    private void copyDataBase() {
        /*
         * Open your local db as the input stream
         */
        InputStream myInput = null;
        /*
         * Path to the just created empty db
         */
        String outFileName = null;
        /*
         * Open the empty db as the output stream
         */
        OutputStream myOutput = null;
        try {
            myInput = myContext.getAssets().open(DB_NAME);

            /*
             * Open the empty db as the output stream
             */
            outFileName = DB_PATH + DB_NAME;
            myOutput = new FileOutputStream(outFileName);

            /*
             * transfer bytes from the input file to the output file
             */
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the asset. With a non-empty buffer it does not return
            // 0 before that.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } catch (IOException ioe) {
            // Errors are logged and the stored version is cleared, so the next createDataBase
            // copies again. The file may hold a partial copy.
            Log.e("MPVIDB.copyDataBase()", "Error " + ioe.getMessage());
            PreferenceManager.getDefaultSharedPreferences(myContext).edit()
                    .remove(myContext.getString(R.string.dbPrefVersion)).commit();
        } finally {
            if (myOutput != null) {
                try {
                    myOutput.close();
                } catch (IOException ioe) {
                    Log.e("MPVIDB.copyDataBase()", "Error " + ioe.getMessage());
                }
            }
            if (myInput != null) {
                try {
                    myInput.close();
                } catch (IOException ioe) {
                    Log.e("MPVIDB.copyDataBase()", "Error " + ioe.getMessage());
                }

            }
        }
    }

    /**
     * Open the database, so we can query it
     * */
    private void openDataBase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READONLY);

    }

    /**
     * Open the database, so we can insert data.
     * */
    private void openWriteableDataBase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READWRITE);

    }

    @Override
    public synchronized void close() {

        // Releases the handle opened by the query methods before the helper releases its own.
        if (myDataBase != null)
            myDataBase.close();

        super.close();

    }

    /**
     * do nothing - we override the database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    /*
     * do nothing - we override the database upon application version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Queries data base and constructs array list of fuel type strings.
     * Retuning array list of fuel type strings.
     * 
     * @return ArrayList<String>
     */
    public ArrayList<String> getFuelType() {
        // Opens read-only for this call only. The whole helper is closed before returning. Returns
        // an empty list when the query gives no rows.
        openDataBase();
        ArrayList<String> listFuelType = new ArrayList<String>();
        Cursor c = myDataBase.rawQuery(
                myContext.getString(R.string.dbQryFuelData), null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            listFuelType.add(getRowDataAtColumn(c, R.string.dbColFuel));
            c.moveToNext();
        }
        c.close();
        this.close();

        return listFuelType;
    }

    /**
     * Queries data base to check , if the data model Year, Make and , Model
     * data is older than one day. last modified date stored in the data base.
     * 
     * @param year
     * @return boolean
     */
    public boolean checkIfResponseIsOld(String year) {
        // Stale means the stamp lies before this moment minus one calendar day.
        boolean isOld = false;
        openDataBase();
        Date todaysDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(todaysDate);
        cal.add(Calendar.DATE, -1);
        todaysDate = cal.getTime();
        String lastModifiedDate = null;
        Cursor c = myDataBase.rawQuery(
                myContext.getString(R.string.dbQryLMData, year), null);
        c.moveToFirst();

        // If several rows match, only the last row's value is kept.
        while (!c.isAfterLast()) {
            lastModifiedDate = getRowDataAtColumn(c,
                    R.string.dbLastModifield);
            c.moveToNext();
        }
        c.close();
        this.close();
        try {
            // A missing stamp gives false. A stamp that does not fit the pattern is logged and the
            // result is false.
            isOld = lastModifiedDate != null
                    && format.parse(lastModifiedDate).before(todaysDate);
        } catch (ParseException e) {
            Log.e("Error", "Parsing lastmodified date:" + e.getMessage());
        }
        return isOld;
    }

    /**
     * Insert YMMData in the database data is overwritten by truncating the and
     * inserting the contents.
     * 
     * @param ymmData
     */
    public void insertResponseData(JSONArray ymmData) {
        openWriteableDataBase();
        String query = myContext.getString(R.string.dbQryInsertYMMData);
        SQLiteStatement statement = myDataBase.compileStatement(query);
        try {
            // Re-enabled in the finally block whatever the outcome.
            myDataBase.setLockingEnabled(false);
            // The delete, the inserts and the date update commit together, and only if
            // setTransactionSuccessful is reached.
            myDataBase.beginTransaction();
            /**
             * Clearing the Year, Make and , Model data.
             */

            myDataBase
                    .execSQL(myContext
                            .getString(R.string.dbQryDeleteYMMData));
            /**
             * Processing all the ymm data.
             */
            int count = ymmData.length();
            for (int i = 0; i < count; i++) {
                // Each element needs the keys year, make, model, fuelType and syskey. A missing
                // key throws JSONException. Bind positions 1-5 must follow the placeholder order
                // in dbQryInsertYMMData.
                JSONObject jsonObj = (JSONObject) ymmData.get(i);
                statement.bindString(1, jsonObj.getString("year"));
                statement.bindString(2, jsonObj.getString("make"));
                statement.bindString(3, jsonObj.getString("model"));
                statement.bindString(4, jsonObj.getString("fuelType"));
                statement.bindString(5, jsonObj.getString("syskey"));
                // The statement is reused; each bind overwrites its position from the previous
                // row.
                statement.executeInsert();
            }
            /**
             * Updating last modified date of the Year, Make and , Model. Upon
             * successful acquisition.
             */
            myDataBase.execSQL(myContext.getString(
                    R.string.dbQryUpdLMData,
                    format.format(new Date()), myContext
                            .getString(R.string.dbYearMakeModelData)));

            myDataBase.setTransactionSuccessful();
        } catch (SQLException se) {
            Log.e("SQLException", " inserting ymm data " + se.getMessage());
        } catch (JSONException e) {
            Log.e("Json exception", " Parsing ymm data " + e.getMessage());
        } finally {
            if (myDataBase.inTransaction()) {
                myDataBase.endTransaction();
            }
            myDataBase.setLockingEnabled(true);
            this.close();
        }

    }

    /**
     * Looks up the column by the name held in a string resource. SQL NULL becomes "".
     */
    private String getRowDataAtColumn(Cursor c, int columnStringId) {
        String data = c.getString(c.getColumnIndex(myContext
                .getString(columnStringId)));
        return (data != null ? data : "");
    }

    /**
     * Reads year, make, model and sys key per row; fuel type is not copied. Returns an empty list
     * when there are no rows.
     */
    public ArrayList<YMMRecordVO> getYMMData() {
        openDataBase();
        ArrayList<YMMRecordVO> listYMMRecords = new ArrayList<YMMRecordVO>();
        Cursor c = myDataBase.rawQuery(
                myContext.getString(R.string.dbQryYMMData), null);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            YMMRecordVO ymmRecord = new YMMRecordVO();
            ymmRecord.setYear(getRowDataAtColumn(c, R.string.dbColYear));
            ymmRecord.setMake(getRowDataAtColumn(c, R.string.dbColMake));
            ymmRecord.setModel(getRowDataAtColumn(c, R.string.dbColModel));
            ymmRecord.setSysKey(getRowDataAtColumn(c, R.string.dbColSysKey));
            listYMMRecords.add(ymmRecord);
            c.moveToNext();
        }
        c.close();
        this.close();
        return listYMMRecords;
    }
}
