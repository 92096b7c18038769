/*
 * Holds one submission of a given source type, with at most one payload: an express order, a
 * completed item or a note, chosen by the constructor used. All fields are private and have no
 * setters, so a submission is fixed once built. Each instance gets its own random key, which
 * counts in equality, so submissions stay distinct even when their contents match.
 */
package com.selveno.domain.models.stock;

import com.selveno.domain.models.orders.ExpressOrder;

import java.util.Objects;
import java.util.UUID;

import app.domain.ListItemType;

public class RorSubmission {
    /**
     * Set once per instance from a random UUID. Because equals and hashCode include it, two
     * submissions built from the same arguments compare unequal, so both can sit in the same set.
     */
    private UUID key = UUID.randomUUID();
    private ExpressOrder expressOrder;
    private RorCompletedItem completedItem;
    private ListItemType source;
    private String note;

    public RorSubmission(ListItemType source) {
        this.source = source;
    }

    public ExpressOrder getExpressOrder() {
        return expressOrder;
    }

    public RorCompletedItem getCompletedItem() {
        return completedItem;
    }

    public String getNote() {
        return note;
    }

    public ListItemType getSource() {
        return source;
    }

    public UUID getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || RorSubmission.class != o.getClass()) return false;
        RorSubmission that = (RorSubmission) o;
        // Key, payloads and note are compared with Objects.equals, where two nulls match, and
        // source by reference. Since every field must agree, including the random key, in practice
        // only the same instance matches.
        return Objects.equals(getKey(), that.getKey()) &&
                Objects.equals(getExpressOrder(), that.getExpressOrder()) &&
                Objects.equals(getCompletedItem(), that.getCompletedItem()) &&
                getSource() == that.getSource() &&
                Objects.equals(getNote(), that.getNote());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getKey(), getExpressOrder(), getCompletedItem(), getSource(), getNote());
    }

    public RorSubmission(ListItemType source, String note) {
        this.source = source;
        this.note = note;
    }

    public RorSubmission(ExpressOrder expressOrder, ListItemType source) {
        this.expressOrder = expressOrder;
        this.source = source;
    }

    public RorSubmission(RorCompletedItem completedItem, ListItemType source) {
        this.completedItem = completedItem;
        this.source = source;
    }
}
