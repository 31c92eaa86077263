/*
 * Loader that calls the service's unregister-notifications endpoint and returns its string reply.
 */
package com.valrimex.co.loaders;

import android.content.Context;

public class UnregisterFromNotificationsLoader extends AbstractLoader<String> {
  public UnregisterFromNotificationsLoader(Context context) {
    super(context);
  }

  @Override
  protected String doLoadInBackground() {
    return getService().unregisterNotifications();
  }
}
