package alerts;

/**
 * The "messaging" block of a home module, kept as it came so it can be stored for later.
 */
public class MessageAlert {
}
