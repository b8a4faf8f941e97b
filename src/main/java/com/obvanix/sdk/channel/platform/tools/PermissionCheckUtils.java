/*
 * A singleton that maps short permission type names from the game to Android runtime permissions,
 * checks whether they are held, and runs a dialog-driven request flow. A check that finds
 * something missing shows a tips dialog, then the system request, then either success, a warning
 * dialog that can retry the request, or a dialog leading to the app's system settings page. The
 * flow's state lives in instance fields that each new request overwrites: the callback, the
 * PermissionInfo, and the game's type and custom params. initPermissionUtils must run first. The
 * host Activity must forward onRequestPermissionsResult and onActivityResult here, or the flow
 * never finishes.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheckUtils {
    /**
     * Type names the game passes in. The two single-type game methods accept only storage, record
     * and camera. checkAndrequestPermissionWithType accepts all nine.
     */
    public static final String PD_STORAGE_PERMISSIONS = "storage";
    public static final String PD_RECORD_PERMISSIONS = "record";
    public static final String PD_CAMERA_PERMISSIONS = "camera";
    public static final String PD_CALENDAR_PERMISSIONS = "calendar";
    public static final String PD_CONTACTS_PERMISSIONS = "contacts";
    public static final String PD_SMS_PERMISSIONS = "sms";
    public static final String PD_LOCATION_PERMISSIONS = "location";
    public static final String PD_SENSORS_PERMISSIONS = "sensors";
    public static final String PD_PHONE_PERMISSIONS = "phone";

    private boolean isStorage = false;
    private boolean isRecord = false;

    /**
     * Codes from 1987101401 to 1987101406 are request codes for requestPermissions, and
     * onRequestPermissionsResult handles only those six. PLATFORM_SETTTING_PERMISSION_CODE is used
     * with startActivityForResult and is handled in onActivityResult.
     */
    public static final int PLATFORM_STORAGE_PERMISSION_REQUEST_CODE = 1987101401;
    public static final int PLATFORM_RECORD_PERMISSION_REQUEST_CODE = 1987101402;
    public static final int PLATFORM_ALL_PERMISSION_REQUEST_CODE = 1987101403;
    public static final int PLATFORM_CAMERA_PERMISSION_REQUEST_CODE = 1987101404;
    //游戏登陆的权限
    public static final int PLATFORM_ALL_PERMISSION_LOGIN_REQUEST_CODE = 1987101405;
    //游戏请求的通用权限
    public static final int PLATFORM_REQUESTPERMISSION_REQUEST_CODE = 1987101406;
    public static final int PLATFORM_SETTTING_PERMISSION_CODE = 1987101407;

    public static final String[] PLATFORM_STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PLATFORM_RECORD_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    public static final String[] PLATFORM_CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    public static final String[] PLATFORM_ALL_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    public static final String[] PLATFORM_LOGIN_ALL_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};


    private Context mContext;
    private Activity mActivity;

    /**
     * Eager singleton. The private constructor means every caller shares this one instance and its
     * per-request fields.
     */
    private static final PermissionCheckUtils ourInstance = new PermissionCheckUtils();

    public static PermissionCheckUtils getInstance() {
        return ourInstance;
    }

    private PermissionCheckUtils() {
    }

    /**
     * Must be called before any check or request. The application context is used for
     * checkSelfPermission, and the activity for dialogs, requests and opening settings. A null
     * activity throws here, because getApplicationContext is called on it.
     */
    public void initPermissionUtils(Activity activity) {
        this.mContext = activity.getApplicationContext();
        this.mActivity = activity;
    }

    /**
     * 是否缺少权限
     * @param permissions 需要申请的 权限
     * @return true 缺少其中某个权限 false 权限都已拥有
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first missing permission. With no arguments the loop never runs, so the
        // result is false, meaning nothing is missing.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否缺少权限
     *
     * @param permission
     * @return true 无权限  false 存在权限
     */
    public boolean lacksPermission(String permission) {
        //type 为-1 代表无权限

        int type = ContextCompat.checkSelfPermission(mContext, permission);
        // checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED, so any value
        // other than DENIED counts as held.
        if(type == PackageManager.PERMISSION_DENIED){
            return true;
        }
        return false;
    }


    /**
     * 请求权限 会返回结果到activity onRequestPermissionsResult中
     * @param callbackCode      回调码
     * @param permissions       请求的权限
     */
    public void requestPermission(int callbackCode, String... permissions) {
        // With no activity the request is dropped and only logged. No callback fires in this case.
        if (mActivity == null) {
            PlatformLog.e("requestPermission activity is null");
            return;
        }
        // Asynchronous: the result arrives in the Activity's onRequestPermissionsResult with the
        // same callbackCode, and it must be forwarded to this class.
        ActivityCompat.requestPermissions(mActivity, permissions, callbackCode);
    }

    /**
     * The latest game type name and custom params. basePermissioncallback reads them when it
     * reports back, so a newer game call replaces what an earlier one would report.
     */
    private String mPermission;
    private String mcustomParams;

    /**
     *  游戏检查指定类型的权限
     * @param activity              activity
     * @param permissions           具体权限类型
     * @param customParams          customParams
     */
    public Boolean GamecheckPermissionWithType(Activity activity, String permissions, final String customParams) {
        PlatformLog.d(String.format("game request permission[%s],cust[%s]", permissions, customParams));
        mcustomParams = customParams;
        mPermission = permissions;

        // A null or empty type returns false and fires no callback.
        if (TextUtils.isEmpty(permissions)) {
            PlatformLog.e("permissions is null");
            return false;
        }
            Boolean executeResult = false;
            String permission = "";
            // Exact, case-sensitive match. For example, "camera" maps to CAMERA, while "Camera" or
            // " camera" falls to default and returns false.
            switch (permissions) {
                case PD_STORAGE_PERMISSIONS:
                    permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    break;
                case PD_RECORD_PERMISSIONS:
                    permission = Manifest.permission.RECORD_AUDIO;
                    break;
                case PD_CAMERA_PERMISSIONS:
                    permission = Manifest.permission.CAMERA;
                    break;
                default:
                    PlatformLog.e("未知的权限类型："+permissions);
                    return false;
            }

            // Only checks the grant. No dialog or request is shown, and no callback fires.
            executeResult = ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_DENIED;
            PlatformLog.d(String.format("check permission[%s] ，have[%b]", permissions, executeResult));
        return executeResult;
    }
    /**
     *  游戏申请指定类型的权限
     * @param activity              activity
     * @param permissions           具体权限类型
     * @param customParams          customParams
     */
    public Boolean GamecheckAndrequestPermissionWithType(Activity activity, String permissions, final String customParams) {
        PlatformLog.d(String.format("game request permission[%s],cust[%s]", permissions, customParams));
        mcustomParams = customParams;
        mPermission = permissions;

        // Unlike the check-only method, a bad type here is also reported to the game as FAILED
        // along with the original type and params.
        if (TextUtils.isEmpty(permissions)) {
            PlatformLog.e("permissions is null");
            PlatformCallbackHandle.callBackRequestPermission(Result.FAILED ,permissions, customParams);
            return false;
        }
            String[] permissionsArray = null;
            String tips = "";
            String warning = "";
            switch (permissions) {
                case PD_STORAGE_PERMISSIONS:
                    permissionsArray = PLATFORM_STORAGE_PERMISSIONS;
                    // Tips and warning texts are looked up by resource name through ResourcesUtil
                    // and resolved against the passed activity's resources.
                    tips = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_storage_tips"));
                    warning = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_storage_warning"));
                    break;
                case PD_RECORD_PERMISSIONS:
                    permissionsArray = PLATFORM_RECORD_PERMISSIONS;
                    tips = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_record_tips"));
                    warning = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_record_warning"));
                    break;
                case PD_CAMERA_PERMISSIONS:
                    permissionsArray = PLATFORM_CAMERA_PERMISSIONS;
                    tips = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_camera_tips"));
                    warning = activity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_camera_warning"));
                    break;
                default:
                    PlatformLog.e("未知的权限类型："+permissions);
                    PlatformCallbackHandle.callBackRequestPermission(Result.FAILED ,permissions, customParams);
                    return false;
            }

        // Every game request shares one request code and basePermissioncallback, so the outcome
        // goes back through PlatformCallbackHandle. Returns true when nothing needed requesting,
        // since success has then already been reported. Returns false when the dialog flow starts,
        // and the final result comes later through the callback.
        return checkAndrequestPermission(tips, warning, PLATFORM_REQUESTPERMISSION_REQUEST_CODE, permissionsArray, basePermissioncallback);
    }

    /**
     * 检查列表权限是否符合授权要求
     * @param tips                  游戏的提示语
     * @param warning               游戏的警告语
     * @param callBackCode          请求权限回调码
     * @param permissions           权限列表
     * @param callback              回调类
     * @return boolean              返回授权检查结果: false需要再授权     true 已检查通过可以使用后续方案
     */
    public boolean checkAndrequestPermissionWithType(String tips, String warning, int callBackCode, String permissions,final CheckLoginPermissionCallback callback){

        // permissions is a comma-separated type list. For example, "storage,camera" becomes
        // [WRITE_EXTERNAL_STORAGE, CAMERA]. Unknown entries are dropped silently, including ones
        // with spaces such as "storage, camera", where " camera" matches no case.
        String[] permissionsArray = null;
        List<String> permissionList = new ArrayList<>();
        try {
            String[] permissionTypes  = permissions.split(",");

            for (String permissionstype : permissionTypes) {
                String permission = "";
                switch (permissionstype){
                    case PermissionCheckUtils.PD_STORAGE_PERMISSIONS:
                        permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        break;
                    case PermissionCheckUtils.PD_RECORD_PERMISSIONS:
                        permission = Manifest.permission.RECORD_AUDIO;
                        break;
                    case PermissionCheckUtils.PD_CAMERA_PERMISSIONS:
                        permission = Manifest.permission.CAMERA;
                        break;
                    case PermissionCheckUtils.PD_CALENDAR_PERMISSIONS:
                        permission = Manifest.permission.WRITE_CALENDAR;
                        break;
                    case PermissionCheckUtils.PD_CONTACTS_PERMISSIONS:
                        permission = Manifest.permission.GET_ACCOUNTS;
                        break;
                    case PermissionCheckUtils.PD_LOCATION_PERMISSIONS:
                        permission = Manifest.permission.ACCESS_FINE_LOCATION;
                        break;
                    case PermissionCheckUtils.PD_PHONE_PERMISSIONS:
                        permission = Manifest.permission.READ_PHONE_STATE;
                        break;
                    case PermissionCheckUtils.PD_SENSORS_PERMISSIONS:
                        permission = Manifest.permission.BODY_SENSORS;
                        break;
                    case PermissionCheckUtils.PD_SMS_PERMISSIONS:
                        permission = Manifest.permission.SEND_SMS;
                        break;
                    default:
                        break;
                }
                if(!TextUtils.isEmpty(permission)){
                    permissionList.add(permission);
                }
            }
            // Reached when every entry was unknown or the string was empty. For example, "" splits
            // to [""], which maps to nothing. This is treated as nothing to grant, so success is
            // reported and true is returned.
            if (permissionList.size() == 0) {
                callback.onSuccess("列表为空，不用再授权");
                return true;
            }
            permissionsArray = permissionList.toArray(new String[permissionList.size()]);
        } catch (Exception e) {
            PlatformLog.e("转换type失败，使用默认去授权");
            return false;
        }
        return checkAndrequestPermission(tips, warning, callBackCode, permissionsArray, callback);
    }


    /**
     * 检查列表权限是否符合授权要求
     * @param tips                  游戏的提示语
     * @param warning               游戏的警告语
     * @param callBackCode          请求权限回调码
     * @param permissions           权限列表
     * @param callback              回调类
     * @return boolean              返回授权检查结果: false需要再授权     true 已检查通过可以使用后续方案
     */
    public Boolean checkAndrequestPermission(String tips, String warning, int callBackCode, String[] permissions,final CheckLoginPermissionCallback callback  ){
        // Stored in a shared field that the dialogs and both result handlers use. Starting a new
        // request replaces the previous request's callback.
        mPermissionCallback = callback;
        PlatformLog.d("检查权限开始 ");
        for (String permission : permissions) {
           PlatformLog.d("permission[ "+permission+"]");
        }
        //小于23版本 直接返回true
        if(Build.VERSION.SDK_INT < 23){
            PlatformLog.d("当前版本为 ："+Build.VERSION.SDK_INT+" 不需要进行授权处理");
            mPermissionCallback.onSuccess("不需要进行授权处理");
            return true;
        }
        // 封装对象
        mPermissionInfo = new PermissionInfo();
        mPermissionInfo.setTips(tips);
        mPermissionInfo.setWarning(warning);
        mPermissionInfo.setCallBackCode(callBackCode);
        mPermissionInfo.setPermissions(permissions);

        // 检查是否需要请求权限
        boolean needRequest = false;
        // No early exit, so any missing entry sets needRequest. The whole array is later
        // requested, including entries already granted.
        for (String permission : permissions) {
            if(lacksPermission(permission)) {
                needRequest =  true;
            }
        }

        // The activity check follows the permission scan. Without an activity no dialog can show,
        // so the request fails through onFailed.
        if(mActivity == null){
            PlatformLog.e("requestPermission activity is null");
            mPermissionCallback.onFailed("requestPermission activity is null");
            return false;
        }
        // When a request is needed, the method returns false right after the tips dialog opens.
        // Success or failure arrives later through the callback.
        if(needRequest){
            // 先提示下在进行授权处理
            showTipsDialog(mPermissionInfo);
        }else{
            PlatformLog.d("权限检查全都通过,直接回调成功");
            mPermissionCallback.onSuccess("权限检查全都通过,直接回调成功");
            return true;
        }
        return false;
    }

    /**
     * onSuccess fires when everything is held or was granted. onFailed fires when the player
     * refuses in the warning dialog or when no activity is set. onPermissionSetting fires on
     * return from the settings page, and onPermissionSettingExit when the player declines to go
     * there.
     */
    public interface CheckLoginPermissionCallback{
        void onSuccess(String msg);
        void onPermissionSetting(String msg ,String permisionName);
        void onPermissionSettingExit(String msg ,String permisionName);
        void onFailed(String msg);
    }

    private CheckLoginPermissionCallback mPermissionCallback;

    /**
     * 提示框 显示
     * @param permissionInfo
     */
    public void showTipsDialog( PermissionInfo permissionInfo){
        //确认对话框，取消时同样发起授权请求
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        // Confirming the tips dialog and cancelling it with back both lead to the same system
        // request, so the tips dialog cannot end the flow by itself.
        builder.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_commit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTipsDialog.dismiss();
                isNeedShowWarning = true;
                requestPermission(permissionInfo.getCallBackCode(),permissionInfo.getPermissions());
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isNeedShowWarning = true;
                requestPermission(permissionInfo.getCallBackCode(),permissionInfo.getPermissions());
            }
        });
        builder.setTitle(ResourcesUtil.getString("pd_sdk_permission_storage_tips_title"));
        builder.setMessage(permissionInfo.getTips());
        // Cancelable by back but not by a touch outside, so the cancel listener covers the back
        // key.
        builder.setCancelable(true);
        mTipsDialog = builder.create();
        mTipsDialog.setCanceledOnTouchOutside(false);
        mTipsDialog.show();
    }

    /**
     * 警告强提示框（确定，取消）
     * @param permissionInfo
     */
    public void showWarningDialog(PermissionInfo permissionInfo){
        // Shown after a denial the system will still prompt for. Confirm requests again, which can
        // loop through this dialog until the player grants, refuses here, or the system stops
        // prompting.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_commit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission(permissionInfo.getCallBackCode(),permissionInfo.getPermissions());
                isNeedShowWarning = false;
                mWarningDialog.dismiss();
            }
        });
        // Refusing here, by button or back, ends the flow with onFailed.
        builder.setNegativeButton(ResourcesUtil.getString("pd_sdk_permission_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWarningDialog.dismiss();
                mPermissionCallback.onFailed("玩家拒绝了授权");
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPermissionCallback.onFailed("玩家拒绝了授权");
            }
        });
        builder.setTitle(ResourcesUtil.getString("pd_sdk_permission_storage_warning_title"));
        builder.setMessage(permissionInfo.getWarning());
        builder.setCancelable(true);
        mWarningDialog = builder.create();
        mWarningDialog.setCanceledOnTouchOutside(false);
        mWarningDialog.show();
    }

    private String mTips;
    private String mWarning;
    /**
     * Dialogs are kept in fields so their own click listeners can dismiss them.
     */
    private  AlertDialog mTipsDialog;
    private  AlertDialog mWarningDialog;
    private  AlertDialog mSettingDialog;
    private String[] mPermissions;
    private String mCallbacktype;
    private PermissionInfo mPermissionInfo;
    private boolean isNeedShowWarning = true;
    private ArrayList<PermissionInfo> mPermissionInfoList = new ArrayList<>();

    //提示信息封装类
    public class PermissionInfo{
        private String tips;
        private String warning;
        private String[] permissions;

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getWarning() {
            return warning;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public void setPermissions(String[] permissions) {
            this.permissions = permissions;
        }

        public int getCallBackCode() {
            return callBackCode;
        }

        public void setCallBackCode(int callBackCode) {
            this.callBackCode = callBackCode;
        }

        private int callBackCode;
    }



    /**
     * The Activity's onActivityResult must forward here. Only the permission name the player went
     * to change is passed on; the callback checks the grant state (a game request reports it).
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the settings-page return is handled. resultCode and data are not read.
        // mSettingPermission is the name recorded when the player confirmed the settings dialog.
        if(requestCode == PLATFORM_SETTTING_PERMISSION_CODE){
            PlatformLog.d("从设置页回调到游戏了:"+mSettingPermission);
            mPermissionCallback.onPermissionSetting("从设置页回调到游戏了" ,mSettingPermission);
        }
    }





    /**
     * Callback received when a permissions request has been completed.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults ) {

        // Other request codes belong to the host and are only logged.
        if (requestCode == PLATFORM_STORAGE_PERMISSION_REQUEST_CODE ||
        requestCode == PLATFORM_RECORD_PERMISSION_REQUEST_CODE ||
        requestCode == PLATFORM_ALL_PERMISSION_REQUEST_CODE ||
        requestCode == PLATFORM_CAMERA_PERMISSION_REQUEST_CODE ||
        requestCode == PLATFORM_ALL_PERMISSION_LOGIN_REQUEST_CODE ||
        requestCode == PLATFORM_REQUESTPERMISSION_REQUEST_CODE) {
            PlatformLog.d("obvanix sdk handle permission");
            // Logging only. Every handled code continues to the same result processing below.
            switch (requestCode){
                case PLATFORM_ALL_PERMISSION_REQUEST_CODE:
                    PlatformLog.d("开始全部授权的回调");
                    break;
                case PLATFORM_CAMERA_PERMISSION_REQUEST_CODE:
                    PlatformLog.d("收到相机回调");
                    break;
                case PLATFORM_ALL_PERMISSION_LOGIN_REQUEST_CODE:
                    PlatformLog.d("收到登陆授权回调");
                    break;
            }
            //授权结果之和为0 表示全部授权成功
            int result = 0;
            boolean needShowWarning = true;
            boolean isFirstDeny = true;
            for (int i = 0; i < permissions.length; i++) {
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so any denial makes the sum
                // negative. For example, grants [0, -1] sum to -1, which is not a success.
                result += grantResults[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // 被拒绝且不再提示时，引导玩家去设置页（只提示第一个）
                    String permisionname = permissions[i];
                    // After a denial, a false rationale means the system will no longer show the
                    // prompt for this permission, so only the settings page can grant it.
                    Boolean showRationale =  ActivityCompat.shouldShowRequestPermissionRationale(mActivity,permisionname);
                    if(!showRationale && isFirstDeny){
                        showPermissionSettingDialog(permisionname);
                        // The settings dialog replaces the warning dialog, so at most one
                        // follow-up dialog opens per result.
                        needShowWarning = false;
                        isFirstDeny = false;
                    }
                }
            }
            // An interrupted request delivers empty arrays, which is no grant.
            if(result == 0 && grantResults.length > 0){
                PlatformLog.d("全部授权成功");
                mPermissionCallback.onSuccess("权限检查全都通过,直接回调成功");
            }else{
                if(needShowWarning) {
                    // Relies on checkAndrequestPermission having set mPermissionInfo and
                    // mPermissionCallback for this same request.
                    showWarningDialog(mPermissionInfo);
                }

            }

        }else{
            PlatformLog.d("obvanix sdk  don't handle permission");
        }

    }

    /**
     * Set only when the player confirms the settings dialog, then read when onActivityResult
     * reports the return from settings.
     */
    private String mSettingPermission;


    /**
     * 跳转设置页提示框 显示
     * @param permissionname
     */
    private void showPermissionSettingDialog( final String permissionname){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        // Going to settings records the permission and opens the app details page. Exit or back
        // reports onPermissionSettingExit with the permission name instead.
        builder.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_setting"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSettingDialog.dismiss();
                mSettingPermission = permissionname;
                JumpToSettingApps();
            }
        });
        builder.setNegativeButton(ResourcesUtil.getString("pd_sdk_permission_Exit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSettingDialog.dismiss();
                PlatformLog.d("玩家没有去设置页进行设置权限:"+permissionname);
                mPermissionCallback.onPermissionSettingExit("玩家没有去设置页进行设置权限" ,permissionname);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PlatformLog.d("玩家没有去设置页进行设置权限:"+permissionname);
                mPermissionCallback.onPermissionSettingExit("玩家没有去设置页进行设置权限" ,permissionname);
            }
        });
        builder.setTitle(ResourcesUtil.getString("pd_sdk_permission_setting_title"));
        builder.setMessage(getSettingPermisTips(permissionname));
        builder.setCancelable(true);
        mSettingDialog = builder.create();
        mSettingDialog.setCanceledOnTouchOutside(false);
        mSettingDialog.show();
    }

    /**
     * Maps an Android permission to the string resource id for the settings dialog message. For
     * example, CAMERA gives pd_sdk_permission_setting_camera_tips, and any permission not listed
     * gets the default tips id.
     */
    private int getSettingPermisTips(String permission) {
        int resultID = 0;
        switch (permission){
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                resultID = ResourcesUtil.getString("pd_sdk_permission_setting_storage_tips");
                break;
            case Manifest.permission.RECORD_AUDIO:
                resultID = ResourcesUtil.getString("pd_sdk_permission_setting_record_tips");
                break;
            case Manifest.permission.CAMERA:
                resultID = ResourcesUtil.getString("pd_sdk_permission_setting_camera_tips");
                break;
            case Manifest.permission.WRITE_CALENDAR:
                resultID = ResourcesUtil.getString("pd_sdk_permission_setting_calendar_tips");
                break;
            case Manifest.permission.GET_ACCOUNTS:
                resultID = ResourcesUtil.getString("pd_sdk_permission_setting_contacts_tips");
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                resultID = ResourcesUtil.getString("pd_sdk_permission_setting_location_tips");
                break;
            case Manifest.permission.READ_PHONE_STATE:
                resultID = ResourcesUtil.getString("pd_sdk_permission_setting_phone_tips");
                break;
            case Manifest.permission.BODY_SENSORS:
                resultID = ResourcesUtil.getString("pd_sdk_permission_setting_sensors_tips");
                break;
            case Manifest.permission.SEND_SMS:
                resultID = ResourcesUtil.getString("pd_sdk_permission_setting_sms_tips");
                break;
            default:
                resultID = ResourcesUtil.getString("pd_sdk_permission_setting_default_tips");
                break;
        }
        return resultID;
    }


    /**
     * 跳转到系统权限设置页
     */
    private void JumpToSettingApps(){
        // Opens this app's details page in system settings through a package-scheme URI.
        // startActivityForResult makes the return arrive in the host's onActivityResult with
        // PLATFORM_SETTTING_PERMISSION_CODE, which must be forwarded here.
        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivityForResult(localIntent,PLATFORM_SETTTING_PERMISSION_CODE);
    }

    /**
     * 游戏请求权限时的默认回调，把结果回调给游戏
     */
    private CheckLoginPermissionCallback basePermissioncallback = new CheckLoginPermissionCallback() {
        @Override
        public void onSuccess(String msg) {
            PlatformCallbackHandle.callBackRequestPermission(Result.SUCCESS ,mPermission, mcustomParams);

        }

        @Override
        public void onFailed(String msg) {
            PlatformLog.e("msg :"+msg);
            PlatformCallbackHandle.callBackRequestPermission(Result.FAILED ,mPermission, mcustomParams);
        }

        @Override
        public void onPermissionSetting(String msg, String permisionName) {
            // Re-checks every permission of the current request after returning from settings. For
            // example, if storage was enabled in settings, nothing is missing and SUCCESS is sent.
            // If it is still off, FAILED is sent.
            PlatformCallbackHandle.callBackRequestPermission(lacksPermissions(mPermissionInfo.getPermissions()) ? Result.FAILED : Result.SUCCESS, mPermission, mcustomParams);
        }

        @Override
        public void onPermissionSettingExit(String msg, String permisionName) {
            // Declining to visit settings leaves the permission denied, so the game gets FAILED.
            PlatformCallbackHandle.callBackRequestPermission(Result.FAILED ,mPermission, mcustomParams);
        }
    };

}
