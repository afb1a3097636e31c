/*
 * Holds compile-time constants shared across the app: a debug flag, QA and production base URLs
 * for three HTTP gateways and an MQTT broker, relative API paths, a key string, and numeric result
 * codes to compare responses against. Nothing here has behaviour. Callers pick a base URL for the
 * environment and append one of the Method_ paths to it.
 */
package com.core.utils;

public class Constants {
    /**
     * Separate from LogUtil.isDebug, which starts true and can be reassigned, so this final false
     * value does not by itself silence LogUtil.Log.
     */
    public static final boolean isDebug = false;

    /*
     *  server address
     */

    public static final String Url_QA_consoleapi="http://gateway.qa.example/console";
    public static final String Url_QA_controlapi="http://gateway.qa.example/ctl";
    public static final String Url_QA_hotelapi="http://gateway.qa.example/hotel";

    /**
     * The production bases mirror the QA ones path for path and differ only in host, so an
     * environment switch swaps all three together.
     */
    public static final String Url_ONLINE_consoleapi="http://gateway.prod.example/console";
    public static final String Url_ONLINE_controlapi="http://gateway.prod.example/ctl";
    public static final String Url_ONLINE_hotelapi="http://gateway.prod.example/hotel";

    public static final String MQTT_QA_URL = "tcp://emqx.qa.example:1883";
    public static final String MQTT_ONLINE_URL = "tcp://emqx.prod.example:1883";

    /*

        URL_login

     */

