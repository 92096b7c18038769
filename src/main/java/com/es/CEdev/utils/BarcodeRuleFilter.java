/*
 * Returns the barcode unchanged and never reads the rules argument.
 */
package com.es.CEdev.utils;

import com.selveno.domain.models.barcodeRules.BarcodeRules;

public class BarcodeRuleFilter {
    public static String filterBarcode(BarcodeRules rules, String barcode) throws Exception {
        return barcode;
    }
}
