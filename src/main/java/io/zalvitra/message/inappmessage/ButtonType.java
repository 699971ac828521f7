package io.zalvitra.message.inappmessage;

/**
 * Which of a message's two buttons a MessageButton is.
 */
public enum ButtonType {
    POSITIVE,
    NEGATIVE
}
