package sdk.core.internal.common;

/**
 * The SDK's image loader. Zalvitra only creates and hands it out; nothing loads images yet.
 */
public class ImageLoader {
}
