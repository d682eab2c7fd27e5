/*
 * Maps Java constants to Android resource entry names, grouped by resource type as the group
 * comments mark: drawables, styles, colors, strings, layouts, view ids and dialog layouts. Each
 * value is a bare entry name with no type or package part, so the resource type must come from
 * elsewhere when a name is resolved. The compiler does not check these strings against the
 * resources, so renaming a resource means editing the matching string here by hand, or the lookup
 * silently fails at run time.
 */
package com.lanrato.h5gamessdk;

/**
 * SDK的资源常量类，统一通过此类获取资源信息
 */

public class ResConstant {
    //drawable
    public static final String SDK_DRAWABLE_LOADING = "sq_h5_sdk_drawable_loading";
    /**
     * Icon names share the sq_h5_sdk_ prefix with the loading drawable; the eye on/off pair are
     * separate entries.
     */
    public static final String SDK_ICON_OK = "sq_h5_sdk_icon_ok";
    public static final String SDK_ICON_ERROR = "sq_h5_sdk_icon_error";
    public static final String SDK_ICON_EYE_OFF = "sq_h5_sdk_icon_eye_off";
    public static final String SDK_ICON_EYE_ON = "sq_h5_sdk_icon_eye_on";

    //style
    public static final String SDK_FULLSCREEN_DIALOG_STYLE = "sq_h5_sdk_fullscreen_dialog_style";
    /**
     * Two style names: one for full-screen dialogs and one for ordinary dialogs.
     */
    public static final String SDK_DIALOG_STYLE = "sq_h5_sdk_dialog_style";

    //color
    public static final String SDK_ORANGE = "sq_h5_sdk_orange";
    /**
     * Color entry names for the two colors, resolved like the others without a type prefix.
     */
    public static final String SDK_BLACK = "sq_h5_sdk_black";

    //strings.xml
    public static final String SDK_LOGIN_SUCCESS = "sq_h5_sdk_login_success";
    /**
     * String entries used as messages; each constant name is the value in upper case without the
     * sq_h5_ prefix.
     */
    public static final String SDK_LOGIN_FAIL = "sq_h5_sdk_login_fail";
    public static final String SDK_GET_VERIFY_CODE_SUCCESS = "sq_h5_sdk_get_verify_code_success";
    public static final String SDK_GET_VERIFY_CODE_FAIL = "sq_h5_sdk_get_verify_code_fail";
    public static final String SDK_REGISTER_FAIL = "sq_h5_sdk_register_fail";
    public static final String SDK_NETWORK_ERROR = "sq_h5_sdk_network_error";
    public static final String SDK_GET_VERIFY_CODE = "sq_h5_sdk_get_verify_code";
    public static final String SDK_NORMAL_LOGIN = "sq_h5_sdk_normal_login";
    public static final String SDK_LOGIN = "sq_h5_sdk_login";
    public static final String SDK_NORMAL_REGISTER = "sq_h5_sdk_normal_register";
    public static final String SDK_REGISTER = "sq_h5_sdk_register";
    public static final String SDK_ACCOUNT_EMPTY = "sq_h5_sdk_account_empty";
    public static final String SDK_PHONE_EMPTY = "sq_h5_sdk_phone_empty";
    public static final String SDK_PWD_EMPTY = "sq_h5_sdk_pwd_empty";
    public static final String SDK_CODE_EMPTY = "sq_h5_sdk_code_empty";
    public static final String SDK_PHONE_ERROR = "sq_h5_sdk_phone_error";
    public static final String SDK_CHECK_VERIFY_CODE_FAIL = "sq_h5_sdk_check_verify_code_fail";
    /**
     * This lower-case constant and SDK_REGISTER_SERVICE_TEXT point to different entries: this one
     * ends in "_service_text", the next in "_service".
     */
    public static final String sdk_register_service_text = "sq_h5_sdk_register_service_text";
    public static final String SDK_REGISTER_SERVICE_TEXT = "sq_h5_sdk_register_service";
    public static final String SDK_NOT_LOGIN = "sq_h5_sdk_not_login";
    public static final String SDK_NOT_READ_USER_AGREEMENT = "sq_h5_sdk_not_read_user_agreement";

    //main activity
    public static final String SDK_MAIN_ACTIVITY_LAYOUT = "sq_h5_sdk_main_activity_layout";

    //splash
    public static final String SDK_SPLASH_LAYOUT = "sq_h5_sdk_splash_layout";
    public static final String SDK_SPLASH_NOTICES = "sq_h5_sdk_splash_notices";
    public static final String SDK_SPLASH_MSGS = "sq_h5_sdk_splash_msgs";

