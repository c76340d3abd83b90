// Stand-in for the platform's error codes, each with its English message pattern.
package com.torneno.suiteapi.common.exceptions;

public enum ErrorCode {
  INVALID_INPUT_TO_AUTOMATION_FUNCTION("The input to the automation function is not valid."),
  MINING_PROCESS_GENERIC_CREATE_FAILURE("The process could not be created."),
  MINING_PROCESS_GENERIC_UPDATE_FAILURE("The process could not be updated."),
  MINING_PROCESS_NOT_FOUND_INSUFFICIENT_PRIVILEGES(
      "The process {0} does not exist or you do not have sufficient privileges to access it."),
  PROCESS_HQ_MINING_KPI_DUPLICATE_NAME("A KPI with this name already exists in the view."),
  RECORD_TYPE_NOT_FOUND_INSUFFICIENT_PRIVILEGES(
      "The record type {0} does not exist or you do not have sufficient privileges to access it.");

  private final String pattern;

  ErrorCode(String pattern) {
    this.pattern = pattern;
  }

  public String getMessage(LocaleFormatter formatter, Object... args) {
    return formatter.format(pattern, args);
  }
}
