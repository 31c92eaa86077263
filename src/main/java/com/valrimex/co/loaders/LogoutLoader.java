/*
 * Loader that logs the current session out through the service and returns its string reply.
 */
package com.valrimex.co.loaders;

import android.content.Context;

public class LogoutLoader extends AbstractLoader<String> {
  public LogoutLoader(Context context) {
    super(context);
  }

  @Override
  protected String doLoadInBackground() {
    return getService().logout();
  }
}
