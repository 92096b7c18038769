/*
 * Holds static final int copies of array resource ids and nothing else. Each value is read from R,
 * so renaming or removing a resource breaks compilation here rather than at call sites.
 */
package app.resources;

import com.selveno.presentation.R;

/**
 * Array resource ids, each an alias of the entry of the same name in R.
 */
public final class ArrayRes {

    /**
     * Field names match resource names exactly, whether snake_case or camelCase, so the spelling
     * found in the resources also finds the field.
     */
    public static final int afue_ranges = R.array.afue_ranges;
    public static final int afueOptions = R.array.afueOptions;
    public static final int allowedUrls = R.array.allowedUrls;
    public static final int application_types = R.array.application_types;
    public static final int brandOptions = R.array.brandOptions;
    public static final int countries = R.array.countries;
    public static final int crashReportingModes = R.array.crashReportingModes;
    public static final int environments = R.array.environments;
    public static final int equipmentTypeOptions = R.array.equipmentTypeOptions;
    /**
     * Each keys id sits next to its labels id; they are separate arrays, and nothing here ties
     * their lengths or order together.
     */
    public static final int furnace_fuel_type_keys = R.array.furnace_fuel_type_keys;
    public static final int furnace_fuel_type_labels = R.array.furnace_fuel_type_labels;
    public static final int furnace_location_keys = R.array.furnace_location_keys;
    public static final int furnace_location_labels = R.array.furnace_location_labels;
    public static final int furnace_orientation_keys = R.array.furnace_orientation_keys;
    public static final int furnace_orientation_labels = R.array.furnace_orientation_labels;
    public static final int heating_capacity_ranges = R.array.heating_capacity_ranges;
    public static final int heatingCapacityOptions = R.array.heatingCapacityOptions;
    public static final int language_names = R.array.language_names;
    public static final int repair_categories = R.array.repair_categories;
    public static final int secondaryOptions = R.array.secondaryOptions;
    public static final int tonnageOptions = R.array.tonnageOptions;
    public static final int warrantyTypes = R.array.warrantyTypes;
}
