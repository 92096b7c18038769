/*
 * Plain enum with no mapping logic of its own; the ordinals run from AVAILABLE 0 to UNKNOWN 3.
 */
package com.selveno.domain.models.search.ahri;

/**
 * The production status of an AHRI model (model_status -1, 0, 1 or anything else).
 */
public enum AhriModelStatus {
    AVAILABLE, OBSOLETE, DISCONTINUED, UNKNOWN
}
