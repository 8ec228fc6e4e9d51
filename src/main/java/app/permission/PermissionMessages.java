/*
 * Turns Android permission names into user-facing text using two static lookup tables that the
 * static initializer fills once. The first maps a permission name to a label string resource, and
 * the second maps that label resource to a description resource. getPermissionMessage combines
 * label, colon and description for one permission, and getPermissionMessages and
 * joinPermissionMessages deduplicate these texts and join them with newlines.
 * getPermissionDescriptions and getCombinedDescription work on labels alone and join them with a
 * comma resource. Several entries depend on Build.VERSION.SDK_INT at class load, so one permission
 * can map to different labels on different devices, and addDescriptionMapping can change the
 * second table afterwards.
 */
package app.permission;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hjq.permissions.PermissionApi;
import com.veldelio.beaconset.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PermissionMessages {
    /**
     * Keyed by the full permission string; several permissions share one label resource, which is
     * how related permissions collapse into a single message.
     */
    private static final Map<String, Integer> permissionToMessage = new HashMap<>();
    /**
     * Keyed by label resource id, not by permission name; getPermissionMessage looks it up with
     * the id it got from permissionToMessage.
     */
    private static final Map<Integer, Integer> messageToDescription = new HashMap<>();

    static {
        // Storage read and write map to one label, so a request for both yields one message.
        Integer messageRes = R.string.common_permission_storage;
        Map<String, Integer> permissions = permissionToMessage;
        permissions.put("android.permission.READ_EXTERNAL_STORAGE", messageRes);
        permissions.put("android.permission.WRITE_EXTERNAL_STORAGE", messageRes);
        Map<Integer, Integer> descriptions = messageToDescription;
        // This is the only description resource used in the initializer; every put into
        // messageToDescription below reuses it.
        Integer descriptionRes = R.string.common_permission_description_demo;
        descriptions.put(messageRes, descriptionRes);
        messageRes = R.string.common_permission_image_and_video;
        permissions.put("android.permission.READ_MEDIA_IMAGES", messageRes);
        permissions.put("android.permission.READ_MEDIA_VIDEO", messageRes);
        permissions.put("android.permission.READ_MEDIA_VISUAL_USER_SELECTED", messageRes);

        messageToDescription.put(messageRes, descriptionRes);
        messageRes = R.string.common_permission_music_and_audio;
        permissions.put("android.permission.READ_MEDIA_AUDIO", messageRes);
        messageToDescription.put(messageRes, descriptionRes);
        messageRes = R.string.common_permission_camera;
        permissions.put("android.permission.CAMERA", messageRes);
        messageToDescription.put(messageRes, descriptionRes);
        messageRes = R.string.common_permission_microphone;
        permissions.put("android.permission.RECORD_AUDIO", messageRes);
        messageToDescription.put(messageRes, descriptionRes);
        // The location label gets its description after the Bluetooth branch, because the pre-S
        // branch also routes the Bluetooth and nearby Wi-Fi permissions to it.
        messageRes = R.string.common_permission_location;
        permissions.put("android.permission.ACCESS_FINE_LOCATION", messageRes);
        permissions.put("android.permission.ACCESS_COARSE_LOCATION", messageRes);
        // From API 31 (S) the Bluetooth runtime permissions get their own nearby-devices label;
        // below that they are shown under the location label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            messageRes = R.string.common_permission_nearby_devices;
            permissions.put("android.permission.BLUETOOTH_SCAN", messageRes);
            permissions.put("android.permission.BLUETOOTH_CONNECT", messageRes);
            permissions.put("android.permission.BLUETOOTH_ADVERTISE", messageRes);
            // NEARBY_WIFI_DEVICES joins the nearby-devices label only from API 33 (TIRAMISU); on
            // 31 and 32 it is shown as location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions.put("android.permission.NEARBY_WIFI_DEVICES", messageRes);
            } else {
                permissions.put("android.permission.NEARBY_WIFI_DEVICES", R.string.common_permission_location);
            }

            // Registered only on the S path, since below S no permission maps to the
            // nearby-devices label.
            messageToDescription.put(messageRes, descriptionRes);
        } else {
            permissions.put("android.permission.BLUETOOTH_SCAN", R.string.common_permission_location);
            permissions.put("android.permission.BLUETOOTH_CONNECT", R.string.common_permission_location);
            permissions.put("android.permission.BLUETOOTH_ADVERTISE", R.string.common_permission_location);
            permissions.put("android.permission.NEARBY_WIFI_DEVICES", R.string.common_permission_location);
        }

        descriptions = messageToDescription;
        messageRes = R.string.common_permission_location;
        descriptions.put(messageRes, descriptionRes);
        // Background location has a label separate from fine and coarse location, so a request
        // that mixes them produces two messages.
        permissions.put("android.permission.ACCESS_BACKGROUND_LOCATION", R.string.common_permission_location_background);
        messageToDescription.put(R.string.common_permission_location_background, descriptionRes);

        permissions.put("android.permission.BODY_SENSORS", R.string.common_permission_body_sensors);
        descriptions = messageToDescription;
        messageRes = R.string.common_permission_body_sensors;
        descriptions.put(messageRes, descriptionRes);

        permissions.put("android.permission.BODY_SENSORS_BACKGROUND", R.string.common_permission_body_sensors_background);
        messageToDescription.put(R.string.common_permission_body_sensors_background, descriptionRes);

        permissions.put("android.permission.READ_PHONE_STATE", R.string.common_permission_phone);
        permissions.put("android.permission.CALL_PHONE", R.string.common_permission_phone);
        permissions.put("com.android.voicemail.permission.ADD_VOICEMAIL", R.string.common_permission_phone);
        permissions.put("android.permission.USE_SIP", R.string.common_permission_phone);
        permissions.put("android.permission.READ_PHONE_NUMBERS", R.string.common_permission_phone);
        permissions.put("android.permission.ANSWER_PHONE_CALLS", R.string.common_permission_phone);
        permissions.put("android.permission.ACCEPT_HANDOVER", R.string.common_permission_phone);

        // From API 28 (P) the call-log permissions get their own label; below that they fold into
        // the phone label, whose description is set after the branch so it exists either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissions.put("android.permission.READ_CALL_LOG", R.string.common_permission_call_logs);
            permissions.put("android.permission.WRITE_CALL_LOG", R.string.common_permission_call_logs);
            permissions.put("android.permission.PROCESS_OUTGOING_CALLS", R.string.common_permission_call_logs);
            messageToDescription.put(R.string.common_permission_call_logs, descriptionRes);
        } else {
            permissions.put("android.permission.READ_CALL_LOG", R.string.common_permission_phone);
            permissions.put("android.permission.WRITE_CALL_LOG", R.string.common_permission_phone);
            permissions.put("android.permission.PROCESS_OUTGOING_CALLS", R.string.common_permission_phone);
        }

        messageToDescription.put(R.string.common_permission_phone, descriptionRes);
        permissions.put("android.permission.GET_ACCOUNTS", R.string.common_permission_contacts);
        permissions.put("android.permission.READ_CONTACTS", R.string.common_permission_contacts);
        permissions.put("android.permission.WRITE_CONTACTS", R.string.common_permission_contacts);
        messageToDescription.put(R.string.common_permission_contacts, descriptionRes);
        permissions.put("android.permission.READ_CALENDAR", R.string.common_permission_calendar);
        permissions.put("android.permission.WRITE_CALENDAR", R.string.common_permission_calendar);
        messageToDescription.put(R.string.common_permission_calendar, descriptionRes);
        // The activity recognition label is picked once at class load: the api30 text from API 30
        // (R) upward, otherwise the api29 text.
        messageRes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? R.string.common_permission_activity_recognition_api30 : R.string.common_permission_activity_recognition_api29;
        permissions.put("android.permission.ACTIVITY_RECOGNITION", messageRes);
        messageToDescription.put(messageRes, descriptionRes);
        permissions.put("android.permission.ACCESS_MEDIA_LOCATION", R.string.common_permission_access_media_location);
        messageToDescription.put(R.string.common_permission_access_media_location, descriptionRes);

        permissions.put("android.permission.SEND_SMS", R.string.common_permission_sms);
        permissions.put("android.permission.RECEIVE_SMS", R.string.common_permission_sms);
        permissions.put("android.permission.READ_SMS", R.string.common_permission_sms);
        permissions.put("android.permission.RECEIVE_WAP_PUSH", R.string.common_permission_sms);
        permissions.put("android.permission.RECEIVE_MMS", R.string.common_permission_sms);
        messageToDescription.put(R.string.common_permission_sms, descriptionRes);
        permissions.put("com.android.permission.GET_INSTALLED_APPS", R.string.common_permission_get_installed_apps);
        messageToDescription.put(R.string.common_permission_get_installed_apps, descriptionRes);

        permissions.put("android.permission.MANAGE_EXTERNAL_STORAGE", R.string.common_permission_all_file_access);
        messageToDescription.put(R.string.common_permission_all_file_access, descriptionRes);

        permissions.put("android.permission.REQUEST_INSTALL_PACKAGES", R.string.common_permission_install_unknown_apps);
        messageToDescription.put(R.string.common_permission_install_unknown_apps, descriptionRes);

        permissions.put("android.permission.SYSTEM_ALERT_WINDOW", R.string.common_permission_display_over_other_apps);
        messageToDescription.put(R.string.common_permission_display_over_other_apps, descriptionRes);
        permissions.put("android.permission.WRITE_SETTINGS", R.string.common_permission_modify_system_settings);
        messageToDescription.put(R.string.common_permission_modify_system_settings, descriptionRes);
        // NOTIFICATION_SERVICE and POST_NOTIFICATIONS each get their own label, so requesting both
        // lists two entries.
        permissions.put("android.permission.NOTIFICATION_SERVICE", R.string.common_permission_allow_notifications);
        messageToDescription.put(R.string.common_permission_allow_notifications, descriptionRes);
        permissions.put("android.permission.POST_NOTIFICATIONS", R.string.common_permission_post_notifications);
        messageToDescription.put(R.string.common_permission_post_notifications, descriptionRes);

        permissions.put("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", R.string.common_permission_allow_notifications_access);
        messageToDescription.put(R.string.common_permission_allow_notifications_access, descriptionRes);
        permissions.put("android.permission.PACKAGE_USAGE_STATS", R.string.common_permission_apps_with_usage_access);
        messageToDescription.put(R.string.common_permission_apps_with_usage_access, descriptionRes);

        permissions.put("android.permission.SCHEDULE_EXACT_ALARM", R.string.common_permission_alarms_reminders);
        messageToDescription.put(R.string.common_permission_alarms_reminders, descriptionRes);

        permissions.put("android.permission.ACCESS_NOTIFICATION_POLICY", R.string.common_permission_do_not_disturb_access);
        messageToDescription.put(R.string.common_permission_do_not_disturb_access, descriptionRes);
        permissions.put("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", R.string.common_permission_ignore_battery_optimize);
        messageToDescription.put(R.string.common_permission_ignore_battery_optimize, descriptionRes);
        permissions.put("android.permission.BIND_VPN_SERVICE", R.string.common_permission_vpn);
        messageToDescription.put(R.string.common_permission_vpn, descriptionRes);
        permissions.put("android.permission.PICTURE_IN_PICTURE", R.string.common_permission_picture_in_picture);
        messageToDescription.put(R.string.common_permission_picture_in_picture, descriptionRes);
    }

    /**
     * Builds label, then the colon resource, then the description; for example CAMERA gives the
     * camera label, the colon text and the shared description text. An unknown permission or a
     * stored id of 0 gives an empty string, which the list methods below treat as a skip signal.
     */
    public static String getPermissionMessage(Context context, String permission) {
        Integer messageRes = permissionToMessage.get(permission);
        if (messageRes != null && messageRes != 0) {
            String message = context.getString(messageRes);
            Integer descriptionRes = messageToDescription.get(messageRes);
            String description;
            // A missing or zero description keeps the label and colon but leaves the text after
            // the colon empty, as after addDescriptionMapping(label, 0).
            if (descriptionRes != null && descriptionRes != 0) {
                description = context.getString(descriptionRes);
            } else {
                description = "";
            }

            StringBuilder builder = new StringBuilder();
            return builder.append(message).append(context.getString(R.string.common_permission_colon)).append(description).toString();
        } else {
            return "";
        }
    }

    /**
     * Order follows the input list, and empty results and exact duplicates are dropped, so
     * READ_EXTERNAL_STORAGE plus WRITE_EXTERNAL_STORAGE yields one storage entry. An empty input
     * gives an empty list.
     */
    public static List<String> getPermissionMessages(Context context, List<String> permissions) {
        ArrayList<String> messages = new ArrayList<>();
        Iterator<String> iterator = permissions.iterator();

        while(iterator.hasNext()) {
            String message = getPermissionMessage(context, iterator.next());
            if (!TextUtils.isEmpty(message) && !messages.contains(message)) {
                messages.add(message);
            }
        }

        return messages;
    }

    /**
     * Joins the deduplicated messages with newlines placed only between entries, and returns an
     * empty string when no permission in the list is known.
     */
    public static String joinPermissionMessages(Context context, List<String> permissions) {
        List<String> messages = getPermissionMessages(context, permissions);
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = messages.iterator();

        while(iterator.hasNext()) {
            String message = iterator.next();
            if (!TextUtils.isEmpty(message)) {
                if (builder.length() != 0) {
                    builder.append("\n");
                }

                builder.append(message);
            }
        }

        return builder.toString();
    }

    /**
     * Despite its name, this returns only the label text for the permission, without colon or
     * description. It is empty when the permission is unmapped or mapped to 0.
     */
    public static String getPermissionDescription(Context context, String permission) {
        Integer messageRes = permissionToMessage.get(permission);
        return messageRes != null && messageRes != 0 ? context.getString(messageRes) : "";
    }

    /**
     * When skipFiltered is true, permissions for which PermissionApi.isAddedAfterDeviceVersion
     * returns true are left out. Order is first-seen and duplicates are removed.
     */
    public static List<String> getPermissionDescriptions(Context context, List<String> permissions, boolean skipFiltered) {
        ArrayList<String> descriptions = new ArrayList<>();
        Iterator<String> iterator = permissions.iterator();

        while(iterator.hasNext()) {
            String permission = iterator.next();
            if (!skipFiltered || !PermissionApi.isAddedAfterDeviceVersion(permission)) {
                // Each entry is a label, so permissions that share one, such as
                // ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION, contribute a single entry.
                String description = getPermissionDescription(context, permission);
                if (!TextUtils.isEmpty(description) && !descriptions.contains(description)) {
                    descriptions.add(description);
                }
            }
        }

        return descriptions;
    }

    /**
     * Always passes skipFiltered as true, joins the remaining labels with the comma resource, and
     * falls back to the unknown-permission string; for example [CAMERA, RECORD_AUDIO] gives the
     * camera label, the comma, then the microphone label.
     */
    public static String getCombinedDescription(Context context, List<String> permissions) {
        List<String> descriptions = getPermissionDescriptions(context, permissions, true);
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = descriptions.iterator();

        while(iterator.hasNext()) {
            String description = iterator.next();
            if (!TextUtils.isEmpty(description)) {
                if (builder.length() != 0) {
                    builder.append(context.getString(R.string.common_permission_comma));
                }

                builder.append(description);
            }
        }

        // The fallback also covers an empty input list and lists whose permissions are all
        // unmapped or filtered out.
        return builder.length() == 0 ? context.getString(R.string.common_permission_unknown) : builder.toString();
    }

    /**
     * Overwrites any existing pairing for messageRes in the shared static table, so the change
     * applies process-wide to every later getPermissionMessage call. It does not touch
     * permissionToMessage, so a label that no permission maps to is never shown.
     */
    public static void addDescriptionMapping(int messageRes, int descriptionRes) {
        messageToDescription.put(messageRes, descriptionRes);
    }
}
