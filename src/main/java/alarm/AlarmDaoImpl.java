/*
 * Implements AlarmDao on a Room database. Each suspend write runs a prepared statement inside a
 * transaction through CoroutinesRoom.execute, and each suspend read builds Alarm objects from a
 * cursor. observeAll returns a Flow that re-queries whenever the alarms table changes. The
 * insertion, deletion and update adapters and the shared statements are built once in the
 * constructor and reused by every call. Insert and update bind the ten Alarm fields in the same
 * column order, and reads map columns back by name, with isEnabled stored as 1/0 and absent
 * backups as NULL.
 */
package alarm;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * AlarmDao 的数据库实现。
 */
@SuppressWarnings("unchecked")
public final class AlarmDaoImpl implements AlarmDao {

  // === 数据库引用 ===

  private final RoomDatabase database;

  // === 预编译 SQL 语句 ===

  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter deletionAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  private final SharedSQLiteStatement setEnabledStatement;

  private final SharedSQLiteStatement deleteStatement;

  // === 构造函数 ===

  public AlarmDaoImpl(RoomDatabase __db) {
    // Every adapter and statement below is bound to this same database, so they share its
    // connection and transactions.
    this.database = __db;
    // 新闹钟插入：id=0 表示自动生成新主键（nullif 把 0 变成 NULL 触发自增）。
    this.insertionAdapter = new EntityInsertionAdapter(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means an alarm whose nonzero id already exists overwrites that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `alarms` (`id`,`hour`,`minute`,`primaryStation`,`backupStation1`,`backupStation2`,`isEnabled`,`repeatDays`,`label`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Object entity) {
        // The base class calls this Object overload, which casts and delegates, so anything other
        // than an Alarm throws ClassCastException.
        bind(statement, (Alarm) entity);
      }

      protected void bind(SupportSQLiteStatement statement, Alarm entity) {
        // Indices 1-10 follow the column list in createQuery(). Reordering either one requires
        // reordering the other.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getHour());
        statement.bindLong(3, entity.getMinute());
        // primaryStation and label need no null branch because the Alarm constructor rejects null
        // for both.
        statement.bindString(4, entity.getPrimaryStation());
        if (entity.getBackupStation1() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getBackupStation1());
        }
        if (entity.getBackupStation2() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getBackupStation2());
        }
        // The boolean is written as 1 or 0, and the read methods turn any nonzero value back into
        // true.
        statement.bindLong(7, entity.isEnabled() ? 1L : 0L);
        statement.bindLong(8, entity.getRepeatDays());
        statement.bindString(9, entity.getLabel());
        statement.bindLong(10, entity.getCreatedAt());
      }
    };
    // 删闹钟：主键绑定。
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      protected String createQuery() {
        // Only the id is bound, so the other fields of the passed Alarm do not affect which row is
        // removed.
        return "DELETE FROM `alarms` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Object entity) {
        bind(statement, (Alarm) entity);
      }

      protected void bind(SupportSQLiteStatement statement, Alarm entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // 改闹钟：全部字段重写，并以 id=? 定位行。
    this.updateAdapter = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      protected String createQuery() {
        // The id is bound twice, at index 1 in SET and index 11 in WHERE, with the same value, so
        // the row keeps its key while every other column is overwritten. OR ABORT makes a
        // constraint violation abort this statement with an exception.
        return "UPDATE OR ABORT `alarms` SET `id` = ?,`hour` = ?,`minute` = ?,`primaryStation` = ?,`backupStation1` = ?,`backupStation2` = ?,`isEnabled` = ?,`repeatDays` = ?,`label` = ?,`createdAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Object entity) {
        bind(statement, (Alarm) entity);
      }

      protected void bind(SupportSQLiteStatement statement, Alarm entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getHour());
        statement.bindLong(3, entity.getMinute());
        statement.bindString(4, entity.getPrimaryStation());
        if (entity.getBackupStation1() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getBackupStation1());
        }
        if (entity.getBackupStation2() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getBackupStation2());
        }
        statement.bindLong(7, entity.isEnabled() ? 1L : 0L);
        statement.bindLong(8, entity.getRepeatDays());
        statement.bindString(9, entity.getLabel());
        statement.bindLong(10, entity.getCreatedAt());
        // Index 11 is the WHERE id. An id with no row matches nothing and changes nothing.
        statement.bindLong(11, entity.getId());
      }
    };
    // 启用/禁用闹钟：只改 isEnabled，不动其他字段，UPDATE 返回受影响行数但被丢弃。
    this.setEnabledStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new flag as 1/0 and parameter 2 is the id, which is the order
        // setEnabled binds them.
        final String _query = "UPDATE alarms SET isEnabled = ? WHERE id = ?";
        return _query;
      }
    };
    // 删除闹钟：按主键精确删除。
    this.deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM alarms WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * 返回空列表。
   */
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  // === 具体方法实现 ===

  @Override
  public Object update(final Alarm alarm, final Continuation $completion) {
    // Passing true runs the callable as a write through Room's transaction handling. The caller
    // suspends until it finishes and gets Unit.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful() is reached only after handle() returns without throwing, and
        // endTransaction() runs in finally either way. Keep handle() between beginTransaction() and
        // setTransactionSuccessful(). The same pattern is used in insert and delete.
        database.beginTransaction();
        try {
          // handle() returns the number of rows changed, which is dropped here, so updating an id
          // with no row completes without error.
          updateAdapter.handle(alarm);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getEnabledAlarms(final Continuation $completion) {
    // The query has no ORDER BY, so no row order is promised to callers.
    final String _sql = "SELECT * FROM alarms WHERE isEnabled = 1";
    // The query has no parameters, hence 0. The pooled statement is handed back in the finally
    // block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets cancelling the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Alarm>>() {
      @Override
      public List<Alarm> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, so the column order of
          // SELECT * does not matter. A missing column throws IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
          final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
          final int _cursorIndexOfPrimaryStation = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryStation");
          final int _cursorIndexOfBackupStation1 = CursorUtil.getColumnIndexOrThrow(_cursor, "backupStation1");
          final int _cursorIndexOfBackupStation2 = CursorUtil.getColumnIndexOrThrow(_cursor, "backupStation2");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final int _cursorIndexOfRepeatDays = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatDays");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // getCount() presizes the list. A query with no rows returns an empty list, never null.
          final List<Alarm> _result = new ArrayList<Alarm>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Alarm _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpHour;
            _tmpHour = _cursor.getInt(_cursorIndexOfHour);
            final int _tmpMinute;
            _tmpMinute = _cursor.getInt(_cursorIndexOfMinute);
            final String _tmpPrimaryStation;
            // A NULL here, or in label, would be rejected by the Alarm constructor's null check.
            _tmpPrimaryStation = _cursor.getString(_cursorIndexOfPrimaryStation);
            final String _tmpBackupStation1;
            // The backup columns are nullable, so NULL is mapped to null and passed on as an
            // absent backup.
            if (_cursor.isNull(_cursorIndexOfBackupStation1)) {
              _tmpBackupStation1 = null;
            } else {
              _tmpBackupStation1 = _cursor.getString(_cursorIndexOfBackupStation1);
            }
            final String _tmpBackupStation2;
            if (_cursor.isNull(_cursorIndexOfBackupStation2)) {
              _tmpBackupStation2 = null;
            } else {
              _tmpBackupStation2 = _cursor.getString(_cursorIndexOfBackupStation2);
            }
            final boolean _tmpIsEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
            // Any nonzero stored value counts as enabled.
            _tmpIsEnabled = _tmp != 0;
            final int _tmpRepeatDays;
            _tmpRepeatDays = _cursor.getInt(_cursorIndexOfRepeatDays);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            // This is the positional constructor, so the argument order must match Alarm's
            // parameter list: id, hour, minute, primary, the two backups, enabled, repeatDays,
            // label, createdAt.
            _item = new Alarm(_tmpId,_tmpHour,_tmpMinute,_tmpPrimaryStation,_tmpBackupStation1,_tmpBackupStation2,_tmpIsEnabled,_tmpRepeatDays,_tmpLabel,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and release() is called even if reading throws, because this
          // statement serves a single call.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object insert(final Alarm alarm, final Continuation $completion) {
    // The Long from the callable becomes the suspend result, matching the Long return type of
    // insert in AlarmDao.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // The value insertAndReturnId() returns is the call's result. With nullif, an alarm
          // whose id is 0 gets a newly generated key.
          Long _result = insertionAdapter.insertAndReturnId(alarm);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAlarmById(final long id, final Continuation $completion) {
    final String _sql = "SELECT * FROM alarms WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound before execute, at index 1 for the single ? in the query.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Alarm>() {
      @Override
      public Alarm call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
          final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
          final int _cursorIndexOfPrimaryStation = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryStation");
          final int _cursorIndexOfBackupStation1 = CursorUtil.getColumnIndexOrThrow(_cursor, "backupStation1");
          final int _cursorIndexOfBackupStation2 = CursorUtil.getColumnIndexOrThrow(_cursor, "backupStation2");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final int _cursorIndexOfRepeatDays = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatDays");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final Alarm _result;
          // Only the first row is read. When no row has this id the result is null, matching the
          // nullable return type in AlarmDao.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpHour;
            _tmpHour = _cursor.getInt(_cursorIndexOfHour);
            final int _tmpMinute;
            _tmpMinute = _cursor.getInt(_cursorIndexOfMinute);
            final String _tmpPrimaryStation;
            _tmpPrimaryStation = _cursor.getString(_cursorIndexOfPrimaryStation);
            final String _tmpBackupStation1;
            if (_cursor.isNull(_cursorIndexOfBackupStation1)) {
              _tmpBackupStation1 = null;
            } else {
              _tmpBackupStation1 = _cursor.getString(_cursorIndexOfBackupStation1);
            }
            final String _tmpBackupStation2;
            if (_cursor.isNull(_cursorIndexOfBackupStation2)) {
              _tmpBackupStation2 = null;
            } else {
              _tmpBackupStation2 = _cursor.getString(_cursorIndexOfBackupStation2);
            }
            final boolean _tmpIsEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
            _tmpIsEnabled = _tmp != 0;
            final int _tmpRepeatDays;
            _tmpRepeatDays = _cursor.getInt(_cursorIndexOfRepeatDays);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new Alarm(_tmpId,_tmpHour,_tmpMinute,_tmpPrimaryStation,_tmpBackupStation1,_tmpBackupStation2,_tmpIsEnabled,_tmpRepeatDays,_tmpLabel,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled statement is released once this single read ends, whether it returned or
          // threw.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object setEnabled(final long id, final boolean enabled,
      final Continuation $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is bound before beginTransaction(). release(_stmt) in the outer finally
        // runs after endTransaction(), on both the success and the exception path.
        final SupportSQLiteStatement _stmt = setEnabledStatement.acquire();
        int _argIndex = 1;
        // Binding order follows the query: the flag as 1 or 0 first, then the id.
        _stmt.bindLong(_argIndex, enabled ? 1L : 0L);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        try {
          database.beginTransaction();
          try {
            // The affected-row count is not used, so an unknown id finishes normally without
            // changing anything.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
          }
        } finally {
          // Handing the statement back lets the next setEnabled call reuse the same compiled
          // statement.
          setEnabledStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow observeAll() {
    final String _sql = "SELECT * FROM alarms ORDER BY hour, minute";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow runs call() again each time Room reports a change to the alarms table, emitting a
    // fresh list sorted by hour and then minute. false means these reads do not open a
    // transaction.
    return CoroutinesRoom.createFlow(database, false, new String[] {"alarms"}, new Callable<List<Alarm>>() {
      @Override
      public List<Alarm> call() throws Exception {
        // The cursor is closed after every run, but the statement is kept because later runs reuse
        // it.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
          final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "minute");
          final int _cursorIndexOfPrimaryStation = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryStation");
          final int _cursorIndexOfBackupStation1 = CursorUtil.getColumnIndexOrThrow(_cursor, "backupStation1");
          final int _cursorIndexOfBackupStation2 = CursorUtil.getColumnIndexOrThrow(_cursor, "backupStation2");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
          final int _cursorIndexOfRepeatDays = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatDays");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final List<Alarm> _result = new ArrayList<Alarm>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Alarm _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpHour;
            _tmpHour = _cursor.getInt(_cursorIndexOfHour);
            final int _tmpMinute;
            _tmpMinute = _cursor.getInt(_cursorIndexOfMinute);
            final String _tmpPrimaryStation;
            _tmpPrimaryStation = _cursor.getString(_cursorIndexOfPrimaryStation);
            final String _tmpBackupStation1;
            if (_cursor.isNull(_cursorIndexOfBackupStation1)) {
              _tmpBackupStation1 = null;
            } else {
              _tmpBackupStation1 = _cursor.getString(_cursorIndexOfBackupStation1);
            }
            final String _tmpBackupStation2;
            if (_cursor.isNull(_cursorIndexOfBackupStation2)) {
              _tmpBackupStation2 = null;
            } else {
              _tmpBackupStation2 = _cursor.getString(_cursorIndexOfBackupStation2);
            }
            final boolean _tmpIsEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
            _tmpIsEnabled = _tmp != 0;
            final int _tmpRepeatDays;
            _tmpRepeatDays = _cursor.getInt(_cursorIndexOfRepeatDays);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new Alarm(_tmpId,_tmpHour,_tmpMinute,_tmpPrimaryStation,_tmpBackupStation1,_tmpBackupStation2,_tmpIsEnabled,_tmpRepeatDays,_tmpLabel,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this callable is garbage-collected, since the Flow
        // may query again at any time while it is alive.
        _statement.release();
      }
    });
  }

  @Override
  public Object delete(final Alarm alarm, final Continuation $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // The row is matched by id alone, through the deletion adapter's DELETE statement.
          deletionAdapter.handle(alarm);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }
}
