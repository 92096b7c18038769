/*
 * Checked exception carrying no extra state; callers distinguish it only by type.
 */
package com.es.CEdev.utils.exeptions;

public class CognitoAuthenticationFailureException extends Exception {
}
