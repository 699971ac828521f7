/*
 * Turns a MessageModule into three providers, one for each message view type; each get() inflates
 * a fresh view from the module's message and application, and the Builder only carries the module
 * to the constructor.
 */
package app.sdk.core.inapp.di;

import app.sdk.core.inapp.view.BottomMessageView;
import app.sdk.core.inapp.view.FullscreenMessageView;
import app.sdk.core.inapp.view.TopMessageView;

import javax.inject.Provider;

/**
 * Makes the view of each message type from a MessageModule.
 */
public class MessageComponent {
    public final Provider<FullscreenMessageView> fullscreenViewProvider;
    public final Provider<TopMessageView> topViewProvider;
    public final Provider<BottomMessageView> bottomViewProvider;

    /**
     * The lambdas read the module when they are called, not here, so a null module fails only at
     * the first get().
     */
    public MessageComponent(MessageModule module) {
        fullscreenViewProvider = () -> new FullscreenMessageView(module.inAppMessage, module.application);
        topViewProvider = () -> new TopMessageView(module.inAppMessage, module.application);
        bottomViewProvider = () -> new BottomMessageView(module.inAppMessage, module.application);
    }

    public static class Builder {
        public MessageModule messageModule;

        public Builder messageModule(MessageModule messageModule) {
            this.messageModule = messageModule;
            return this;
        }

        public MessageComponent build() {
            return new MessageComponent(messageModule);
        }
    }
}
