package app.sdk.core.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Makes intents for activities named by their class name.
 */
public final class IntentFactory {

    public static Intent create(Context context, String activityName, Bundle extras) {
        return new Intent().setClassName(context, activityName).putExtras(extras);
    }
}
