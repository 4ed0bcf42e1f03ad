/*
 * Implements WorkDao over a Room database for the `work` table. The constructor builds three
 * statement adapters once: they bind a Work into the INSERT, DELETE-by-id and UPDATE-by-id
 * statements. Each write method runs its adapter inside its own transaction. The two read methods
 * run SELECT queries and rebuild each row into a Work through its thirteen-argument constructor,
 * finding columns by name. All methods share the one RoomDatabase handle, and the column order in
 * each SQL string must match the bind indices in the matching adapter.
 */
package com.renrilio.atma.Database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renrilio.atma.model.Work;

import java.util.ArrayList;
import java.util.List;

/**
 * Needed because the adapter fields below use raw types while the write methods pass them a Work.
 */
@SuppressWarnings("unchecked")
public final class WorkDao_Impl implements WorkDao {
  /**
   * Every query, statement adapter and transaction in this class runs through this one database
   * handle.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT statement and the code that binds a Work's thirteen fields into it;
   * insertWork calls it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfWork;

  /**
   * Binds only the id, for deleteWork.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWork;

  /**
   * Binds all fields plus the id again for the WHERE clause, for updateWork.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfWork;

  public WorkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWork = new EntityInsertionAdapter<Work>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new Work built with id 0 hands SQLite a
        // NULL key. If `id` is an integer primary key, SQLite then assigns the next rowid. A
        // non-zero id such as 5 is inserted as 5, and OR ABORT makes a clash with an existing id
        // fail the statement.
        return "INSERT OR ABORT INTO `work`(`id`,`villageId`,`activityId`,`subActivityId`,`otherActivity`,`workDate`,`fromTime`,`toTime`,`workHours`,`latitude`,`longtitude`,`currentLocation`,`imageUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Work value) {
        // Indices 1 to 13 follow the column list in createQuery. Reordering either side silently
        // stores values in the wrong columns. The four int fields are bound directly because a
        // primitive can't be null.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVillageId());
        stmt.bindLong(3, value.getActivityId());
        stmt.bindLong(4, value.getSubActivityId());
        // Nullable string fields take an explicit bindNull, because the Android statement binders
        // reject a null String. The same pattern repeats for parameters 6 to 13.
        if (value.getOtherActivity() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOtherActivity());
        }
        if (value.getWorkDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWorkDate());
        }
        if (value.getFromTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFromTime());
        }
        if (value.getToTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getToTime());
        }
        if (value.getWorkHours() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getWorkHours());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLatitude());
        }
        if (value.getLongtitude() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLongtitude());
        }
        if (value.getCurrentLocation() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCurrentLocation());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getImageUrl());
        }
      }
    };
    this.__deletionAdapterOfWork = new EntityDeletionOrUpdateAdapter<Work>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so the other fields of the passed Work play no part. A Work whose
        // id isn't stored deletes nothing.
        return "DELETE FROM `work` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Work value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfWork = new EntityDeletionOrUpdateAdapter<Work>(__db) {
      @Override
      public String createQuery() {
        // SET rewrites id as well, but parameters 1 and 14 both come from getId, so the row keeps
        // its id. The update finds the row by that id and overwrites every other column.
        return "UPDATE OR ABORT `work` SET `id` = ?,`villageId` = ?,`activityId` = ?,`subActivityId` = ?,`otherActivity` = ?,`workDate` = ?,`fromTime` = ?,`toTime` = ?,`workHours` = ?,`latitude` = ?,`longtitude` = ?,`currentLocation` = ?,`imageUrl` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Work value) {
        // Parameters 1 to 13 use the same order and null handling as the insert adapter.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVillageId());
        stmt.bindLong(3, value.getActivityId());
        stmt.bindLong(4, value.getSubActivityId());
        if (value.getOtherActivity() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOtherActivity());
        }
        if (value.getWorkDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWorkDate());
        }
        if (value.getFromTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFromTime());
        }
        if (value.getToTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getToTime());
        }
        if (value.getWorkHours() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getWorkHours());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLatitude());
        }
        if (value.getLongtitude() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLongtitude());
        }
        if (value.getCurrentLocation() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCurrentLocation());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getImageUrl());
        }
        // Parameter 14 fills the WHERE clause. If no row has this id, nothing is updated and no
        // error is raised.
        stmt.bindLong(14, value.getId());
      }
    };
  }

  @Override
  public void insertWork(final Work work) {
    // If the insert throws, for example on an ABORT for a duplicate id, setTransactionSuccessful
    // is skipped. endTransaction in finally then rolls the transaction back, and the exception
    // still reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWork.insert(work);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWork(final Work work) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, but the count is discarded here. Deleting a
      // Work that isn't stored therefore passes silently.
      __deletionAdapterOfWork.handle(work);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWork(final Work work) {
    __db.beginTransaction();
    try {
      // As in deleteWork, the affected-row count is dropped, so updating a missing id goes
      // unnoticed.
      __updateAdapterOfWork.handle(work);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Work> loadAllWorks() {
    // SQLite identifiers are case-insensitive, so WORK and ID match the `work` table and its `id`
    // column. Rows come back in ascending id order.
    final String _sql = "SELECT * FROM WORK ORDER BY ID";
    // Takes a pooled query object with zero bind arguments. It is handed back in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop. If a column is missing from
      // the table, this throws IllegalArgumentException instead of reading the wrong column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVillageId = _cursor.getColumnIndexOrThrow("villageId");
      final int _cursorIndexOfActivityId = _cursor.getColumnIndexOrThrow("activityId");
      final int _cursorIndexOfSubActivityId = _cursor.getColumnIndexOrThrow("subActivityId");
      final int _cursorIndexOfOtherActivity = _cursor.getColumnIndexOrThrow("otherActivity");
      final int _cursorIndexOfWorkDate = _cursor.getColumnIndexOrThrow("workDate");
      final int _cursorIndexOfFromTime = _cursor.getColumnIndexOrThrow("fromTime");
      final int _cursorIndexOfToTime = _cursor.getColumnIndexOrThrow("toTime");
      final int _cursorIndexOfWorkHours = _cursor.getColumnIndexOrThrow("workHours");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongtitude = _cursor.getColumnIndexOrThrow("longtitude");
      final int _cursorIndexOfCurrentLocation = _cursor.getColumnIndexOrThrow("currentLocation");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      // Sized to the row count up front. An empty table yields an empty list rather than null.
      final List<Work> _result = new ArrayList<Work>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Work _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpVillageId;
        _tmpVillageId = _cursor.getInt(_cursorIndexOfVillageId);
        final int _tmpActivityId;
        _tmpActivityId = _cursor.getInt(_cursorIndexOfActivityId);
        final int _tmpSubActivityId;
        _tmpSubActivityId = _cursor.getInt(_cursorIndexOfSubActivityId);
        final String _tmpOtherActivity;
        _tmpOtherActivity = _cursor.getString(_cursorIndexOfOtherActivity);
        final String _tmpWorkDate;
        _tmpWorkDate = _cursor.getString(_cursorIndexOfWorkDate);
        final String _tmpFromTime;
        _tmpFromTime = _cursor.getString(_cursorIndexOfFromTime);
        final String _tmpToTime;
        _tmpToTime = _cursor.getString(_cursorIndexOfToTime);
        final String _tmpWorkHours;
        _tmpWorkHours = _cursor.getString(_cursorIndexOfWorkHours);
        final String _tmpLatitude;
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        final String _tmpLongtitude;
        _tmpLongtitude = _cursor.getString(_cursorIndexOfLongtitude);
        final String _tmpCurrentLocation;
        _tmpCurrentLocation = _cursor.getString(_cursorIndexOfCurrentLocation);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        // Argument order must match the Work constructor's parameter order. Swapping two String
        // columns here would compile and still mix up the fields.
        _item = new Work(_tmpId,_tmpVillageId,_tmpActivityId,_tmpSubActivityId,_tmpOtherActivity,_tmpWorkDate,_tmpFromTime,_tmpToTime,_tmpWorkHours,_tmpLatitude,_tmpLongtitude,_tmpCurrentLocation,_tmpImageUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object returned to the pool even when mapping throws,
      // so neither is leaked.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Work selectWorkById(final int workId) {
    final String _sql = "SELECT * FROM WORK WHERE id = ?";
    // One bind slot, filled by workId at index 1 just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVillageId = _cursor.getColumnIndexOrThrow("villageId");
      final int _cursorIndexOfActivityId = _cursor.getColumnIndexOrThrow("activityId");
      final int _cursorIndexOfSubActivityId = _cursor.getColumnIndexOrThrow("subActivityId");
      final int _cursorIndexOfOtherActivity = _cursor.getColumnIndexOrThrow("otherActivity");
      final int _cursorIndexOfWorkDate = _cursor.getColumnIndexOrThrow("workDate");
      final int _cursorIndexOfFromTime = _cursor.getColumnIndexOrThrow("fromTime");
      final int _cursorIndexOfToTime = _cursor.getColumnIndexOrThrow("toTime");
      final int _cursorIndexOfWorkHours = _cursor.getColumnIndexOrThrow("workHours");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongtitude = _cursor.getColumnIndexOrThrow("longtitude");
      final int _cursorIndexOfCurrentLocation = _cursor.getColumnIndexOrThrow("currentLocation");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final Work _result;
      // Only the first row is read. An id with no matching row makes the method return null, which
      // callers must check before using the result.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpVillageId;
        _tmpVillageId = _cursor.getInt(_cursorIndexOfVillageId);
        final int _tmpActivityId;
        _tmpActivityId = _cursor.getInt(_cursorIndexOfActivityId);
        final int _tmpSubActivityId;
        _tmpSubActivityId = _cursor.getInt(_cursorIndexOfSubActivityId);
        final String _tmpOtherActivity;
        _tmpOtherActivity = _cursor.getString(_cursorIndexOfOtherActivity);
        final String _tmpWorkDate;
        _tmpWorkDate = _cursor.getString(_cursorIndexOfWorkDate);
        final String _tmpFromTime;
        _tmpFromTime = _cursor.getString(_cursorIndexOfFromTime);
        final String _tmpToTime;
        _tmpToTime = _cursor.getString(_cursorIndexOfToTime);
        final String _tmpWorkHours;
        _tmpWorkHours = _cursor.getString(_cursorIndexOfWorkHours);
        final String _tmpLatitude;
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        final String _tmpLongtitude;
        _tmpLongtitude = _cursor.getString(_cursorIndexOfLongtitude);
        final String _tmpCurrentLocation;
        _tmpCurrentLocation = _cursor.getString(_cursorIndexOfCurrentLocation);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _result = new Work(_tmpId,_tmpVillageId,_tmpActivityId,_tmpSubActivityId,_tmpOtherActivity,_tmpWorkDate,_tmpFromTime,_tmpToTime,_tmpWorkHours,_tmpLatitude,_tmpLongtitude,_tmpCurrentLocation,_tmpImageUrl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
