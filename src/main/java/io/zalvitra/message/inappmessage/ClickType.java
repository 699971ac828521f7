package io.zalvitra.message.inappmessage;

/**
 * The click types reported to the server by name.
 */
public enum ClickType {
    banner,
    close
}
