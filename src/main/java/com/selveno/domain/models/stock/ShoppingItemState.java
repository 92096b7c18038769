/*
 * Tracks one item in a shopping or picking flow. Descriptive fields are set after construction,
 * the original quantity is fixed at creation, and callers change the current quantity and picked
 * count. A float progress value goes to observers through valueSubject each time updateValue runs,
 * while setProgress changes it silently. The note can be reached under two names, note and label,
 * which read and write the same field.
 */
package com.selveno.domain.models.stock;

import java.util.List;

import rx.subjects.BehaviorSubject;

public class ShoppingItemState {
    private String itemCode;
    private String name;
    private String description;
    private String category;
    private List<String> tags;
    private String unit;
    private String brand;
    private String sku;

    private int originalQuantity;
    private int quantity;
    private int pickedCount;

    private float latestValue;
    private float progress;
    /** The group's note: its P.O. number and special instructions, as the user enters them. */
    private String note;
    /**
     * Public and created with no value, so a subscriber sees nothing until the first updateValue.
     * After that, a new subscriber gets the latest value at once, and then every later one.
     */
    public BehaviorSubject<Float> valueSubject;

    /**
     * Quantity starts equal to originalQuantity, for example 5 and 5. A later setQuantity(3) makes
     * getQuantity return 3 while getOriginalQuantity stays 5, since the original has no setter.
     * The tags list is stored as passed, not copied.
     */
    public ShoppingItemState(String itemCode, int originalQuantity, List<String> tags) {
        this.itemCode = itemCode;
        this.originalQuantity = originalQuantity;
        this.quantity = originalQuantity;
        this.tags = tags;
        this.pickedCount = 0;
        this.latestValue = 0;
        this.progress = 0;
        this.valueSubject = BehaviorSubject.create();
        BehaviorSubject.create();
    }

    public float getProgress() {
        return progress;
    }

    public String getBrand() {
        return brand;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public String getUnit() {
        return unit;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getPickedCount() {
        return pickedCount;
    }

    public String getItemCode() {
        return itemCode;
    }

    public float getLatestValue() {
        return latestValue;
    }

    public int getOriginalQuantity() {
        return originalQuantity;
    }

    /**
     * Changes progress only: latestValue keeps its old value and no subscriber is told, so the two
     * can differ until the next updateValue.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPickedCount(int pickedCount) {
        this.pickedCount = pickedCount;
    }

    /**
     * Sets latestValue and progress to the same number before emitting it, so a subscriber
     * reacting to the emission reads the new value from either getter.
     */
    public void updateValue(float newValue) {
        latestValue = newValue;
        progress = newValue;
        valueSubject.onNext(newValue);
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /** The note, as the request summary names it. */
    public String getLabel() {
        return note;
    }

    /**
     * Writes the note field, so setLabel and setNote overwrite each other.
     */
    public void setLabel(String label) {
        this.note = label;
    }
}
