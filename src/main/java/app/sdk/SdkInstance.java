/*
 * Holds a single shared Sdk implementation in a volatile static field.
 */
package app.sdk;

import app.messaging.core.push.api.Sdk;

public class SdkInstance implements Sdk {
  public static volatile SdkInstance instance;
}
