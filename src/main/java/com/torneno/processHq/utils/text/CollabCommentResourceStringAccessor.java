/*
 * Looks up the localized body text shown in place of a deleted collaboration comment by passing
 * one fixed resource key to the inherited resource lookup.
 */
package com.torneno.processHq.utils.text;

import com.torneno.services.spring.ServiceContextProvider;

public class CollabCommentResourceStringAccessor extends MiningResourceStringAccessor {

  private static final String DELETED_MESSAGE_KEY = "phq.collabComponent.deletedComment.body";

  public CollabCommentResourceStringAccessor(ServiceContextProvider serviceContextProvider) {
    super(serviceContextProvider);
  }

  /*
   * Builds an i18n body for deleted comment
   */
  public String getDeletedMessage() {
    return getPhqResource(DELETED_MESSAGE_KEY);
  }

}
