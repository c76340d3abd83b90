/*
 * Carries one page of governance record types together with the page's start position and the
 * total count across all pages, and compares results by value.
 */
package com.torneno.processHq.governance.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Data object representing a paginated view of Governance Record Types.
 */

public class GovernanceRecordTypeQueryResult {
    /**
     * The fields are package-private and non-final, so code in this package can change a result
     * after construction, which would also change its hash code.
     */
    int startIndex;
    int totalCount;
    List<GovernanceRecordType> currentPageRecordTypes;

    public GovernanceRecordTypeQueryResult(int startIndex, int totalCount, List<GovernanceRecordType> currentPageRecordTypes) {
        this.startIndex = startIndex;
        this.totalCount = totalCount;
        // The list is stored as passed, so the caller's list and this result share the same
        // instance.
        this.currentPageRecordTypes = currentPageRecordTypes;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<GovernanceRecordType> getCurrentPageRecordTypes() {
        return currentPageRecordTypes;
    }

    /**
     * Returns a page that starts at zero, has a total of zero and holds an immutable empty list.
     */
    public static GovernanceRecordTypeQueryResult emptyResult() {
        return new GovernanceRecordTypeQueryResult(
                0,
                0,
                Collections.emptyList()
        );
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Uses instanceof, so a subclass instance with equal fields also compares equal;
        // Objects.equals boxes the ints and compares them by value.
        if (o instanceof GovernanceRecordTypeQueryResult) {
            GovernanceRecordTypeQueryResult queryResult = (GovernanceRecordTypeQueryResult) o;
            return Objects.equals(startIndex, queryResult.startIndex)
                    && Objects.equals(totalCount, queryResult.totalCount)
                    && Objects.equals(currentPageRecordTypes, queryResult.currentPageRecordTypes);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(startIndex, totalCount, currentPageRecordTypes);
    }
}
