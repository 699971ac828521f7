package sdk.core.internal.config.defaults;

/**
 * The type of the SDK's default configuration; getDefaultConfig has none to give.
 */
public interface SdkConfig {
}
