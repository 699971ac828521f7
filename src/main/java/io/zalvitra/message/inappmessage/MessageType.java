package io.zalvitra.message.inappmessage;

/**
 * The declaration order fixes each ordinal, which show() and WindowAddTask branch on: 0 is the
 * dimmed message without gravity, 1 and 2 are placed by the message's gravity.
 */
public enum MessageType {
    FULLSCREEN,
    TOP,
    BOTTOM
}
