/*
 * Three log levels with lowercase names, so name() gives info, warn or error.
 */
package app.domain;

public enum LogLevel {
    info,
    warn,
    error
}
