/*
 * Recognises exceptions from the process mining client that are expected while the server is
 * cold-starting, and gives a short label for each one. A fixed list of filters is checked in
 * order, and the first filter that matches supplies the message. Callers get null when no filter
 * matches, which means the exception should be treated as a real failure.
 */
package com.torneno.processHq.messaging.process;

import com.torneno.processminingclient.error.ProcessMiningClientErrorCode;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.generated.invoker.ApiException;
import com.torneno.processminingclient.result.errors.ErrorResponse;

import java.util.Arrays;
import java.util.List;

/**
 * Collection of filters for exceptions that are expected during pms cold starts.
 */
public final class ColdStartExceptionFilter {

  private ColdStartExceptionFilter() {
  }

  /**
   * The order matters only for which message is returned; the two filters cannot both match,
   * because one needs a non-null error response and the other needs a null one.
   */
  private static final List<ExpectedExceptionFilter> EXPECTED_EXCEPTIONS_FILTERS = Arrays.asList(
      new ColdStartNullResponseFilter(),
      new ColdStart500Error()
  );

  interface ExpectedExceptionFilter {
    boolean isExpected(Exception e);

    String getMessage();
  }

  /**
   * Returns null for any exception that no filter matches, including exceptions that are not
   * process mining client exceptions.
   */
  public static String getExpectedExceptionMessage(Exception e) {
    for (ExpectedExceptionFilter expectedExceptionFilter : EXPECTED_EXCEPTIONS_FILTERS) {
      if (expectedExceptionFilter.isExpected(e)) {
        return expectedExceptionFilter.getMessage();
      }
    }
    return null;
  }

  /**
   * Matches a client exception whose error response has no error result and a zero status code,
   * i.e. the pms server did not respond at all.
   */
  protected static final class ColdStartNullResponseFilter implements ExpectedExceptionFilter {
    @Override
    public boolean isExpected(Exception e) {
      if (e instanceof ProcessMiningClientException) {
        ErrorResponse errorResponse = ((ProcessMiningClientException) e).getErrorResponse();
        // A zero status code together with no error result means no HTTP status was received; a
        // null error response is not counted as a match.
        return errorResponse != null && errorResponse.getErrorResult() == null
            && errorResponse.getStatusCode() == 0;
      }
      return false;
    }

    @Override
    public String getMessage() {
      return "Null Response timeout exception";
    }
  }

  protected static final class ColdStart500Error implements ExpectedExceptionFilter {

    private static final String INTERNAL_SERVER_ERROR = "\"Internal Server Error\"";

    @Override
    public boolean isExpected(Exception e) {
      if (e instanceof ProcessMiningClientException pmException) {
        // Matches only the communication failure code with no parsed error response, where the
        // underlying cause is the generated client's API exception.
        if (ProcessMiningClientErrorCode.FAILED_TO_COMMUNICATE_WITH_SERVER.equals(
            pmException.getErrorCode())
            && pmException.getErrorResponse() == null) {
          Throwable cause = pmException.getCause();
          if (cause instanceof ApiException apiException) {
            // The body must equal the quoted JSON string exactly; a 500 with any other body,
            // including an empty one, is not treated as expected.
            return 500 == apiException.getCode()
                && INTERNAL_SERVER_ERROR.equals(apiException.getResponseBody());
          }
        }
      }
      return false;
    }

    @Override
    public String getMessage() {
      return "Cold Start 500 exception";
    }
  }
}
