package app.sdk.core.inapp.support;

/**
 * The manager's animator. The window fades in through the view's own animator, so this holds
 * nothing yet.
 */
public class MessageAnimator {
}
