/*
 * Gathers string identifiers and a few fixed values as public static final fields, with no methods
 * or state. Most strings start with "cp_" or "checkpoint_", while some, such as "res_width" or
 * "motion_detected", have neither prefix. Many fields come in pairs whose names end in 1 and 2 or
 * _1 and _2.
 */
package com.galdetix.android.checkpoints.objects;

/**
 * Every string value here differs from every other, so no two fields can collide where they are
 * used as lookup keys. New values need to stay distinct too.
 */
public class CheckPointConstants {

    /**
     * Both booleans are true, and their names pair them with GATEWAY_INPUT_TOGGLE and
     * NETMASK_INPUT_MANUAL. As compile-time constants, these and the strings are copied into the
     * classes that use them, so changing a value means recompiling those classes as well.
     */
    public static final boolean GATEWAY_INPUT_TOGGLE_VALUE = true;
    public static final boolean NETMASK_INPUT_MANUAL_VALUE = true;
    /**
     * Values must match exactly, case included. CHECKPOINT_LAST_IP_ADDRESS uses
     * "checkPointLastIpAddress", and LAST_SELECTED_FEED_UID uses the "checkpoints_" prefix, unlike
     * their neighbours. PRODUCT is "cp", the prefix of the cp_ keys without its underscore.
     * CHECKPOINT_VIBRATION_SUPPORTED ("cp_vibration_supported") and VIBRATION_SUPPORTED
     * ("vibration_supported") are separate keys.
     */
    public static final String
            UDP_INTERVAL = "cp_udp_interval",
            ATAK_UDP_GROUP = "cp_atak_udp_group",
            ATAK_UDP_PORT = "cp_atak_udp_port",
            UNICAST = "cp_unicast",
            MULTICAST = "cp_multicast",
            TCP_INTERVAL = "cp_tcp_interval",
            ATAK_TCP_PORT = "cp_atak_tcp_port",
            BOARD_IP = "cp_board_ip",
            BOARD_LONGITUDE1 = "cp_board_longitude1",
            BOARD_LATITUDE1 = "cp_board_latitude1",
            BOARD_LONGITUDE2 = "cp_board_longitude2",
            BOARD_LATITUDE2 = "cp_board_latitude2",
            CALLSIGN = "cp_callsign",
            LTE_NOTIFICATION1 = "cp_lte_notification1",
            LTE_NOTIFICATION2 = "cp_lte_notification2",
            FOV_COLOR1 = "cp_fov_color1",
            FOV_COLOR2 = "cp_fov_color2",
            FOV_ALPHA1= "cp_fov_alpha1",
            FOV_ALPHA2 = "cp_fov_alpha2",
            FOV_BEARING1 = "cp_fov_bearing1",
            FOV_BEARING2 = "cp_fov_bearing2",
            FOV_RANGE1 = "cp_fov_range1",
            FOV_RANGE2 = "cp_fov_range2",
            FOV_ANGLE1 = "cp_fov_angle1",
            FOV_ANGLE2 = "cp_fov_angle2",
            GATEWAY_INPUT_TOGGLE = "gateway_input_toggle",
            NETMASK_INPUT_MANUAL = "netmask_input_manual",
            GATEWAY = "cp_gateway",
            RES_WIDTH = "res_width",
            RES_HEIGHT = "res_height",
            RES_WIDTH_VALUE = "res_width_value",
            RES_HEIGHT_VALUE = "res_height_value",
            RES_WIDTH_TWO = "res_width_two",
            RES_HEIGHT_TWO = "res_height_two",
            RES_WIDTH_TWO_VALUE = "res_width_two_value",
            RES_HEIGHT_TWO_VALUE = "res_height_two_value",
            PUBLISH_MCH = "cp_publish_mch",
            PUBLISH_ATAK = "cp_publish_atak",
            SNAP_SHOT_FORMAT = "cp_snap_shot_format",
            PRODUCT = "cp",
            SNAP_SHOT_COMPRESSION_AMOUNT = "cp_snap_shot_compression_amount",
            CHECKPOINT_TCP_MOTION_PORT = "checkpoint_tcp_motion_port",
            CHECKPOINT_TCP_SA_PORT = "checkpoint_tcp_sa_port",
            CHECKPOINT_CAMERA_ID_1 = "checkpoint_camera_id_1",
            CHECKPOINT_CAMERA_ID_2 = "checkpoint_camera_id_2",
            CHECKPOINT_UDP_MOTION_GROUP = "checkpoint_udp_motion_group",
            CHECKPOINT_UDP_MOTION_PORT = "checkpoint_udp_motion_port",
            CHECKPOINT_CAMERA_URL = "checkpoint_camera_url",
            CHECKPOINT_AUTH_DHCP = "checkpoint_authoritative_dhcp",
            CHECKPOINT_AUTO_SNAPSHOT_CAMERA_1 = "checkpoint_auto_snapshot_camera_1",
            CHECKPOINT_MOTION_DETECTION_1 = "checkpoint_motion_detection_1",
            CHECKPOINT_MOTION_MARKER_1 = "checkpoint_motion_marker_1",
            CHECKPOINT_AUDIO_ALERT_FILE_CAMERA_1 = "checkpoint_audio_alert_file_camera_1",
            CHECKPOINT_AUDIO_ALERT_CAMERA_1 = "checkpoint_audio_alert_camera_1",
            CHECKPOINT_AUTO_VIBRATE_CAMERA_1 = "checkpoint_auto_vibrate_camera_1",
            CHECKPOINT_AUTO_RECORD_CAMERA_1 = "checkpoint_auto_record_camera_1",
            CHECKPOINT_CAMERA_PORT_1 = "checkpoint_camera_port_1",
            CHECKPOINT_CAMERA_PORT_2 = "checkpoint_camera_port_2",
            CHECKPOINT_STREAM_QUALITY_1 = "checkpoint_stream_quality_1",
            CHECKPOINT_STREAM_QUALITY_2 = "checkpoint_stream_quality_2",
            CHECKPOINT_STREAM_FRAMERATE_1 = "checkpoint_stream_framerate_1",
            CHECKPOINT_STREAM_FRAMERATE_2 = "checkpoint_stream_framerate_2",
            CHECKPOINT_STREAM_THRESHOLD_1 = "checkpoint_stream_threshold_1",
            CHECKPOINT_STREAM_THRESHOLD_2 = "checkpoint_stream_threshold_2",
            CHECKPOINT_MOTION_DETECTION_2 = "checkpoint_motion_detection_2",
            CHECKPOINT_PLAYBACK_SPEED = "checkpoint_playback_speed",
            CHECKPOINT_NETMASK = "checkpoint_netmask",
            CHECKPOINT_MOTION_MARKER_2 = "checkpoint_motion_marker_2",
            CHECKPOINT_VIDEO_PORT_1 = "checkpoint_video_port_1",
            CHECKPOINT_VIDEO_PORT_2 = "checkpoint_video_port_2",
            CHECKPOINT_NOISE_LEVEL_1 = "checkpoint_noise_level_1",
            CHECKPOINT_NOISE_LEVEL_2 = "checkpoint_noise_level_2",
            CHECKPOINT_LAST_IP_ADDRESS = "checkPointLastIpAddress",
            CHECKPOINT_VIBRATION_SUPPORTED = "cp_vibration_supported",
            LAST_SELECTED_FEED_UID = "checkpoints_last_selected_uid",
            CHECKPOINT_CAMERA_LABEL_1 = "checkpoint_camera_label_1",
            CHECKPOINT_CAMERA_LABEL_2 = "checkpoint_camera_label_2",
            NOTIFICATION_PORT = "cp_notification_port",
            CHECKPOINT_CAMERA_NAME_1 = "checkpoint_camera_name_1",
            CHECKPOINT_CAMERA_NAME_2 = "checkpoint_camera_name_2",
            VIBRATION_SUPPORTED = "vibration_supported",
            SELECTED_CAMERA_NUMBER = "checkpoint_selected_camera_number",
            MOTION_DETECTED = "motion_detected",
            EVENT_START = "event_start",
            EVENT_END = "event_end",
            COT_MULTICAST_PORT = "cot_multicast_port",
            COT_MULTICAST_GROUP = "cot_multicast_group",
            TIMEOUT = "cp_timeout";

    /**
     * The port default is a String, not an int, so a caller that needs a number must parse it. The
     * names of these two defaults pair them with the COT_MULTICAST_PORT and COT_MULTICAST_GROUP
     * keys.
     */
    public static final String COT_MULTICAST_PORT_DEFAULT = "6969";
    public static final String COT_MULTICAST_GROUP_DEFAULT = "239.2.3.1";

}
