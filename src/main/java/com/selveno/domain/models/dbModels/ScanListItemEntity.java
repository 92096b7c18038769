/*
 * Room stores each item as one row keyed by itemId alone, so one itemId cannot appear twice even
 * under different listId values.
 */
package com.selveno.domain.models.dbModels;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A scanned stock list item kept on the device: its counted and ordered quantities.
 */
@Entity
public class ScanListItemEntity {

    @PrimaryKey
    public int itemId;

    @ColumnInfo(name = "count_qty")
    public int countQty;

    @ColumnInfo(name = "order_qty")
    public int orderQty;

    @ColumnInfo(name = "list_id")
    public int listId;
}
