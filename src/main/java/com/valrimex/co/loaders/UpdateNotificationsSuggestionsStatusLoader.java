/*
 * Loader that sets whether notification suggestions are active to the given flag and returns the
 * updated Pooler the service sends back.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pooler;

public class UpdateNotificationsSuggestionsStatusLoader extends AbstractLoader<Pooler> {

  private final boolean is_notification_suggestions_active;

  public UpdateNotificationsSuggestionsStatusLoader(Context context, boolean is_notification_suggestions_active) {
    super(context);
    this.is_notification_suggestions_active = is_notification_suggestions_active;
  }

  @Override
  protected Pooler doLoadInBackground() {
    return getService().updateNotificationsSuggestionsStatus(is_notification_suggestions_active);
  }
}
