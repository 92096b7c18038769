package errors;

/**
 * One "meta" entry of an API error response; the app reads none of its fields.
 */
public class ErrorMeta {
}
