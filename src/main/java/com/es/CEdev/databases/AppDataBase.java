/*
 * Declares a Room database, schema version 4, with scan-list item and claim tables, and exposes
 * the claim DAO through two accessors.
 */
package com.es.CEdev.databases;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.selveno.domain.models.claims.Claim;

import claims.db.ClaimDao;

import com.selveno.domain.models.dbModels.ScanListItemEntity;

@Database(entities = {ScanListItemEntity.class, Claim.class}, version = 4, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {

    // Room implements this; claimDao below only forwards here.
    public abstract ClaimDao getDao();

    /**
     * The legacy claims' table.
     */
    public ClaimDao claimDao() {
        return getDao();
    }

}
