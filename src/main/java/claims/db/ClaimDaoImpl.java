/*
 * Maps Claim objects to rows of the Claim table and back, through a Room database. The constructor
 * builds three statement adapters once. The insert, update and delete methods each run one adapter
 * inside their own transaction, while getAllClaims reads every row through a cursor. Nine columns
 * are written: two as integers and seven as strings from ClaimDetailsCodec. The read path turns
 * those strings back with the matching decode calls, so each encode and decode pair must stay in
 * step.
 */
package claims.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.selveno.domain.models.claims.Claim;

import java.util.ArrayList;
import java.util.List;

import converters.ClaimDetailsCodec;

public final class ClaimDaoImpl implements ClaimDao {
  /**
   * Shared by all four operations; every query and transaction below goes through it.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Claim> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<Claim> deletionAdapter;

  /**
   * Same adapter type as the deletion one; the two differ only in their query text and bind
   * method.
   */
  private final EntityDeletionOrUpdateAdapter<Claim> updateAdapter;

  public ClaimDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<Claim>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind indexes below, from 1 for idPrimaryKey to 9 for
        // furnaceDetails. OR ABORT makes a constraint conflict, such as a duplicate key, abort the
        // statement with an exception instead of replacing the row.
        return "INSERT OR ABORT INTO `Claim` (`idPrimaryKey`,`claimId`,`serviceDetails`,`unitDetails`,`generalDetails`,`customerDetails`,`claimDetails`,`partsDetailsList`,`furnaceDetails`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Claim entity) {
        // The key is boxed, so null is bound as SQL NULL; passing it to bindLong would unbox it
        // and throw a NullPointerException.
        if (entity.idPrimaryKey == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.idPrimaryKey);
        }
        if (entity.claimId == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.claimId);
        }
        // Each detail object is first encoded to a string. A null result is stored as NULL;
        // otherwise the text is bound at the next index, 3 through 9.
        final String _tmp = ClaimDetailsCodec.encodeServiceDetails(entity.serviceDetails);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        final String _tmp_1 = ClaimDetailsCodec.encodeUnitDetails(entity.unitDetails);
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        final String _tmp_2 = ClaimDetailsCodec.encodeGeneralDetails(entity.generalDetails);
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_2);
        }
        final String _tmp_3 = ClaimDetailsCodec.encodeCustomerDetails(entity.customerDetails);
        if (_tmp_3 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_3);
        }
        final String _tmp_4 = ClaimDetailsCodec.encodeClaimDetails(entity.claimDetails);
        if (_tmp_4 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_4);
        }
        final String _tmp_5 = ClaimDetailsCodec.encodePartsDetailsList(entity.partsDetailsList);
        if (_tmp_5 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_5);
        }
        final String _tmp_6 = ClaimDetailsCodec.encodeFurnaceDetails(entity.furnaceDetails);
        if (_tmp_6 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_6);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Claim>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on idPrimaryKey alone, so the other fields of the passed Claim play no
        // part in a delete.
        return "DELETE FROM `Claim` WHERE `idPrimaryKey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Claim entity) {
        // A null key binds NULL, and since NULL = NULL is never true in SQL, no row is deleted.
        if (entity.idPrimaryKey == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.idPrimaryKey);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Claim>(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders: the first nine set every column, the key included, and the tenth is
        // the key in the WHERE clause. Both get the same value, so the key never changes through
        // this path.
        return "UPDATE OR ABORT `Claim` SET `idPrimaryKey` = ?,`claimId` = ?,`serviceDetails` = ?,`unitDetails` = ?,`generalDetails` = ?,`customerDetails` = ?,`claimDetails` = ?,`partsDetailsList` = ?,`furnaceDetails` = ? WHERE `idPrimaryKey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Claim entity) {
        // Indexes 1 to 9 are bound exactly as in the insert adapter; any column change there must
        // be made here too.
        if (entity.idPrimaryKey == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.idPrimaryKey);
        }
        if (entity.claimId == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.claimId);
        }
        final String _tmp = ClaimDetailsCodec.encodeServiceDetails(entity.serviceDetails);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        final String _tmp_1 = ClaimDetailsCodec.encodeUnitDetails(entity.unitDetails);
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        final String _tmp_2 = ClaimDetailsCodec.encodeGeneralDetails(entity.generalDetails);
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_2);
        }
        final String _tmp_3 = ClaimDetailsCodec.encodeCustomerDetails(entity.customerDetails);
        if (_tmp_3 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_3);
        }
        final String _tmp_4 = ClaimDetailsCodec.encodeClaimDetails(entity.claimDetails);
        if (_tmp_4 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_4);
        }
        final String _tmp_5 = ClaimDetailsCodec.encodePartsDetailsList(entity.partsDetailsList);
        if (_tmp_5 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_5);
        }
        final String _tmp_6 = ClaimDetailsCodec.encodeFurnaceDetails(entity.furnaceDetails);
        if (_tmp_6 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_6);
        }
        // Tenth placeholder. A null key makes the WHERE match nothing, so the update changes no
        // row and raises no error.
        if (entity.idPrimaryKey == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.idPrimaryKey);
        }
      }
    };
  }

  @Override
  public List<Claim> getAllClaims() {
    final String _sql = "SELECT * FROM claim";
    // Takes a query object from Room's shared pool with zero bind arguments; it has to be given
    // back through release, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room check against running this blocking read alongside a suspending transaction; the three
    // write methods make the same check before opening their transactions.
    database.assertNotSuspendingTransaction();
    // false asks Room not to copy the cursor, and null means no cancellation signal. The cursor
    // stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the order of the SELECT *
      // columns does not matter. A missing column throws before any row is read.
      final int _cursorIndexOfIdPrimaryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "idPrimaryKey");
      final int _cursorIndexOfClaimId = CursorUtil.getColumnIndexOrThrow(_cursor, "claimId");
      final int _cursorIndexOfServiceDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceDetails");
      final int _cursorIndexOfUnitDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "unitDetails");
      final int _cursorIndexOfGeneralDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "generalDetails");
      final int _cursorIndexOfCustomerDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "customerDetails");
      final int _cursorIndexOfClaimDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "claimDetails");
      final int _cursorIndexOfPartsDetailsList = CursorUtil.getColumnIndexOrThrow(_cursor, "partsDetailsList");
      final int _cursorIndexOfFurnaceDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "furnaceDetails");
      // An empty table yields an empty list, never null.
      final List<Claim> _result = new ArrayList<Claim>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Claim _item;
        _item = new Claim();
        // isNull is checked first because getLong on a NULL column does not give back null, which
        // could turn a missing key into a number.
        if (_cursor.isNull(_cursorIndexOfIdPrimaryKey)) {
          _item.idPrimaryKey = null;
        } else {
          _item.idPrimaryKey = _cursor.getLong(_cursorIndexOfIdPrimaryKey);
        }
        if (_cursor.isNull(_cursorIndexOfClaimId)) {
          _item.claimId = null;
        } else {
          _item.claimId = _cursor.getInt(_cursorIndexOfClaimId);
        }
        final String _tmp;
        // Unlike the two numeric fields, the seven string columns have no isNull check. Each raw
        // string goes straight to its decode method, so that method decides what a NULL column
        // becomes.
        _tmp = _cursor.getString(_cursorIndexOfServiceDetails);
        _item.serviceDetails = ClaimDetailsCodec.decodeServiceDetails(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfUnitDetails);
        _item.unitDetails = ClaimDetailsCodec.decodeUnitDetails(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfGeneralDetails);
        _item.generalDetails = ClaimDetailsCodec.decodeGeneralDetails(_tmp_2);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfCustomerDetails);
        _item.customerDetails = ClaimDetailsCodec.decodeCustomerDetails(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfClaimDetails);
        _item.claimDetails = ClaimDetailsCodec.decodeClaimDetails(_tmp_4);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfPartsDetailsList);
        _item.partsDetailsList = ClaimDetailsCodec.decodePartsDetailsList(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfFurnaceDetails);
        _item.furnaceDetails = ClaimDetailsCodec.decodeFurnaceDetails(_tmp_6);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both resources are given back even when a decode call throws partway through the loop.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateClaim(Claim claim) {
    // If handle throws, setTransactionSuccessful is skipped and endTransaction rolls the change
    // back.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle returns the number of changed rows, which is dropped here, so an update that
      // matched no row gives the caller no sign.
      updateAdapter.handle(claim);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long insertClaim(Claim claim) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the row id SQLite reports for the new row. A conflict under OR ABORT throws
      // instead, and the finally block then rolls back.
      long _result = insertionAdapter.insertAndReturnId(claim);
      database.setTransactionSuccessful();
      // Returning inside try still runs the finally block, whose endTransaction commits because
      // the success mark was set just before.
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteClaim(Claim claim) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // As with update, the count of deleted rows is dropped, so deleting a claim that is not
      // stored fails silently.
      deletionAdapter.handle(claim);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
