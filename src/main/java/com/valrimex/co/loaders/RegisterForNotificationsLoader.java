/*
 * Loader that registers a push token with the service and returns its string reply.
 */
package com.valrimex.co.loaders;

import android.content.Context;

public class RegisterForNotificationsLoader extends AbstractLoader<String> {
  private final String token;

  public RegisterForNotificationsLoader(Context context, String token) {
    super(context);
    this.token = token;
  }

  @Override
  protected String doLoadInBackground() {
    // The platform is always sent as the literal "android".
    return getService().registerForNotifications(token, "android");
  }
}
