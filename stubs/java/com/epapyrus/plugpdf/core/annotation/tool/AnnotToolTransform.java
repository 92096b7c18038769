/*
 * Stand-in for the PlugPDF viewer SDK (com.epapyrus:plugpdf), which no registry serves. Only the
 * members the app calls are here. The transform annotation tool; this viewer has no annotation
 * editing, so no reader ever has it active.
 */
package com.epapyrus.plugpdf.core.annotation.tool;

public class AnnotToolTransform {
}
