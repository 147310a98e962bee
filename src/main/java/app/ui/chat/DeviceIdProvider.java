package app.ui.chat;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import common.util.AppUtil;

/**
 * A stable per-install device id, sent as android_id (splash) and user_uuid (profile).
 * Built from ANDROID_ID; without one, a random UUID kept in the preferences.
 */
public class DeviceIdProvider {
    public static UUID deviceId;

    public DeviceIdProvider(Context context) {
        synchronized (DeviceIdProvider.class) {
            if (deviceId == null) {
                String stored = AppUtil.getPref(context, "device_id");
                if (!stored.isEmpty()) {
                    deviceId = UUID.fromString(stored);
                } else {
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    deviceId = (androidId != null && !androidId.isEmpty())
                            ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)) : UUID.randomUUID();
                    AppUtil.setPref(context, "device_id", deviceId.toString());
                }
            }
        }
    }
}
