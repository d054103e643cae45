/*
 * Stores device messages in a per-device SQLite file and reads them back as lxIpc.Cloud.MsgItem
 * objects. The constructor opens the database through mivoDexDbHelper, and every later call works
 * on that one writable handle. Inserts skip any MsgId already present by asking IsExist first, so
 * MsgId acts as the de facto key that the table itself does not enforce. QueryAll hides rows
 * flagged IsDel, while Delete removes rows for good. Any call made after a failed construction
 * returns early or returns an empty result.
 */
package com.mivoDex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixviVan.lxIpc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class lgDbUtils {
    private static final String TAG = "lgDbUtils";
    /**
     * Passed to the helper as the schema version; raising it makes an existing file run onUpgrade,
     * which drops and recreates the table and so discards every stored message.
     */
    private static final int CurSqliteVersion = 2;
    private static SimpleDateFormat ymdhmsFormat = new SimpleDateFormat(
            "yyyyMMddHHmmss", java.util.Locale.ENGLISH);
    /**
     * Both stay null when the constructor rejects its arguments; every public method checks them
     * first and then does nothing, or returns false, null or an empty list.
     */
    private mivoDexDbHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * A null context or a null or empty devId leaves the object unopened rather than throwing, so
     * callers can test isOpen afterwards.
     */
    public lgDbUtils(Context context, String devId) {
        mDbHelper = null;
        mDb = null;

        if (context == null)
            return;
        if (devId == null)
            return;
        if (devId.length() < 1)
            return;
        // One database file per device: devId "abc" opens "abc.db", and DeleteDatabase builds the
        // same name to remove it.
        mDbHelper = new mivoDexDbHelper(context, devId + ".db", null, CurSqliteVersion);

        mDb = getDataBase();
    }

    public boolean isOpen() {
        if (mDb == null)
            return false;

        return mDb.isOpen();
    }

    public void Close() {
        if (mDb != null)
            mDb.close();
    }

    /**
     * Unlike the other methods, this needs neither helper nor open handle, only the context and
     * the devId used to build the file name.
     */
    public boolean DeleteDatabase(Context context, String devId) {
        return context.deleteDatabase(devId + ".db");
    }

    private SQLiteDatabase getDataBase() {
        if (mDbHelper == null)
            return null;
        return mDbHelper.getWritableDatabase();
    }

    /**
     * Writes the whole batch in one transaction, so either every new row is committed or none is.
     * Items that are null, or whose MsgId is already stored, are skipped.
     */
    public synchronized void Insert(List<lxIpc.Cloud.MsgItem> MsgIts) {
        if (mDbHelper == null || MsgIts == null || mDb == null) {
            return;
        }

        mDb.beginTransaction();
        try {
            for (lxIpc.Cloud.MsgItem msgIt : MsgIts) {
                if (msgIt == null)
                    continue;
                // IsExist runs on the same connection inside the open transaction, so it also sees
                // rows inserted earlier in this loop; a list holding the same MsgId twice stores
                // it once. A null MsgId makes the query throw, which skips
                // setTransactionSuccessful and rolls back the batch.
                if (IsExist(msgIt.MsgId)) {
                    continue;
                }
                ContentValues values = new ContentValues();
                // Batch rows always start as new and not deleted, whatever flags the incoming item
                // carries; the single-item Insert copies the item's flags instead.
                values.put(mivoDexDbHelper.TN_ISNEW, 1);
                values.put(mivoDexDbHelper.TN_ISDEL, 0);
                // Each field is put in its own try, so a failure on one column is printed and
                // leaves only that column out of the row, not the whole row.
                try {
                    values.put(mivoDexDbHelper.TN_Did, msgIt.Did);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    values.put(mivoDexDbHelper.TN_Ctime, msgIt.Ctime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    values.put(mivoDexDbHelper.TN_Utime, msgIt.Utime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    values.put(mivoDexDbHelper.TN_lat, msgIt.lat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    values.put(mivoDexDbHelper.TN_lon, msgIt.lon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    values.put(mivoDexDbHelper.TN_MsgId, msgIt.MsgId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    values.put(mivoDexDbHelper.TN_Name, msgIt.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    values.put(mivoDexDbHelper.TN_FList, msgIt.FlJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mDb.insert(mivoDexDbHelper.TABLENAME, null, values);
            }
            // Only this mark makes endTransaction commit; if anything throws before it, all
            // inserts in the batch are rolled back.
            mDb.setTransactionSuccessful();
        } finally {
            // Ends the transaction even when a row throws, so the connection is not left locked.
            mDb.endTransaction();
        }
    }

    /**
     * Stores one item as given, including its IsNew and IsDel flags, and does nothing if its MsgId
     * already exists. No transaction is opened, so the row is committed by the insert itself.
     */
    public synchronized void Insert(lxIpc.Cloud.MsgItem MsgIt) {
        if (mDbHelper == null || MsgIt == null || mDb == null) {
            return;
        }

        if (IsExist(MsgIt.MsgId)) {
            return;
        }
        ContentValues values = new ContentValues();
        // Boolean values are bound as 1 or 0, matching the INTEGER columns that QueryAll turns
        // back into booleans by testing against 0.
        values.put(mivoDexDbHelper.TN_ISNEW, MsgIt.IsNew);
        values.put(mivoDexDbHelper.TN_ISDEL, MsgIt.IsDel);

        try {
            values.put(mivoDexDbHelper.TN_Did, MsgIt.Did);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put(mivoDexDbHelper.TN_Ctime, MsgIt.Ctime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put(mivoDexDbHelper.TN_Utime, MsgIt.Utime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            values.put(mivoDexDbHelper.TN_lat, MsgIt.lat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put(mivoDexDbHelper.TN_lon, MsgIt.lon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put(mivoDexDbHelper.TN_MsgId, MsgIt.MsgId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put(mivoDexDbHelper.TN_Name, MsgIt.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put(mivoDexDbHelper.TN_FList, MsgIt.FlJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDb.insert(mivoDexDbHelper.TABLENAME, null, values);
    }

    /**
     * Reads every row in insertion order and rebuilds the items. Rows flagged IsDel are left out,
     * so a soft-deleted message stays in the file but is never returned here. The result is an
     * empty list, never null, when the database is unopened or the query yields no cursor.
     */
    public List<lxIpc.Cloud.MsgItem> QueryAll() {
        List<lxIpc.Cloud.MsgItem> MsgLsit = new ArrayList<lxIpc.Cloud.MsgItem>();

        if (mDbHelper == null || mDb == null) {
            return MsgLsit;
        }

        Cursor cursor = mDb.query(mivoDexDbHelper.TABLENAME, null, null, null,
                null, null, null, null);
        if (cursor == null)
            return MsgLsit;
        while (cursor.moveToNext()) {
            lxIpc.Cloud.MsgItem item = new lxIpc.Cloud.MsgItem();
            cursor.getLong(cursor
                    .getColumnIndex(mivoDexDbHelper.TN_ID));
            // Any nonzero value counts as true, so 1 and, for example, 2 both mean deleted.
            item.IsDel = cursor.getInt(cursor
                    .getColumnIndex(mivoDexDbHelper.TN_ISDEL)) == 0 ? false
                    : true;
            item.IsNew = cursor.getInt(cursor
                    .getColumnIndex(mivoDexDbHelper.TN_ISNEW)) == 0 ? false
                    : true;

            // getColumnIndex returns -1 for an unknown column, and reading at -1 throws; the catch
            // leaves that field at the item's default value and moves on to the next one.
            try {
                item.Did = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_Did));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.Ctime = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_Ctime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.Utime = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_Utime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.lat = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_lat));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.lon = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_lon));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.name = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_Name));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.MsgId = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_MsgId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.FlJson = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_FList));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps the first 19 characters of longer Utime values; a stored value of 23
            // characters comes back as its first 19, and shorter values are left unchanged.
            if (item.Utime != null && item.Utime.length() > 19)
                item.Utime = item.Utime.substring(0, 19);
            // The attachment list is rebuilt from the stored FList text before the IsDel test, so
            // deleted rows are parsed too and then dropped.
            item.initFlist(item.FlJson);
            if(item.IsDel)
                continue;
            // If logging or adding throws, the exception is swallowed and that item is simply left
            // out of the result.
            try{
                Log.d(TAG, "QueryAll: " + item.toString());
                MsgLsit.add(item);
            }catch (Exception e){
            }
        }
        cursor.close();

        return MsgLsit;
    }

    /**
     * Returns the first row whose MsgId column equals the number written as text, or null when
     * there is none. Unlike QueryAll it returns rows flagged IsDel and keeps Utime at its full
     * length.
     */
    public lxIpc.Cloud.MsgItem QueryMsgId(long MsgId) {
        lxIpc.Cloud.MsgItem item = null;
        if (mDbHelper == null || mDb == null) {
            return item;
        }

        // The long is turned into its decimal text, so it matches only a stored MsgId written
        // exactly that way; 42 matches "42" but not "042".
        Cursor cursor = mDb.query(mivoDexDbHelper.TABLENAME, null,
                mivoDexDbHelper.TN_MsgId + "=?", new String[]{MsgId + ""},
                null, null, null);

        if (cursor.moveToNext()) {
            item = new lxIpc.Cloud.MsgItem();
            cursor.getLong(cursor
                    .getColumnIndex(mivoDexDbHelper.TN_ID));
            item.IsDel = cursor.getInt(cursor
                    .getColumnIndex(mivoDexDbHelper.TN_ISDEL)) == 0 ? false
                    : true;
            item.IsNew = cursor.getInt(cursor
                    .getColumnIndex(mivoDexDbHelper.TN_ISNEW)) == 0 ? false
                    : true;
            try {
                item.Did = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_Did));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.Ctime = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_Ctime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.Utime = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_Utime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.lat = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_lat));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.lon = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_lon));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.name = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_Name));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.MsgId = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_MsgId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                item.FlJson = cursor.getString(cursor
                        .getColumnIndex(mivoDexDbHelper.TN_FList));
            } catch (Exception e) {
                e.printStackTrace();
            }
            item.initFlist(item.FlJson);
            Log.d(TAG, "QueryAll: " + item.toString());
        }

        cursor.close();
        return item;
    }

    /**
     * Removes every row with this MsgId from the file, unlike the IsDel flag, which only hides a
     * row from QueryAll.
     */
    public void Delete(String MsgId) {
        if (mDbHelper == null || mDb == null) {
            return;
        }
        mDb.delete(mivoDexDbHelper.TABLENAME, mivoDexDbHelper.TN_MsgId + "=?",
                new String[]{MsgId});
    }

    /**
     * Rewrites every column, including both flags, of all rows whose MsgId matches the item's. If
     * no row matches, nothing changes and nothing is inserted.
     */
    public void Updata(lxIpc.Cloud.MsgItem MsgIt) {
        if (mDbHelper == null || mDb == null || MsgIt == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(mivoDexDbHelper.TN_ISNEW, MsgIt.IsNew);
        values.put(mivoDexDbHelper.TN_ISDEL, MsgIt.IsDel);

        try {
            values.put(mivoDexDbHelper.TN_Did, MsgIt.Did);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put(mivoDexDbHelper.TN_Ctime, MsgIt.Ctime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put(mivoDexDbHelper.TN_Utime, MsgIt.Utime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put(mivoDexDbHelper.TN_lat, MsgIt.lat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put(mivoDexDbHelper.TN_lon, MsgIt.lon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put(mivoDexDbHelper.TN_MsgId, MsgIt.MsgId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put(mivoDexDbHelper.TN_Name, MsgIt.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            values.put(mivoDexDbHelper.TN_FList, MsgIt.FlJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The item's MsgId is used both as a new value and as the match key, so the key column is
        // written with the value it already holds.
        mDb.update(mivoDexDbHelper.TABLENAME, values,
                mivoDexDbHelper.TN_MsgId + "=?", new String[]{MsgIt.MsgId});
    }

    /**
     * Reports whether any row, deleted-flagged or not, has this MsgId, so a message that QueryAll
     * hides still blocks a new insert with the same id.
     */
    public boolean IsExist(String MsgId) {
        if (mDbHelper == null || mDb == null) {
            return false;
        }

        Cursor cursor = mDb.query(mivoDexDbHelper.TABLENAME, null,
                mivoDexDbHelper.TN_MsgId + "=?", new String[]{MsgId}, null,
                null, null);
        if (cursor == null) {
            return false;
        }
        // One matching row is enough; the row count is never read.
        boolean bFind = cursor.moveToNext();
        cursor.close();
        return bFind;
    }
}