    public static final String Project_ZHA = "ZHA";
    /**
     * Every path starts with '/' while the base URLs end without one, so plain concatenation, for
     * example a console base plus "/login", yields exactly one separator.
     */
    public static final String Method_login = "/login";
    /**
     * The paths are not ordered by service, so the first path segment, not the position in this
     * list, shows which area an endpoint belongs to.
     */
    public static final String Method_getInfo = "/system/login/getInfo";
    public static final String Method_getHotelRooms = "/hotelOpenApi/room/getHotelRooms";
    public static final String Method_openDoor ="/control/openDoor";
    public static final String Method_userControl = "/control/userControl";
    public static final String Method_setScene = "/control/setScene";
    public static final String Method_addDeviceConfig = "/device/addDeviceConfig";
    public static final String Method_changePwd = "/system/user/changePwd";
    public static final String Method_addDeviceRelation = "/gateway/addDeviceRelation";
    public static final String Method_deleteDeviceRelation = "/gateway/deleteDeviceRelation";
    public static final String Method_queryDeviceRelation = "/gateway/queryDeviceRelation";
    public static final String Method_getNetwork ="/gateway/getNetwork";
    public static final String Method_getHardwareVersion ="/gateway/getHardwareVersion";
    public static final String Method_getFirmwareVersion ="/gateway/getFirmwareVersion";
    public static final String Method_searchConfig ="/config/searchConfig";
    /**
     * The constant name and the last path segment differ here, so search for the path string when
     * tracing this endpoint.
     */
    public static final String Method_saveConfig ="/config/saveGarronexConfig";
    public static final String Method_queryProductLine ="/product/queryProductLine";
    public static final String Method_tagList="/tag/tagList";
    public static final String Method_saveTagConfig= "/tag/saveTagConfig";
    public static final String Method_deleteTagConfig= "/tag/deleteTagConfig";
    public static final String Method_queryMsConfig="/config/queryMsConfig";
    public static final String Method_controlDeviceReserve="/config/controlDeviceReserve";
    public static final String Method_queryDeviceReserveStatus="/config/queryDeviceReserveStatus";
    public static final String Method_infraCode="/config/infraCode";
    public static final String Method_infraCodeTest="/config/infraCodeTest";
    public static final String Method_bindDevice="/config/bindDevice";
    public static final String Method_listDevices="/config/listDevices";
    public static final String Method_getFloorRoom="/hotelOpenApi/room/getFloorRoom";
    public static final String Method_getRoomCategory="/hotelOpenApi/getRoomCategory";
    public static final String Method_getPmsClientTypeEnums="/hotelOpenApi/getPmsClientTypeEnums";
    public static final String Method_createAppHotel="/hotelOpenApi/createAppHotel";
    public static final String Method_getHotelByIdOrName="/hotelOpenApi/hotel/getHotelByIdOrName";
    public static final String Method_getRoomByPage="/hotelOpenApi/room/getRoomByPage";
    public static final String Method_createAppRoom="/hotelOpenApi/createAppRoom";
    public static final String Method_queryPmsCodes="/hotelOpenApi/queryPmsCodes";
    public static final String Method_listDevicesConfig="/device/listDevicesConfig";
    public static final String Method_listRoomDeviceByCategory="/device/listRoomDeviceByCategory";
    public static final String Method_deleteDeviceConfig= "/device/deleteDeviceConfig";
    public static final String Method_addRoom= "/hotelOpenApi/room/addRoom";
    public static final String Method_updateRoom= "/hotelOpenApi/room/updateRoom";
    public static final String Method_deleteRoom= "/hotelOpenApi/room/deleteRoom";
    public static final String Method_queryBrandModel= "/config/queryBrandModel";
    public static final String Method_listGatewaysConfig= "/gateway/listGatewaysConfig";
    public static final String Method_addGatewayConfig="/gateway/addGatewayConfig";
    public static final String Method_updateGatewayConfig="/gateway/updateGatewayConfig";
    public static final String Method_deleteGatewayConfig="/gateway/deleteGatewayConfig";
    public static final String Method_queryAuthHotel="/system/app/queryAuthHotel";
    public static final String Method_cancelAuthHotel="/system/app/cancelAuthHotel";
    public static final String Method_addAuthHotel="/system/app/addAuthHotel";
    public static final String Method_queryInfraredDeviceBrandModel="/config/queryInfraredDeviceBrandModel";
    public static final String Method_addInfraredRelation="/config/addInfraredRelation";
    public static final String Method_getRoomType="/hotelOpenApi/roomType/getRoomType";
    public static final String Method_addRoomType= "/hotelOpenApi/roomType/addRoomType";
    public static final String Method_updateRoomType= "/hotelOpenApi/roomType/updateRoomType";
    public static final String Method_deleteRoomType= "/hotelOpenApi/roomType/deleteRoomType";
    public static final String Method_batchCheckIn= "/hotelOpenApi/room/batchCheckIn";
    public static final String Method_batchCheckOut= "/hotelOpenApi/room/batchCheckOut";
    public static final String Method_batchUploadCustomerFace= "/hotelOpenApi/room/batchUploadCustomerFace";
    public static final String Method_categoryList= "/category/categoryList";
    /**
     * These four paths carry an extra ucam3/setting/app prefix, unlike the others, and must be
     * appended unchanged.
     */
    public static final String Method_templateList= "/ucam3/setting/app/templateList";
    public static final String Method_bindRoom= "/ucam3/setting/app/bindRoom";
    public static final String Method_unbindRoom= "/ucam3/setting/app/unbindRoom";
    public static final String Method_outDeviceList= "/ucam3/setting/app/outDeviceList";
    public static final String Method_batchSaveTagConfig= "/tag/batchSaveTagConfig";
    /**
     * Method_addOrUpdate, Method_getList, Method_delete and Method_getTemplateById all act on
     * configTemplate, and their generic names do not say so, so check the path before reusing one.
     */
    public static final String Method_addOrUpdate="/configTemplate/addOrUpdate";
    public static final String Method_getList="/configTemplate/getList";
    public static final String Method_delete="/configTemplate/delete";
    public static final String Method_getTemplateById="/configTemplate/getTemplateById";


    /**
     * Listed apart from the other config paths, but joined to a base URL the same way.
     */
    public static final String Method_getCommands="/config/getCommands";
    /**
     * Like every static final String here, this literal is inlined at compile time into the
     * classes that read it, so changing it requires recompiling them.
     */
    public static final String MSKey = "YOUR_MS_KEY";

    /*

        URL_CODE

     */

    public static final int HttpCode_success = 0;
    /**
     * Result codes to compare a response code against: success is 0 and the general failure is -2.
     */
    public static final int HttpCode_fail_error = -2;
    /**
     * The two token codes are distinct numbers, so a check for an invalid or wrong token has to
     * test each of them separately.
     */
    public static final int HttpCode_fail_token_invalid  = 810015;
    public static final int HttpCode_fail_token_error  = 810000;



}
