/*
 * Holds one mining process update message, with Gson mapping each JSON key to the field of the
 * same name, and exposes every field through getters and setters.
 */
package com.torneno.processHq.messaging.process;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MiningProcessUpdatedMessage {
    /**
     * The consumer sends this as the log id with every aggregation request.
     */
    @SerializedName("logId")
    private String logId;
    /**
     * Primitive, so it can't be null; the consumer boxes it when passing it as a Long process id.
     */
    @SerializedName("miningProcessId")
    private long miningProcessId;
    @SerializedName("initiatorUserUuid")
    private String initiatorUserUuid;
    /**
     * The consumer calls getTime on this to derive alerting periods and period ends, so it must be
     * set.
     */
    @SerializedName("jobStartDate")
    private Date jobStartDate;

    public MiningProcessUpdatedMessage(
            String logId,
            long miningProcessId,
            String initiatorUserUuid,
            Date jobStartDate
    ) {
        this.logId = logId;
        this.miningProcessId = miningProcessId;
        this.initiatorUserUuid = initiatorUserUuid;
        this.jobStartDate = jobStartDate;
    }

    @Override
    public String toString() {
        // Prints all four fields, so a logged message shows the initiator and job start too.
        return "MiningProcessUpdatedMessage{" +
                "logId='" + logId + '\'' +
                ", miningProcessId=" + miningProcessId +
                ", initiatorUserUuid='" + initiatorUserUuid + '\'' +
                ", jobStartDate=" + jobStartDate +
                '}';
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public long getMiningProcessId() {
        return miningProcessId;
    }

    public void setMiningProcessId(long miningProcessId) {
        this.miningProcessId = miningProcessId;
    }

    public String getInitiatorUserUuid() {
        return initiatorUserUuid;
    }

    public void setInitiatorUserUuid(String initiatorUserUuid) {
        this.initiatorUserUuid = initiatorUserUuid;
    }

    public Date getJobStartDate() {
        return jobStartDate;
    }

    public void setJobStartDate(Date jobStartDate) {
        this.jobStartDate = jobStartDate;
    }
}
