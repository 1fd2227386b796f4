/*
 * Maps FuelLog objects to and from rows of the fuel_log table through SQL run on the injected
 * RoomDatabase. Writes go through one shared insert adapter or a prepared DELETE, each run by
 * DBUtil.performSuspending as non-read-only work inside a transaction. One-shot reads run the same
 * way as read-only work and complete the caller's Continuation with the result. Observable reads
 * return LiveData from the database's invalidation tracker, which re-runs the query whenever
 * fuel_log changes while the LiveData is observed. Each row read becomes a new FuelLog built
 * column by column, with time converted through FuelLogConverters, and most queries filter on the
 * isSampleData flag, some also on a year or month taken from time in local time.
 */
package de.meldalio.tanken.service.db.dao;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import de.meldalio.tanken.service.db.converter.FuelLogConverters;
import de.meldalio.tanken.service.model.FuelLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements FuelLogDao over the fuel_log table. Reads look columns up by name, but writes bind
 * them by position, so the insert column list, the bind indices and the FuelLog constructor order
 * must all agree with the schema.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FuelLogDao_Impl implements FuelLogDao {
  // Database handle shared by every method; it supplies connections to DBUtil.performSuspending
  // and the invalidation tracker used by the LiveData queries.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by insert and insertAll, so single and list writes
  // use the same INSERT OR REPLACE statement and the same binding rules.
  private final EntityInsertAdapter<FuelLog> __insertAdapterOfFuelLog;

  // Keeps the database and sets up the insert adapter; no SQL runs here.
  public FuelLogDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfFuelLog = new EntityInsertAdapter<FuelLog>() {
      @Override
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL, so a FuelLog whose id is still 0 is written
        // without an explicit key, while any other id is written as given. Through OR REPLACE, a
        // row whose id conflicts is replaced instead of the insert failing. For example, id 0
        // binds NULL, and id 7 overwrites a conflicting stored row with that id.
        return "INSERT OR REPLACE INTO `fuel_log` (`id`,`gasStation`,`fuelType`,`pricePerLiter`,`volumeInLiter`,`totalPrice`,`time`,`isSampleData`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final FuelLog entity) {
        statement.bindLong(1, entity.getId());
        // Nullable text and number fields are bound as SQL NULL when absent, and the readers below
        // turn NULL back into null.
        if (entity.getGasStation() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getGasStation());
        }
        if (entity.getFuelType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getFuelType());
        }
        if (entity.getPricePerLiter() == null) {
          statement.bindNull(4);
        } else {
          // The Float is unboxed and widened to double, so the column holds the float's exact
          // binary value. For example, 1.799f is stored as the double nearest that float rather
          // than as decimal 1.799, and the float cast on read gives 1.799f back.
          statement.bindDouble(4, (float)entity.getPricePerLiter());
        }
        if (entity.getVolumeInLiter() == null) {
          statement.bindNull(5);
        } else {
          statement.bindDouble(5, (float)entity.getVolumeInLiter());
        }
        // totalPrice is a primitive here with no null case, so it is always bound as a number.
        statement.bindDouble(6, entity.getTotalPrice());
        // time is stored as the long from FuelLogConverters.fromCalendar. The date queries below
        // divide it by 1000 and read the result as unixepoch seconds, so they rely on this long
        // counting milliseconds since the epoch.
        statement.bindLong(7, FuelLogConverters.INSTANCE.fromCalendar(entity.getTime()));
        // Booleans are stored as 1 or 0, the exact values the isSampleData = 0 and = 1 filters
        // below test.
        final int _tmp_1 = entity.isSampleData() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
      }
    };
  }

  // Writes one FuelLog in a transaction (performSuspending with read-only false and transaction
  // true) and completes the continuation with Unit.
  @Override
  public Object insert(final FuelLog fuelLog, final Continuation<? super Unit> $completion) {
    // A null argument fails at once with NullPointerException, before any database work is
    // scheduled.
    if (fuelLog == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfFuelLog.insert(_connection, fuelLog);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Writes each FuelLog of the list inside one transaction, so an exception part way through
  // aborts the transaction and none of the list stays written. An empty list completes without
  // writing.
  @Override
  public Object insertAll(final List<FuelLog> fuelLogs,
      final Continuation<? super Unit> $completion) {
    // Same early NullPointerException as insert; null elements inside the list are not checked
    // here.
    if (fuelLogs == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfFuelLog.insert(_connection, fuelLogs);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Looks up one row by id as read-only work outside a transaction. The result is null when no row
  // has that id.
  @Override
  public Object getById(final int id, final Continuation<? super FuelLog> $completion) {
    final String _sql = "SELECT * FROM fuel_log WHERE id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Statement parameters are 1-based, so the id fills the single ? in the WHERE clause.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // Columns are found by name rather than by position, so SELECT * keeps mapping correctly
        // if the table's column order changes. A column missing from the result throws before any
        // row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGasStation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gasStation");
        final int _columnIndexOfFuelType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fuelType");
        final int _columnIndexOfPricePerLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricePerLiter");
        final int _columnIndexOfVolumeInLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "volumeInLiter");
        final int _columnIndexOfTotalPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPrice");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfIsSampleData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isSampleData");
        final FuelLog _result;
        // step() returns false when the query yields no row, which leads to the null result; only
        // the first matching row is mapped.
        if (_stmt.step()) {
          final int _tmpId;
          // The stored integer is narrowed to int to match FuelLog's int id.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpGasStation;
          if (_stmt.isNull(_columnIndexOfGasStation)) {
            _tmpGasStation = null;
          } else {
            _tmpGasStation = _stmt.getText(_columnIndexOfGasStation);
          }
          final String _tmpFuelType;
          if (_stmt.isNull(_columnIndexOfFuelType)) {
            _tmpFuelType = null;
          } else {
            _tmpFuelType = _stmt.getText(_columnIndexOfFuelType);
          }
          final Float _tmpPricePerLiter;
          if (_stmt.isNull(_columnIndexOfPricePerLiter)) {
            _tmpPricePerLiter = null;
          } else {
            // REAL is read as double and narrowed back to float, the precision the bind step
            // wrote.
            _tmpPricePerLiter = (float)_stmt.getDouble(_columnIndexOfPricePerLiter);
          }
          final Float _tmpVolumeInLiter;
          if (_stmt.isNull(_columnIndexOfVolumeInLiter)) {
            _tmpVolumeInLiter = null;
          } else {
            _tmpVolumeInLiter = (float)_stmt.getDouble(_columnIndexOfVolumeInLiter);
          }
          final float _tmpTotalPrice;
          _tmpTotalPrice = (float) (_stmt.getDouble(_columnIndexOfTotalPrice));
          final Calendar _tmpTime;
          final long _tmp_1;
          _tmp_1 = _stmt.getLong(_columnIndexOfTime);
          // The stored long becomes a Calendar again through FuelLogConverters.toCalendar, the
          // counterpart of fromCalendar used when binding.
          _tmpTime = FuelLogConverters.INSTANCE.toCalendar(_tmp_1);
          final boolean _tmpIsSampleData;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsSampleData));
          // Any nonzero stored value reads as true, so only 0 gives false.
          _tmpIsSampleData = _tmp_2 != 0;
          // Arguments follow FuelLog's constructor order. Adding a column means changing this call
          // and every other row mapping in this class.
          _result = new FuelLog(_tmpId,_tmpGasStation,_tmpFuelType,_tmpPricePerLiter,_tmpVolumeInLiter,_tmpTotalPrice,_tmpTime,_tmpIsSampleData);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a
        // conversion throws.
        _stmt.close();
      }
    }, $completion);
  }

  // Observable list of every row with isSampleData 0, in no declared order. A new list is emitted
  // each time the query re-runs.
  @Override
  public LiveData<List<FuelLog>> getAllUserFuelLogs() {
    final String _sql = "SELECT * FROM fuel_log WHERE isSampleData = 0";
    // The table array names what the tracker watches for changes; false runs the query outside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"fuel_log"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGasStation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gasStation");
        final int _columnIndexOfFuelType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fuelType");
        final int _columnIndexOfPricePerLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricePerLiter");
        final int _columnIndexOfVolumeInLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "volumeInLiter");
        final int _columnIndexOfTotalPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPrice");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfIsSampleData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isSampleData");
        // A fresh list is built on each run; no matching rows gives an empty list, not null.
        final List<FuelLog> _result = new ArrayList<FuelLog>();
        while (_stmt.step()) {
          final FuelLog _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpGasStation;
          if (_stmt.isNull(_columnIndexOfGasStation)) {
            _tmpGasStation = null;
          } else {
            _tmpGasStation = _stmt.getText(_columnIndexOfGasStation);
          }
          final String _tmpFuelType;
          if (_stmt.isNull(_columnIndexOfFuelType)) {
            _tmpFuelType = null;
          } else {
            _tmpFuelType = _stmt.getText(_columnIndexOfFuelType);
          }
          final Float _tmpPricePerLiter;
          if (_stmt.isNull(_columnIndexOfPricePerLiter)) {
            _tmpPricePerLiter = null;
          } else {
            _tmpPricePerLiter = (float)_stmt.getDouble(_columnIndexOfPricePerLiter);
          }
          final Float _tmpVolumeInLiter;
          if (_stmt.isNull(_columnIndexOfVolumeInLiter)) {
            _tmpVolumeInLiter = null;
          } else {
            _tmpVolumeInLiter = (float)_stmt.getDouble(_columnIndexOfVolumeInLiter);
          }
          final float _tmpTotalPrice;
          _tmpTotalPrice = (float) (_stmt.getDouble(_columnIndexOfTotalPrice));
          final Calendar _tmpTime;
          final long _tmp;
          _tmp = _stmt.getLong(_columnIndexOfTime);
          // Same Calendar conversion as in getById, applied to each row in turn.
          _tmpTime = FuelLogConverters.INSTANCE.toCalendar(_tmp);
          final boolean _tmpIsSampleData;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsSampleData));
          _tmpIsSampleData = _tmp_1 != 0;
          _item = new FuelLog(_tmpId,_tmpGasStation,_tmpFuelType,_tmpPricePerLiter,_tmpVolumeInLiter,_tmpTotalPrice,_tmpTime,_tmpIsSampleData);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // One-shot counterpart of getAllUserFuelLogs: the same query run once as read-only work,
  // completing the continuation with the list.
  @Override
  public Object getUserFuelLogs(final Continuation<? super List<FuelLog>> $completion) {
    // Same SQL as getAllUserFuelLogs, so both methods see the same set of rows.
    final String _sql = "SELECT * FROM fuel_log WHERE isSampleData = 0";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGasStation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gasStation");
        final int _columnIndexOfFuelType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fuelType");
        final int _columnIndexOfPricePerLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricePerLiter");
        final int _columnIndexOfVolumeInLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "volumeInLiter");
        final int _columnIndexOfTotalPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPrice");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfIsSampleData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isSampleData");
        final List<FuelLog> _result = new ArrayList<FuelLog>();
        while (_stmt.step()) {
          final FuelLog _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpGasStation;
          if (_stmt.isNull(_columnIndexOfGasStation)) {
            _tmpGasStation = null;
          } else {
            _tmpGasStation = _stmt.getText(_columnIndexOfGasStation);
          }
          final String _tmpFuelType;
          if (_stmt.isNull(_columnIndexOfFuelType)) {
            _tmpFuelType = null;
          } else {
            _tmpFuelType = _stmt.getText(_columnIndexOfFuelType);
          }
          final Float _tmpPricePerLiter;
          if (_stmt.isNull(_columnIndexOfPricePerLiter)) {
            _tmpPricePerLiter = null;
          } else {
            _tmpPricePerLiter = (float)_stmt.getDouble(_columnIndexOfPricePerLiter);
          }
          final Float _tmpVolumeInLiter;
          if (_stmt.isNull(_columnIndexOfVolumeInLiter)) {
            _tmpVolumeInLiter = null;
          } else {
            _tmpVolumeInLiter = (float)_stmt.getDouble(_columnIndexOfVolumeInLiter);
          }
          final float _tmpTotalPrice;
          _tmpTotalPrice = (float) (_stmt.getDouble(_columnIndexOfTotalPrice));
          final Calendar _tmpTime;
          final long _tmp;
          _tmp = _stmt.getLong(_columnIndexOfTime);
          _tmpTime = FuelLogConverters.INSTANCE.toCalendar(_tmp);
          final boolean _tmpIsSampleData;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsSampleData));
          _tmpIsSampleData = _tmp_1 != 0;
          _item = new FuelLog(_tmpId,_tmpGasStation,_tmpFuelType,_tmpPricePerLiter,_tmpVolumeInLiter,_tmpTotalPrice,_tmpTime,_tmpIsSampleData);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Observable user rows for one month, newest first by time.
  @Override
  public LiveData<List<FuelLog>> getUserFuelLogs(final int year, final int month) {
    // Year and month are computed from time in the device's local zone, and the month parameter is
    // zero-based because SQL compares it plus one with months 1 to 12. For example, year 2024 and
    // month 0 match January 2024. A row with time 1704067200000 (midnight UTC, 1 January 2024)
    // falls in December 2023 on a device west of UTC and is left out.
    final String _sql = "SELECT * FROM fuel_log WHERE isSampleData = 0 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = ? AND CAST(STRFTIME('%m', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = ?+1 ORDER BY time DESC";
    return __db.getInvalidationTracker().createLiveData(new String[] {"fuel_log"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, year);
        _argIndex = 2;
        // Bound as given; the +1 in the SQL shifts it, so callers pass 0 for January and 11 for
        // December.
        _stmt.bindLong(_argIndex, month);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGasStation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gasStation");
        final int _columnIndexOfFuelType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fuelType");
        final int _columnIndexOfPricePerLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricePerLiter");
        final int _columnIndexOfVolumeInLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "volumeInLiter");
        final int _columnIndexOfTotalPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPrice");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfIsSampleData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isSampleData");
        final List<FuelLog> _result = new ArrayList<FuelLog>();
        while (_stmt.step()) {
          final FuelLog _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpGasStation;
          if (_stmt.isNull(_columnIndexOfGasStation)) {
            _tmpGasStation = null;
          } else {
            _tmpGasStation = _stmt.getText(_columnIndexOfGasStation);
          }
          final String _tmpFuelType;
          if (_stmt.isNull(_columnIndexOfFuelType)) {
            _tmpFuelType = null;
          } else {
            _tmpFuelType = _stmt.getText(_columnIndexOfFuelType);
          }
          final Float _tmpPricePerLiter;
          if (_stmt.isNull(_columnIndexOfPricePerLiter)) {
            _tmpPricePerLiter = null;
          } else {
            _tmpPricePerLiter = (float)_stmt.getDouble(_columnIndexOfPricePerLiter);
          }
          final Float _tmpVolumeInLiter;
          if (_stmt.isNull(_columnIndexOfVolumeInLiter)) {
            _tmpVolumeInLiter = null;
          } else {
            _tmpVolumeInLiter = (float)_stmt.getDouble(_columnIndexOfVolumeInLiter);
          }
          final float _tmpTotalPrice;
          _tmpTotalPrice = (float) (_stmt.getDouble(_columnIndexOfTotalPrice));
          final Calendar _tmpTime;
          final long _tmp;
          _tmp = _stmt.getLong(_columnIndexOfTime);
          _tmpTime = FuelLogConverters.INSTANCE.toCalendar(_tmp);
          final boolean _tmpIsSampleData;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsSampleData));
          _tmpIsSampleData = _tmp_1 != 0;
          _item = new FuelLog(_tmpId,_tmpGasStation,_tmpFuelType,_tmpPricePerLiter,_tmpVolumeInLiter,_tmpTotalPrice,_tmpTime,_tmpIsSampleData);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Observable list of every row flagged as sample data, with no date filter and no declared
  // order.
  @Override
  public LiveData<List<FuelLog>> getAllSampleFuelLogs() {
    // isSampleData = 1 is the complement of the user filter for rows written by this class, since
    // bind stores the flag only as 0 or 1.
    final String _sql = "SELECT * FROM fuel_log WHERE isSampleData = 1";
    return __db.getInvalidationTracker().createLiveData(new String[] {"fuel_log"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGasStation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gasStation");
        final int _columnIndexOfFuelType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fuelType");
        final int _columnIndexOfPricePerLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricePerLiter");
        final int _columnIndexOfVolumeInLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "volumeInLiter");
        final int _columnIndexOfTotalPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPrice");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfIsSampleData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isSampleData");
        final List<FuelLog> _result = new ArrayList<FuelLog>();
        while (_stmt.step()) {
          final FuelLog _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpGasStation;
          if (_stmt.isNull(_columnIndexOfGasStation)) {
            _tmpGasStation = null;
          } else {
            _tmpGasStation = _stmt.getText(_columnIndexOfGasStation);
          }
          final String _tmpFuelType;
          if (_stmt.isNull(_columnIndexOfFuelType)) {
            _tmpFuelType = null;
          } else {
            _tmpFuelType = _stmt.getText(_columnIndexOfFuelType);
          }
          final Float _tmpPricePerLiter;
          if (_stmt.isNull(_columnIndexOfPricePerLiter)) {
            _tmpPricePerLiter = null;
          } else {
            _tmpPricePerLiter = (float)_stmt.getDouble(_columnIndexOfPricePerLiter);
          }
          final Float _tmpVolumeInLiter;
          if (_stmt.isNull(_columnIndexOfVolumeInLiter)) {
            _tmpVolumeInLiter = null;
          } else {
            _tmpVolumeInLiter = (float)_stmt.getDouble(_columnIndexOfVolumeInLiter);
          }
          final float _tmpTotalPrice;
          _tmpTotalPrice = (float) (_stmt.getDouble(_columnIndexOfTotalPrice));
          final Calendar _tmpTime;
          final long _tmp;
          _tmp = _stmt.getLong(_columnIndexOfTime);
          _tmpTime = FuelLogConverters.INSTANCE.toCalendar(_tmp);
          final boolean _tmpIsSampleData;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsSampleData));
          _tmpIsSampleData = _tmp_1 != 0;
          _item = new FuelLog(_tmpId,_tmpGasStation,_tmpFuelType,_tmpPricePerLiter,_tmpVolumeInLiter,_tmpTotalPrice,_tmpTime,_tmpIsSampleData);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Counts user rows as read-only work. COUNT returns one row, holding 0 when nothing matches.
  @Override
  public Object userFuelLogsCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(id) FROM fuel_log WHERE isSampleData = 0";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          // Column 0 is the single COUNT value; the query has no named columns to look up.
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Same count for rows with isSampleData 1.
  @Override
  public Object sampleFuelLogsCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(id) FROM fuel_log WHERE isSampleData = 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // User rows whose local-time year equals the argument, newest first, read once.
  @Override
  public Object getUserFuelLogsForSpecificYear(final int year,
      final Continuation<? super List<FuelLog>> $completion) {
    // Only the year is tested, so rows from every month of that year are returned.
    final String _sql = "SELECT * FROM fuel_log WHERE isSampleData = 0 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = ? ORDER BY time DESC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, year);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGasStation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gasStation");
        final int _columnIndexOfFuelType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fuelType");
        final int _columnIndexOfPricePerLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricePerLiter");
        final int _columnIndexOfVolumeInLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "volumeInLiter");
        final int _columnIndexOfTotalPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPrice");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfIsSampleData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isSampleData");
        final List<FuelLog> _result = new ArrayList<FuelLog>();
        while (_stmt.step()) {
          final FuelLog _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpGasStation;
          if (_stmt.isNull(_columnIndexOfGasStation)) {
            _tmpGasStation = null;
          } else {
            _tmpGasStation = _stmt.getText(_columnIndexOfGasStation);
          }
          final String _tmpFuelType;
          if (_stmt.isNull(_columnIndexOfFuelType)) {
            _tmpFuelType = null;
          } else {
            _tmpFuelType = _stmt.getText(_columnIndexOfFuelType);
          }
          final Float _tmpPricePerLiter;
          if (_stmt.isNull(_columnIndexOfPricePerLiter)) {
            _tmpPricePerLiter = null;
          } else {
            _tmpPricePerLiter = (float)_stmt.getDouble(_columnIndexOfPricePerLiter);
          }
          final Float _tmpVolumeInLiter;
          if (_stmt.isNull(_columnIndexOfVolumeInLiter)) {
            _tmpVolumeInLiter = null;
          } else {
            _tmpVolumeInLiter = (float)_stmt.getDouble(_columnIndexOfVolumeInLiter);
          }
          final float _tmpTotalPrice;
          _tmpTotalPrice = (float) (_stmt.getDouble(_columnIndexOfTotalPrice));
          final Calendar _tmpTime;
          final long _tmp;
          _tmp = _stmt.getLong(_columnIndexOfTime);
          _tmpTime = FuelLogConverters.INSTANCE.toCalendar(_tmp);
          final boolean _tmpIsSampleData;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsSampleData));
          _tmpIsSampleData = _tmp_1 != 0;
          _item = new FuelLog(_tmpId,_tmpGasStation,_tmpFuelType,_tmpPricePerLiter,_tmpVolumeInLiter,_tmpTotalPrice,_tmpTime,_tmpIsSampleData);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // User rows of one year whose zero-based month lies between startMonth and endMonth inclusive,
  // newest first. With startMonth 2 and endMonth 4, the SQL tests months 3 to 5, March through
  // May. A startMonth above endMonth matches nothing, and the range cannot cross into another
  // year.
  @Override
  public Object getUserFuelLogsForMultipleMonths(final int year, final int startMonth,
      final int endMonth, final Continuation<? super List<FuelLog>> $completion) {
    final String _sql = "SELECT * FROM fuel_log WHERE isSampleData = 0 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = ? AND CAST(STRFTIME('%m', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) >= ?+1 AND CAST(STRFTIME('%m', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) <= ?+1 ORDER BY time DESC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, year);
        _argIndex = 2;
        // Parameters 2 and 3 fill the lower and upper month bounds in that order; swapping the
        // arguments inverts the range.
        _stmt.bindLong(_argIndex, startMonth);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, endMonth);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGasStation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gasStation");
        final int _columnIndexOfFuelType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fuelType");
        final int _columnIndexOfPricePerLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricePerLiter");
        final int _columnIndexOfVolumeInLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "volumeInLiter");
        final int _columnIndexOfTotalPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPrice");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfIsSampleData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isSampleData");
        final List<FuelLog> _result = new ArrayList<FuelLog>();
        while (_stmt.step()) {
          final FuelLog _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpGasStation;
          if (_stmt.isNull(_columnIndexOfGasStation)) {
            _tmpGasStation = null;
          } else {
            _tmpGasStation = _stmt.getText(_columnIndexOfGasStation);
          }
          final String _tmpFuelType;
          if (_stmt.isNull(_columnIndexOfFuelType)) {
            _tmpFuelType = null;
          } else {
            _tmpFuelType = _stmt.getText(_columnIndexOfFuelType);
          }
          final Float _tmpPricePerLiter;
          if (_stmt.isNull(_columnIndexOfPricePerLiter)) {
            _tmpPricePerLiter = null;
          } else {
            _tmpPricePerLiter = (float)_stmt.getDouble(_columnIndexOfPricePerLiter);
          }
          final Float _tmpVolumeInLiter;
          if (_stmt.isNull(_columnIndexOfVolumeInLiter)) {
            _tmpVolumeInLiter = null;
          } else {
            _tmpVolumeInLiter = (float)_stmt.getDouble(_columnIndexOfVolumeInLiter);
          }
          final float _tmpTotalPrice;
          _tmpTotalPrice = (float) (_stmt.getDouble(_columnIndexOfTotalPrice));
          final Calendar _tmpTime;
          final long _tmp;
          _tmp = _stmt.getLong(_columnIndexOfTime);
          _tmpTime = FuelLogConverters.INSTANCE.toCalendar(_tmp);
          final boolean _tmpIsSampleData;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsSampleData));
          _tmpIsSampleData = _tmp_1 != 0;
          _item = new FuelLog(_tmpId,_tmpGasStation,_tmpFuelType,_tmpPricePerLiter,_tmpVolumeInLiter,_tmpTotalPrice,_tmpTime,_tmpIsSampleData);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Sample-data counterpart of getUserFuelLogs(year, month), with the same zero-based month and
  // local-time rule.
  @Override
  public LiveData<List<FuelLog>> getSampleFuelLogs(final int year, final int month) {
    final String _sql = "SELECT * FROM fuel_log WHERE isSampleData = 1 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = ? AND CAST(STRFTIME('%m', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = ?+1 ORDER BY time DESC";
    return __db.getInvalidationTracker().createLiveData(new String[] {"fuel_log"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, year);
        _argIndex = 2;
        // As in the user query, the bound month is zero-based and the SQL adds one.
        _stmt.bindLong(_argIndex, month);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfGasStation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gasStation");
        final int _columnIndexOfFuelType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fuelType");
        final int _columnIndexOfPricePerLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pricePerLiter");
        final int _columnIndexOfVolumeInLiter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "volumeInLiter");
        final int _columnIndexOfTotalPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalPrice");
        final int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
        final int _columnIndexOfIsSampleData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isSampleData");
        final List<FuelLog> _result = new ArrayList<FuelLog>();
        while (_stmt.step()) {
          final FuelLog _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpGasStation;
          if (_stmt.isNull(_columnIndexOfGasStation)) {
            _tmpGasStation = null;
          } else {
            _tmpGasStation = _stmt.getText(_columnIndexOfGasStation);
          }
          final String _tmpFuelType;
          if (_stmt.isNull(_columnIndexOfFuelType)) {
            _tmpFuelType = null;
          } else {
            _tmpFuelType = _stmt.getText(_columnIndexOfFuelType);
          }
          final Float _tmpPricePerLiter;
          if (_stmt.isNull(_columnIndexOfPricePerLiter)) {
            _tmpPricePerLiter = null;
          } else {
            _tmpPricePerLiter = (float)_stmt.getDouble(_columnIndexOfPricePerLiter);
          }
          final Float _tmpVolumeInLiter;
          if (_stmt.isNull(_columnIndexOfVolumeInLiter)) {
            _tmpVolumeInLiter = null;
          } else {
            _tmpVolumeInLiter = (float)_stmt.getDouble(_columnIndexOfVolumeInLiter);
          }
          final float _tmpTotalPrice;
          _tmpTotalPrice = (float) (_stmt.getDouble(_columnIndexOfTotalPrice));
          final Calendar _tmpTime;
          final long _tmp;
          _tmp = _stmt.getLong(_columnIndexOfTime);
          _tmpTime = FuelLogConverters.INSTANCE.toCalendar(_tmp);
          final boolean _tmpIsSampleData;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsSampleData));
          _tmpIsSampleData = _tmp_1 != 0;
          _item = new FuelLog(_tmpId,_tmpGasStation,_tmpFuelType,_tmpPricePerLiter,_tmpVolumeInLiter,_tmpTotalPrice,_tmpTime,_tmpIsSampleData);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Sums totalPrice of user rows in one month. SUM over no rows gives NULL, so a month without
  // rows completes with null rather than 0.
  @Override
  public Object getTotalPriceForUserLogs(final int year, final int month,
      final Continuation<? super Float> $completion) {
    final String _sql = "SELECT SUM(totalPrice) FROM fuel_log WHERE isSampleData = 0 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = ? AND CAST(STRFTIME('%m', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = ?+1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, year);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, month);
        final Float _result;
        if (_stmt.step()) {
          final Float _tmp;
          // A month with no user rows reaches this null branch.
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // SQL computes the sum as a double, which is narrowed to float here. For example, rows
            // of 45.5 and 60.25 give 105.75.
            _tmp = (float) (_stmt.getDouble(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Observable yearly total of user rows, re-emitted when fuel_log changes; null while the year
  // has no user rows.
  @Override
  public LiveData<Float> getTotalPriceForUserLogs(final int year) {
    // Same expression as the monthly total, with the month test removed.
    final String _sql = "SELECT SUM(totalPrice) FROM fuel_log WHERE isSampleData = 0 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = ?";
    return __db.getInvalidationTracker().createLiveData(new String[] {"fuel_log"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, year);
        final Float _result;
        if (_stmt.step()) {
          final Float _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (float) (_stmt.getDouble(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Sample-data version of the monthly total, with the same null result for a month without rows.
  @Override
  public Object getTotalPriceForSampleLogs(final int year, final int month,
      final Continuation<? super Float> $completion) {
    final String _sql = "SELECT SUM(totalPrice) FROM fuel_log WHERE isSampleData = 1 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = ? AND CAST(STRFTIME('%m', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = ?+1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, year);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, month);
        final Float _result;
        if (_stmt.step()) {
          final Float _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (float) (_stmt.getDouble(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Observable yearly total for sample rows; null while the year has none.
  @Override
  public LiveData<Float> getTotalPriceForSampleLogs(final int year) {
    final String _sql = "SELECT SUM(totalPrice) FROM fuel_log WHERE isSampleData = 1 AND CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) = ?";
    return __db.getInvalidationTracker().createLiveData(new String[] {"fuel_log"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, year);
        final Float _result;
        if (_stmt.step()) {
          final Float _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (float) (_stmt.getDouble(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Observable list of local-time years that have at least one user row, each year listed once
  // through DISTINCT.
  @Override
  public LiveData<List<Integer>> getPastYearsContainingUserFuelLogs() {
    // The inner query keeps only the times of user rows, and the outer one turns each time into
    // its local-time year.
    final String _sql = "SELECT DISTINCT CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) FROM (SELECT time FROM fuel_log WHERE isSampleData = 0) ORDER BY time DESC";
    return __db.getInvalidationTracker().createLiveData(new String[] {"fuel_log"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<Integer> _result = new ArrayList<Integer>();
        while (_stmt.step()) {
          final Integer _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            // The year is cast to INT in SQL, so getLong returns it directly, for example 2023.
            _item = (int) (_stmt.getLong(0));
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same list of years, built from rows flagged as sample data.
  @Override
  public LiveData<List<Integer>> getPastYearsContainingSampleFuelLogs() {
    final String _sql = "SELECT DISTINCT CAST(STRFTIME('%Y', datetime(time/1000, 'unixepoch', 'localtime')) AS INT) FROM (SELECT time FROM fuel_log WHERE isSampleData = 1) ORDER BY time DESC";
    return __db.getInvalidationTracker().createLiveData(new String[] {"fuel_log"}, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<Integer> _result = new ArrayList<Integer>();
        while (_stmt.step()) {
          final Integer _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = (int) (_stmt.getLong(0));
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Deletes the row with this id in a transaction. An id with no row deletes nothing and still
  // completes normally.
  @Override
  public Object delete(final int id, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM fuel_log WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        // A single step runs the DELETE; it yields no rows, so the return value of step is
        // ignored.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Empty because FuelLogConverters is reached directly through its INSTANCE field rather than
  // being supplied to this class.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
