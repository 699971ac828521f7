package sdk.core.internal.common;

import io.zalvitra.message.Zalvitra;

/**
 * Looks up the advertising id and hands it to Zalvitra.setAdvertisingId2.
 */
public class AdvertisingIdTask implements Runnable {
    public final AdvertisingIdClient client;

    public AdvertisingIdTask(AdvertisingIdClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        Zalvitra.getInstance().setAdvertisingId2(client.getAdvertisingId());
    }
}
