/*
 * Classifies the running device by comparing the model, brand and manufacturer strings from
 * DeviceInfo against fixed constants, and combines one of those checks with the platform API
 * level. The checks are static and keep no state, so each call reads DeviceInfo again.
 */
package com.zenlalio.yljt.ara40lhg.config;

import android.os.Build;

import com.zenlalio.yljt.addgame.DeviceInfo;

import java.util.Arrays;
import java.util.List;

public class DeviceChecks {

    public static final String unknownBrand = "";
    public static final String unknownDevice = "";
    public static final String unknownModel = "";
    public static final String[] blockedModels = {"", "", "", "", "", "",
            "", "", "", "", "", "", ""};
    public static final List<String> blockedModelList = Arrays.asList(blockedModels);

    public static boolean isUnknownModel() {
        return unknownModel.equalsIgnoreCase(DeviceInfo.getModel());
    }

    public static boolean isBlockedModel() {
        List<String> list = blockedModelList;
        if (list != null) {
            // The model is upper-cased before the lookup and contains() compares with
            // case-sensitive equals, so only upper-case list entries can ever match.
            return list.contains(DeviceInfo.getModel().toUpperCase());
        }
        return false;
    }

    public static boolean isRestrictedDevice() {
        // Requires both a matching brand or manufacturer and API level 29 or higher, since SDK_INT
        // > 28 excludes level 28 itself.
        return isUnknownDevice() && Build.VERSION.SDK_INT > 28;
    }

    public static boolean isUnknownDevice() {
        String brand = DeviceInfo.getBrand();
        String manufacturer = DeviceInfo.getManufacturer();
        // Either field matching is enough, and both comparisons ignore case.
        return unknownBrand.equalsIgnoreCase(brand) || unknownDevice.equalsIgnoreCase(manufacturer);
    }
}
