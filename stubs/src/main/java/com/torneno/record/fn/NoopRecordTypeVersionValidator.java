// Stand-in for the platform's record type version check that accepts every version.
package com.torneno.record.fn;

public class NoopRecordTypeVersionValidator {
}
