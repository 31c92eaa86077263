/*
 * Loader that sets whether email suggestions are active to the given flag and returns the updated
 * Pooler from the service.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pooler;

public class UpdateEmailSuggestionsStatusLoader extends AbstractLoader<Pooler> {

  private final boolean is_email_suggestions_active;

  public UpdateEmailSuggestionsStatusLoader(Context context, boolean is_email_suggestions_active) {
    super(context);
    this.is_email_suggestions_active = is_email_suggestions_active;
  }

  @Override
  protected Pooler doLoadInBackground() {
    return getService().updateEmailSuggestionsStatus(is_email_suggestions_active);
  }
}
