package app.sdk.core.inapp;

import app.sdk.core.inapp.listener.MessageListener;

/**
 * The kind of MessageListener that the display code casts a set listener to.
 */
public interface ButtonCallback extends MessageListener {
}
