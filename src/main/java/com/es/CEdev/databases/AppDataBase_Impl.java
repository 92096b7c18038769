/*
 * Implements the Room database: it creates, validates, clears and tracks the ScanListItemEntity
 * and Claim tables and hands out a single ClaimDao. createOpenHelper plugs a RoomOpenHelper
 * delegate into the SQLite helper factory from the configuration. The delegate builds the tables,
 * drops them on destructive migration, checks the live schema against the expected columns and
 * forwards lifecycle events to any registered callbacks. onOpen records the database and starts
 * the invalidation tracker built in createInvalidationTracker, which watches both tables.
 * clearAllTables and getDao both work through that opened helper.
 */
package com.es.CEdev.databases;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import claims.db.ClaimDao;
import claims.db.ClaimDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataBase_Impl extends AppDataBase {
    private volatile ClaimDao dao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries schema version 4, and the two trailing strings are hashes that Room
        // compares with room_master_table to detect a schema change.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS lets this run against a file that already holds the table without
                // failing.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ScanListItemEntity` (`itemId` INTEGER NOT NULL, `count_qty` INTEGER NOT NULL, `order_qty` INTEGER NOT NULL, `list_id` INTEGER NOT NULL, PRIMARY KEY(`itemId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Claim` (`idPrimaryKey` INTEGER NOT NULL, `claimId` INTEGER, `serviceDetails` TEXT, `unitDetails` TEXT, `generalDetails` TEXT, `customerDetails` TEXT, `claimDetails` TEXT, `partsDetailsList` TEXT, `furnaceDetails` TEXT, PRIMARY KEY(`idPrimaryKey`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash in the master table so later opens can compare it, and
                // INSERT OR REPLACE overwrites that row rather than adding a second one.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '184061250dd620d4b12217ba5c9100e0')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs during destructive migration, so every stored row is lost; callbacks hear
                // onDestructiveMigration only after both tables are gone.
                _db.execSQL("DROP TABLE IF EXISTS `ScanListItemEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `Claim`");
                // The callback list is null when none were registered, hence the guard; callbacks
                // are then notified in list order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Records the open connection and starts change tracking on it before any user
                // onOpen callback runs.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Clears Room's FTS sync triggers before any migration step touches the tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected layout; in each Column, true marks NOT NULL, the fourth
                // argument is the primary key position (1 for itemId, 0 for the other columns) and
                // null means no default value.
                final HashMap<String, TableInfo.Column> _columnsScanListItemEntity = new HashMap<String, TableInfo.Column>(4);
                _columnsScanListItemEntity.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 1, null, 1));
                _columnsScanListItemEntity.put("count_qty", new TableInfo.Column("count_qty", "INTEGER", true, 0, null, 1));
                _columnsScanListItemEntity.put("order_qty", new TableInfo.Column("order_qty", "INTEGER", true, 0, null, 1));
                _columnsScanListItemEntity.put("list_id", new TableInfo.Column("list_id", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysScanListItemEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesScanListItemEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoScanListItemEntity = new TableInfo("ScanListItemEntity", _columnsScanListItemEntity, _foreignKeysScanListItemEntity, _indicesScanListItemEntity);
                final TableInfo _existingScanListItemEntity = TableInfo.read(_db, "ScanListItemEntity");
                // Returns at the first mismatch with both the expected and the found layout in the
                // message, so Claim is only checked once ScanListItemEntity matches.
                if (!_infoScanListItemEntity.equals(_existingScanListItemEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "ScanListItemEntity(com.selveno.domain.models.dbModels.ScanListItemEntity).\n"
                            + " Expected:\n" + _infoScanListItemEntity + "\n"
                            + " Found:\n" + _existingScanListItemEntity);
                }
                final HashMap<String, TableInfo.Column> _columnsClaim = new HashMap<String, TableInfo.Column>(9);
                _columnsClaim.put("idPrimaryKey", new TableInfo.Column("idPrimaryKey", "INTEGER", true, 1, null, 1));
                // claimId is nullable here, matching the INTEGER column created without NOT NULL
                // above; changing only one side makes validation fail.
                _columnsClaim.put("claimId", new TableInfo.Column("claimId", "INTEGER", false, 0, null, 1));
                _columnsClaim.put("serviceDetails", new TableInfo.Column("serviceDetails", "TEXT", false, 0, null, 1));
                _columnsClaim.put("unitDetails", new TableInfo.Column("unitDetails", "TEXT", false, 0, null, 1));
                _columnsClaim.put("generalDetails", new TableInfo.Column("generalDetails", "TEXT", false, 0, null, 1));
                _columnsClaim.put("customerDetails", new TableInfo.Column("customerDetails", "TEXT", false, 0, null, 1));
                _columnsClaim.put("claimDetails", new TableInfo.Column("claimDetails", "TEXT", false, 0, null, 1));
                _columnsClaim.put("partsDetailsList", new TableInfo.Column("partsDetailsList", "TEXT", false, 0, null, 1));
                _columnsClaim.put("furnaceDetails", new TableInfo.Column("furnaceDetails", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysClaim = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesClaim = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoClaim = new TableInfo("Claim", _columnsClaim, _foreignKeysClaim, _indicesClaim);
                final TableInfo _existingClaim = TableInfo.read(_db, "Claim");
                if (!_infoClaim.equals(_existingClaim)) {
                    return new RoomOpenHelper.ValidationResult(false, "Claim(com.selveno.domain.models.claims.Claim).\n"
                            + " Expected:\n" + _infoClaim + "\n"
                            + " Found:\n" + _existingClaim);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "184061250dd620d4b12217ba5c9100e0", "acd6d9b0e875c2f0bda51e028a13d7a1");
        // The database name comes from the configuration; a null name gives an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no FTS shadow tables or views, so change
        // notifications cover only the two named tables.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ScanListItemEntity","Claim");
    }

    @Override
    public void clearAllTables() {
        // Rejects a main-thread call unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables are emptied or, on
            // failure, neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ScanListItemEntity`");
            _db.execSQL("DELETE FROM `Claim`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete throws, rolling back if setTransactionSuccessful was not
            // reached.
            super.endTransaction();
            // A full WAL checkpoint moves logged changes into the main file before VACUUM reclaims
            // space; the cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when this call is
            // nested in an outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ClaimDao getDao() {
        // Double-checked lazy creation: the volatile field lets the fast path skip locking, and
        // the second null check under the lock means only one ClaimDaoImpl is built per database.
        if (dao != null) {
            return dao;
        } else {
            synchronized(this) {
                if(dao == null) {
                    dao = new ClaimDaoImpl(this);
                }
                return dao;
            }
        }
    }
}
