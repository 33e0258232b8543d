/*
 * Takes the server's version reply for UpdateAppUtil, compares its version_code with the installed
 * version, stores the result as "SPKEY_ISNEW_VERSION" and opens the update dialog when the
 * server's build is newer. Retrofit calls onResponse or onFailure; a failed request or
 * unsuccessful HTTP response only logs and leaves the stored flag as it was.
 */
package com.zenlalio.yljt.addgame;

import android.util.Log;

import com.torsarix.nui.yhsuper.bean.Version_appBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VersionCheckCallback implements Callback<Version_appBean> {
    /**
     * Gives access to the utility's context and tag and receives the showUpdateDialog call.
     */
    final UpdateAppUtil updateAppUtil;

    VersionCheckCallback(UpdateAppUtil updateAppUtil) {
        this.updateAppUtil = updateAppUtil;
    }

    @Override
    public void onResponse(Call<Version_appBean> call, Response<Version_appBean> response) {
        Log.d(updateAppUtil.TAG, "onResponse: " + response.isSuccessful() + ", " + response.body());
        if (response.isSuccessful()) {
            Version_appBean versionAppBean = response.body();
            int versionCode = ApkInfo.getPackageVersionCode(updateAppUtil.context, updateAppUtil.context.getPackageName());
            Log.d(updateAppUtil.TAG, "onResponse: versionCode=" + versionCode);
            // Only a strictly higher code triggers the dialog; an empty body or a missing or
            // non-numeric version_code counts as no update.
            int serverVersionCode = -1;
            if (versionAppBean != null) {
                try {
                    serverVersionCode = Integer.parseInt(versionAppBean.getVersion_code());
                } catch (NumberFormatException e) {
                    Log.w(updateAppUtil.TAG, "onResponse: invalid version_code", e);
                }
            }
            // E.g. installed 12 with server "13" sets the flag and shows the dialog; server "12"
            // or "abc" stores false.
            if (serverVersionCode > versionCode) {
                PrefsUtil.putBoolean(updateAppUtil.context, "SPKEY_ISNEW_VERSION", true);
                updateAppUtil.showUpdateDialog(versionAppBean);
            } else {
                PrefsUtil.putBoolean(updateAppUtil.context, "SPKEY_ISNEW_VERSION", false);
            }
        }
    }

    @Override
    public void onFailure(Call<Version_appBean> call, Throwable t) {
        Log.d(updateAppUtil.TAG, "onFailure: ");
    }
}