    //loginRegisterView
    public static final String MAIN_FRAGMENT_LAYOUT_NAME = "sq_h5_sdk_main_fragment_layout";
    public static final String NORMAL_FRAGMENT_LAYOUT_NAME = "sq_h5_sdk_normal_fragment_layout";
    public static final String WELCOME_FRAGMENT_LAYOUT_NAME = "sq_h5_sdk_welcome_fragment_layout";
    public static final String PHONE_INIT_FRAGMENT_LAYOUT_NAME = "sq_h5_sdk_phone_init_fragment_layout";
    public static final String PHONE_CODE_FRAGMENT_LAYOUT_NAME = "sq_h5_sdk_phone_code_fragment_layout";
    public static final String PHONE_PWD_FRAGMENT_LAYOUT_NAME = "sq_h5_sdk_phone_pwd_fragment_layout";
    public static final String NORMAL_REG_FRAGMENT_LAYOUT_NAME = "sq_h5_sdk_normal_reg_fragment_layout";

    //toastLayout
    public static final String SDK_TOAST_LAYOUT = "sq_h5_sdk_toast_layout";

    //dialog(PopupWindow)
    public static final String SDK_DIALOG_WEBVIEW = "sq_h5_sdk_dialog_webview";
    public static final String SDK_DIALOG_SAVE_ACCOUNT = "sq_h5_sdk_dialog_save_account";
    public static final String SDK_POP_ACCOUNT_LIST = "sq_h5_sdk_pop_account_list";
    public static final String SDK_DIALOG_ANTI_ADDICTION = "sq_h5_sdk_dialog_anti_addiction";
    public static final String SDK_DIALOG_REALNAME = "sq_h5_sdk_dialog_realname";
    public static final String SDK_ITEM_ACCOUNT_LIST = "sq_h5_sdk_item_account_list";
    /**
     * Unlike its neighbours, the value reverses the word order ("agreement_dialog" rather than
     * "dialog_agreement"), so searching by constant name will not find the resource.
     */
    public static final String SDK_DIALOG_AGREENMENT = "sq_h5_sdk_agreement_dialog";
    public static final String SDK_DIALOG_NOTICE = "sq_h5_sdk_dialog_notice";
    public static final String SDK_DIALOG_UPDATE= "sq_h5_sdk_dialog_update";

    //webView
    public static final String SDK_WEBVIEW_LAYOUT = "sq_h5_sdk_webview_layout";
    public static final String SDK_WEBVIEW = "sq_h5_sdk_webview";
    /**
     * Only value in this class with no "sq_" prefix.
     */
    public static final String SDK_TEST_ACTIVITY = "activity_test";

    //fragment
    public static final String SDK_UNDERLINE_VIEW_LAYOUT = "sq_h5_sdk_underline_view_layout";
    public static final String SDK_COUNT_DOWN_LAYOUT = "sq_h5_sdk_count_down_layout";
    public static final String SDK_LAYOUT_IMAGE_SELECT = "sq_h5_sdk_layout_image_select";

    //float
    public static final String SDK_FLOAT_LAYOUT_MENU = "sq_sdk_float_layout_menu";
    public static final String SDK_FLOAT_LAYOUT_MENU_LOGO_LEFT = "sq_sdk_float_layout_menu_logo_left";
    public static final String SDK_FLOAT_LAYOUT_MENU_LOGO_RIGHT = "sq_sdk_float_layout_menu_logo_right";
    public static final String SDK_FLOAT_LAYOUT_LOGOUT = "sq_sdk_float_layout_logout";
    public static final String SDK_FLOAT_LAYOUT_USER_CENTER = "sq_sdk_float_layout_user_center";
    public static final String SDK_FLOAT_LAYOUT_GIFT_CENTER = "sq_sdk_float_layout_gift_center";
    public static final String SDK_FLOAT_LAYOUT_KEFU_CENTER = "sq_sdk_float_layout_kefu_center";
    public static final String SDK_FLOAT_LAYOUT_SMALL = "sq_sdk_float_layout_small";
    /**
     * Left and right logo images pair with the left and right menu layouts above, one pair for
     * each screen edge.
     */
    public static final String SDK_FLOAT_IMG_MENU_LOGO_LEFT = "sq_sdk_float_img_menu_logo_left";
    public static final String SDK_FLOAT_IMG_MENU_LOGO_RIGHT = "sq_sdk_float_img_menu_logo_right";
    public static final String SDK_FLOAT_IMG_SMALL_LOGO = "sq_sdk_float_img_small_logo";
    /**
     * Left and right block names for the floating menu, again one for each edge.
     */
    public static final String SDK_FLOAT_LEFT_BLOCK = "sq_sdk_float_left_block";
    public static final String SDK_FLOAT_RIGHT_BLOCK = "sq_sdk_float_right_block";
    public static final String SDK_FLOAT_MENU = "sq_h5_sdk_float_menu";

    //progressdialog
    public static final String SDK_PROGRESSDIALOG_LAYOUT = "sq_h5_sdk_progressdialog_layout";
    public static final String SDK_PROGRESS_DIALOG_STYLE = "sq_h5_sdk_progress_dialog_style";
}
