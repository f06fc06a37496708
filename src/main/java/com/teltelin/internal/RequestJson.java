/*
 * Builds the org.json bodies the SDK sends: a survey payload from an optional raw body plus base
 * fields, a device registration object, and an error event. buildSurveyRequest supplies the shared
 * base fields, and both request builders merge them in through JsonKt.mergeJson. buildDeviceJson
 * also merges device specs, reward info and user properties in at the top level. Optional values
 * are written only when non-null, and enums go out either as ordinals or as fixed lowercase names.
 * Every builder declares JSONException, so a raw body that is not a JSON object reaches the caller
 * as that exception.
 */
package com.teltelin.internal;

import com.teltelin.builder.Platform;
import com.teltelin.builder.RewardInfo;
import com.teltelin.builder.SurveyFormat;
import com.teltelin.builder.UserProperties;

import java.util.Map;

import kotlin.NoWhenBranchMatchedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestJson {

    /**
     * Starts from the request's raw body, if there is one, and adds the base survey fields to it.
     * The result carries both the caller's fields and the common ones.
     */
    public static final JSONObject buildPayload(SendToServerRequest request) throws JSONException {
        String body = request.getBody();
        // A non-null body must parse as a JSON object, or the JSONObject constructor throws
        // JSONException. A null body starts from an empty object.
        JSONObject payload = body != null ? new JSONObject(body) : new JSONObject();
        JsonKt.mergeJson(payload, buildSurveyRequest(request.getBase()));
        return payload;
    }

    /**
     * Builds the object in order: its own fields first, then base fields, device specs, reward
     * info and user properties merged in at the top level. All keys therefore share one flat
     * namespace.
     */
    public static final JSONObject buildDeviceJson(DeviceRegisterRequest adAssetsConfig) throws JSONException {
        JSONObject rewardJson;
        JSONObject json = new JSONObject();
        json.put("offerwall", adAssetsConfig.isEnabled());
        // The platform is sent as its enum ordinal, so reordering the Platform constants changes
        // the number sent. buildContextParams sends the same enum by name instead.
        json.put("platform", adAssetsConfig.getParams().getPlatform().ordinal());
        json.put("flavour", adAssetsConfig.getParams().getFlavour());
        json.put("placement_key", adAssetsConfig.getParams().getPlacementId());
        SurveyFormat surveyFormat = adAssetsConfig.getParams().getSurveyFormat();
        // survey_format is written only when a format is set and its value is non-null.
        Integer value = surveyFormat != null ? surveyFormat.getValue() : null;
        if (value != null) {
            json.put("survey_format", value);
        }
        JsonKt.mergeJson(json, buildSurveyRequest(adAssetsConfig.getParams().getBaseParams()));
        JsonKt.mergeJson(json, buildDeviceSpecs(adAssetsConfig.getParams().getDeviceSpecs()));
        RewardInfo rewardInfo = adAssetsConfig.getParams().getRewardInfo();
        if (rewardInfo != null) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("reward_name", rewardInfo.getCurrency());
            // The conversion is sent as a string built by String.valueOf, not as a JSON number.
            jSONObject.put("reward_conversion", String.valueOf(rewardInfo.getConversion()));
            rewardJson = jSONObject;
        } else {
            rewardJson = null;
        }
        // rewardJson is null when no reward info is set. In that case null is handed to mergeJson,
        // the same as for absent user properties below.
        JsonKt.mergeJson(json, rewardJson);
        UserProperties userProperties = adAssetsConfig.getParams().getUserProperties();
        JsonKt.mergeJson(json, userProperties != null ? buildUserPropertiesJson(userProperties) : null);
        return json;
    }

    /**
     * Builds the error event from the report's scalar fields, a level name, and nested objects for
     * contexts, tags, user and exception values.
     */
    public static final JSONObject buildErrorEvent(ErrorReport report) throws JSONException {
        String str;

        JSONObject json = new JSONObject();
        json.put("culprit", report.getCulprit());
        json.put("message", report.getMessage());

        // The level is chosen by ordinal: 0 suppress, 1 debug, 2 info, 3 warning, 4 error, 5
        // fatal. A level with ordinal 3 is therefore sent as "warning". The mapping depends on the
        // order in which the enum declares its constants.
        switch (report.getLevel().ordinal()) {
            case 0:
                str = "suppress";
                break;
            case 1:
                str = "debug";
                break;
            case 2:
                str = "info";
                break;
            case 3:
                str = "warning";
                break;
            case 4:
                str = "error";
                break;
            case 5:
                str = "fatal";
                break;
            default:
                // Any ordinal outside 0 to 5 ends the build with NoWhenBranchMatchedException
                // instead of falling back to a default name.
                throw new NoWhenBranchMatchedException();
        }
        json.put("level", str);
        json.put("release", report.getRelease());
        json.put("dist", report.getDist());
        json.put("timestamp", report.getTimestamp());
        // buildContextParams takes the whole report because it reads the device, OS, app,
        // parameters and stack trace from it.
        json.put("contexts", buildContextParams(report));
        json.put("tags", buildTagParams(report.getTags()));
        json.put("user", buildUserParams(report.getUser()));
        json.put("exception", buildExceptionEntry(report.getExceptionEntry()));
        return json;
    }

    /**
     * Builds the base fields that buildPayload and buildDeviceJson both merge into their objects.
     */
    public static final JSONObject buildSurveyRequest(BaseParams baseParams) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("api_key", baseParams.getApiKey());
        json.put("device_id", baseParams.getDeviceId());
        json.put("ip", baseParams.getIp());
        // The identifier type goes out as an ordinal, like the platform in buildDeviceJson.
        json.put("sdk_device_id_type", baseParams.getIdentifierType().ordinal());
        String surveyId = baseParams.getSurveyId();
        // survey_id and request_uuid are optional and left out when null. The fields after them
        // are always passed to put.
        if (surveyId != null) {
            json.put("survey_id", surveyId);
        }
        String requestUuid = baseParams.getRequestUuid();
        if (requestUuid != null) {
            json.put("request_uuid", requestUuid);
        }
        // For getters that return objects, JSONObject.put drops the key when given null instead of
        // writing a JSON null. So even these keys can be missing from the output.
        json.put("version", baseParams.getSdkVersion());
        json.put("debug", baseParams.getDebug());
        json.put("timestamp", baseParams.getTimestamp());
        json.put("click_id", baseParams.getClickId());
        json.put("encryption", baseParams.getEncryption());
        json.put("opt_out", baseParams.getOptOut());
        return json;
    }

    /**
     * Groups the device, os, app, parameters and exception data from the report as five nested
     * objects inside one contexts object.
     */
    private static final JSONObject buildContextParams(ErrorReport report) throws JSONException {
        String str;
        JSONObject jsonParams = new JSONObject();
        Device device = report.getDevice();
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("name", device.getName());
        jSONObject.put("model", device.getModel());
        jSONObject.put("manufacturer", device.getManufacturer());
        jSONObject.put("arch", device.getArch());
        jSONObject.put("orientation", device.getOrientation());
        jSONObject.put("simulator", device.getSimulator());
        jsonParams.put("device", jSONObject);
        OperatingSystem os = report.getOs();
        JSONObject jSONObject2 = new JSONObject();
        jSONObject2.put("name", os.getName());
        jSONObject2.put("version", os.getVersion());
        jsonParams.put("os", jSONObject2);
        AppInfo app = report.getApp();
        JSONObject jSONObject3 = new JSONObject();
        jSONObject3.put("app_name", app.getName());
        jSONObject3.put("app_identifier", app.getIdentifier());
        jSONObject3.put("app_version", app.getVersion());
        jSONObject3.put("app_build", app.getBuild());
        jsonParams.put("app", jSONObject3);
        RenderParams params = report.getParams();
        JSONObject jSONObject4 = new JSONObject();
        jSONObject4.put("release", params.releaseMode);
        Platform platform = params.platform;
        // Each Platform constant maps to a fixed name. ADMOB becomes "adMob" and REACT_NATIVE
        // becomes "react", so the names do not always follow the constant names.
        switch (platform) {
            case NATIVE:
                str = "native";
                break;
            case FLUTTER:
                str = "flutter";
                break;
            case CORDOVA:
                str = "cordova";
                break;
            case UNITY:
                str = "unity";
                break;
            case ADMOB:
                str = "adMob";
                break;
            case REACT_NATIVE:
                str = "react";
                break;
            case MAX:
                str = "max";
                break;
            case IRON_SOURCE:
                str = "ironsource";
                break;
            // A constant with no case here ends the build with NoWhenBranchMatchedException, so
            // each new Platform value needs a matching case.
            default:
                throw new NoWhenBranchMatchedException();
        }
        jSONObject4.put("platform", str);
        // This key is hyphenated, unlike the opt_out key written by buildSurveyRequest.
        jSONObject4.put("opt-out", params.advertisingOptOut);
        jsonParams.put("parameters", jSONObject4);
        StackTraceValue exception = report.getException();
        JSONObject jSONObject5 = new JSONObject();
        jSONObject5.put("stacktrace", exception.getStacktrace());
        // The stack trace value is nested as exception.stacktrace inside contexts. The top-level
        // exception key is filled separately by buildExceptionEntry.
        jsonParams.put("exception", jSONObject5);
        return jsonParams;
    }

    private static final JSONObject buildTagParams(BuildTags buildTags) throws JSONException {
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("api_key", buildTags.getApiKey());
        jsonParams.put("build", buildTags.getBuild());
        jsonParams.put("flavour", buildTags.getFlavour());
        return jsonParams;
    }

    /**
     * The user object carries only id and ip_address.
     */
    private static final JSONObject buildUserParams(User user) throws JSONException {
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("id", user.getId());
        jsonParams.put("ip_address", user.getIpAddress());
        return jsonParams;
    }

    /**
     * Turns each exception detail into an object with "type" and "value", where value holds the
     * message, keeping list order. An empty list gives "values": [].
     */
    private static final JSONObject buildExceptionEntry(ExceptionEntryList entries) throws JSONException {
        JSONObject jsonParams = new JSONObject();
        JSONArray jsonParams2 = new JSONArray();
        for (ExceptionDetail detail : entries.getValues()) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("type", detail.getType());
            jSONObject.put("value", detail.getMessage());
            jsonParams2.put(jSONObject);
        }
        jsonParams.put("values", jsonParams2);
        return jsonParams;
    }

    /**
     * Builds the flat device spec fields that are merged into the registration object. Most are
     * optional and skipped when null. device_descr, os, os_ver, manufacturer, scr_size and
     * locale_list are always passed to put.
     */
    private static final JSONObject buildDeviceSpecs(DeviceSpecs deviceSpecs) throws JSONException {
        String str;
        JSONObject deviceSpecs2 = new JSONObject();
        deviceSpecs2.put("device_descr", deviceSpecs.getDeviceDescription());
        String provider = deviceSpecs.getProvider();
        if (provider != null) {
            deviceSpecs2.put("provider", provider);
        }
        String mobileCountryCode = deviceSpecs.getMobileCountryCode();
        if (mobileCountryCode != null) {
            deviceSpecs2.put("provider_mcc", mobileCountryCode);
        }
        String mobileNetworkCode = deviceSpecs.getMobileNetworkCode();
        if (mobileNetworkCode != null) {
            deviceSpecs2.put("provider_mnc", mobileNetworkCode);
        }
        Boolean isNfcEnabled = deviceSpecs.getNfcEnabled();
        if (isNfcEnabled != null) {
            deviceSpecs2.put("nfc_enabled", isNfcEnabled.booleanValue());
        }
        Boolean isNfcExists = deviceSpecs.getNfcExists();
        if (isNfcExists != null) {
            deviceSpecs2.put("nfc_exists", isNfcExists.booleanValue());
        }
        String applicationId = deviceSpecs.getApplicationId();
        if (applicationId != null) {
            deviceSpecs2.put("app_id", applicationId);
        }
        deviceSpecs2.put("os", deviceSpecs.getOperatingSystem());
        // String.valueOf turns the OS version into text, so a value of 34 is sent as "34" rather
        // than as a number.
        deviceSpecs2.put("os_ver", String.valueOf(deviceSpecs.getOperatingSystemVersion()));
        Integer screenHeight = deviceSpecs.getScreenHeight();
        if (screenHeight != null) {
            deviceSpecs2.put("scr_h", screenHeight.intValue());
        }
        Integer screenWidth = deviceSpecs.getScreenWidth();
        if (screenWidth != null) {
            deviceSpecs2.put("scr_w", screenWidth.intValue());
        }
        deviceSpecs2.put("manufacturer", deviceSpecs.getManufacturer());
        String applicationVersion = deviceSpecs.getApplicationVersion();
        if (applicationVersion != null) {
            deviceSpecs2.put("app_version", applicationVersion);
        }
        String connectionType = deviceSpecs.getConnectionType();
        if (connectionType != null) {
            deviceSpecs2.put("con_type", connectionType);
        }
        String locale = deviceSpecs.getLocale();
        if (locale != null) {
            deviceSpecs2.put("locale", locale);
        }
        Double screenSizeDiagonalInches = deviceSpecs.getScreenSizeDiagonalInches();
        // A missing diagonal size is sent as the string "unknown". A present one is sent as its
        // Double text, so 6.1 gives "6.1".
        if (screenSizeDiagonalInches == null || (str = screenSizeDiagonalInches.toString()) == null) {
            str = "unknown";
        }
        deviceSpecs2.put("scr_size", str);
        Boolean isRoaming = deviceSpecs.isRoaming();
        if (isRoaming != null) {
            deviceSpecs2.put("is_roaming", isRoaming.booleanValue());
        }
        Boolean isAccessibilityEnabled = deviceSpecs.getAccessibilityEnabled();
        if (isAccessibilityEnabled != null) {
            deviceSpecs2.put("accessibility_enabled", isAccessibilityEnabled.booleanValue());
        }
        Boolean isDeveloperEnabled = deviceSpecs.getDeveloperEnabled();
        if (isDeveloperEnabled != null) {
            deviceSpecs2.put("developer_enabled", isDeveloperEnabled.booleanValue());
        }
        Boolean isInstallNonMarketApps = deviceSpecs.getInstallNonMarketApps();
        if (isInstallNonMarketApps != null) {
            deviceSpecs2.put("install_non_market_apps", isInstallNonMarketApps.booleanValue());
        }
        Boolean isHardwareAccelerated = deviceSpecs.getHardwareAccelerated();
        if (isHardwareAccelerated != null) {
            deviceSpecs2.put("hardware_accelerated", isHardwareAccelerated.booleanValue());
        }
        String userAgent = deviceSpecs.getUserAgent();
        if (userAgent != null) {
            deviceSpecs2.put("usr_agent", userAgent);
        }
        Integer targetSDK = deviceSpecs.getTargetSDK();
        if (targetSDK != null) {
            deviceSpecs2.put("target", targetSDK.intValue());
        }
        String board = deviceSpecs.getBoard();
        if (board != null) {
            deviceSpecs2.put("board", board);
        }
        String brand = deviceSpecs.getBrand();
        if (brand != null) {
            deviceSpecs2.put("brand", brand);
        }
        Boolean videoSupport = deviceSpecs.getVideoSupport();
        if (videoSupport != null) {
            deviceSpecs2.put("video", videoSupport.booleanValue());
        }
        String orientation = deviceSpecs.getOrientation();
        if (orientation != null) {
            deviceSpecs2.put("orientation", orientation);
        }
        // locale_list is always present and is an empty array when there are no locales. The loop
        // needs a non-null list from getLocaleList.
        JSONArray jsonParams = new JSONArray();
        for (String item : deviceSpecs.getLocaleList()) {
            jsonParams.put(item);
        }
        deviceSpecs2.put("locale_list", jsonParams);
        return deviceSpecs2;
    }

    /**
     * Writes each user property only when it is set. Several keys differ from the getter names:
     * parentalStatus goes out as "parental", educationLevel as "education" and employmentStatus as
     * "employment".
     */
    private static final JSONObject buildUserPropertiesJson(UserProperties userProperties) throws JSONException {
        JSONObject json = new JSONObject();
        String gender = userProperties.getGender();
        if (gender != null) {
            json.put("gender", gender);
        }
        String yearOfBirth = userProperties.getYearOfBirth();
        if (yearOfBirth != null) {
            json.put("year_of_birth", yearOfBirth);
        }
        String maritalStatus = userProperties.getMaritalStatus();
        if (maritalStatus != null) {
            json.put("marital_status", maritalStatus);
        }
        String parentalStatus = userProperties.getParentalStatus();
        if (parentalStatus != null) {
            json.put("parental", parentalStatus);
        }
        String organizationRole = userProperties.getOrganizationRole();
        if (organizationRole != null) {
            json.put("organization_role", organizationRole);
        }
        String numberOfEmployees = userProperties.getNumberOfEmployees();
        if (numberOfEmployees != null) {
            json.put("number_of_employees", numberOfEmployees);
        }
        // spoken_languages is written as a JSON array in iteration order. An empty iterable still
        // writes an empty array, while null leaves the key out.
        Iterable<String> spokenLanguages = userProperties.getSpokenLanguages();
        if (spokenLanguages != null) {
            JSONArray json2 = new JSONArray();
            for (String language : spokenLanguages) {
                json2.put(language);
            }
            json.put("spoken_languages", json2);
        }
        String educationLevel = userProperties.getEducationLevel();
        if (educationLevel != null) {
            json.put("education", educationLevel);
        }
        String employmentStatus = userProperties.getEmploymentStatus();
        if (employmentStatus != null) {
            json.put("employment", employmentStatus);
        }
        String career = userProperties.getCareer();
        if (career != null) {
            json.put("career", career);
        }
        String race = userProperties.getRace();
        if (race != null) {
            json.put("race", race);
        }
        String income = userProperties.getIncome();
        if (income != null) {
            json.put("income", income);
        }
        String postalData = userProperties.getPostalData();
        if (postalData != null) {
            json.put("postal_data", postalData);
        }
        Map<String, String> customAttributes = userProperties.getCustomAttributes();
        // Custom attributes are wrapped with the JSONObject(Map) constructor and merged at the top
        // level rather than nested, so their keys sit beside the fixed property keys.
        JsonKt.mergeJson(json, customAttributes != null ? new JSONObject(customAttributes) : null);
        return json;
    }
}
