/*
 * Stores course progress per item in SQLite: getInstance hands out a helper tied to the current
 * application object, onCreate makes the single table, and CourseStudyRecordDao reads and writes
 * its rows. Because resourceId is the primary key, each item has at most one row.
 */
package com.galmetra.lib.base.dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.blankj.utilcode.util.Utils

/**
 * The app's local database.
 */
class AppRemoteDatabase private constructor(val context: Context) : SQLiteOpenHelper(context, "app_remote.db", null, 1) {

    /**
     * Runs only when the database file does not exist yet; finished holds 0 or 1, because SQLite
     * has no boolean type.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE course_study_record (resourceId TEXT PRIMARY KEY, recordId TEXT, sourceId TEXT, courseId TEXT, " +
                "chapterId TEXT, recordTime INTEGER, timeToFinish INTEGER, currentPosition INTEGER, providerCorpCode TEXT, " +
                "resourceType TEXT, finished INTEGER)"
        )
    }

    /**
     * Runs only when the constructor's version exceeds the file's; it changes nothing.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getCourseStudyRecordDao() = CourseStudyRecordDao(this)

    companion object {
        // A cached helper is reused only while it was built on the object Utils.getApp() returns
        // now; @Synchronized stops two threads from building two helpers.
        private var instance: AppRemoteDatabase? = null

        /** The database of the running app. */
        @Synchronized
        fun getInstance(): AppRemoteDatabase =
            instance?.takeIf { it.context === Utils.getApp() } ?: AppRemoteDatabase(Utils.getApp()).also { instance = it }
    }
}

/**
 * Local progress of one course item (positions and times in seconds).
 */
class CourseStudyRecordBean(
    val resourceId: String,
    val recordId: String?,
    val sourceId: String?,
    val courseId: String?,
    val chapterId: String?,
    val recordTime: Long,
    val timeToFinish: Int,
    val currentPosition: Int,
    val providerCorpCode: String?,
    val resourceType: String?,
    val finished: Boolean
)

class CourseStudyRecordDao(private val database: AppRemoteDatabase) {
    /**
     * resourceId is bound as an argument, and use closes the cursor even on the early null return
     * when nothing matches.
     */
    fun queryCourseStudyRecordByResourceId(resourceId: String?): CourseStudyRecordBean? =
        database.readableDatabase.rawQuery("SELECT * FROM course_study_record WHERE resourceId = ?", arrayOf(resourceId)).use { c ->
            if (!c.moveToFirst()) return null
            fun text(column: String) = c.getString(c.getColumnIndexOrThrow(column))
            fun number(column: String) = c.getLong(c.getColumnIndexOrThrow(column))
            // Integer columns come back as Long; the positions are narrowed to Int, and finished
            // reads true only for a stored 1.
            CourseStudyRecordBean(text("resourceId"), text("recordId"), text("sourceId"), text("courseId"), text("chapterId"),
                number("recordTime"), number("timeToFinish").toInt(), number("currentPosition").toInt(), text("providerCorpCode"),
                text("resourceType"), number("finished") == 1L)
        }

    /** Saves the record, replacing the resource's earlier one. */
    fun saveCourseStudyRecord(record: CourseStudyRecordBean) {
        val values = ContentValues().apply {
            put("resourceId", record.resourceId)
            put("recordId", record.recordId)
            put("sourceId", record.sourceId)
            put("courseId", record.courseId)
            put("chapterId", record.chapterId)
            put("recordTime", record.recordTime)
            put("timeToFinish", record.timeToFinish)
            put("currentPosition", record.currentPosition)
            put("providerCorpCode", record.providerCorpCode)
            put("resourceType", record.resourceType)
            put("finished", if (record.finished) 1 else 0)
        }
        // CONFLICT_REPLACE deletes any row with this resourceId first, so saving position 120 and
        // then 300 leaves one row holding 300.
        database.writableDatabase.insertWithOnConflict("course_study_record", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
