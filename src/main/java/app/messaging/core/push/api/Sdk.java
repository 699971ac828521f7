package app.messaging.core.push.api;

/**
 * The type of the SDK's one instance.
 */
public interface Sdk {
}
