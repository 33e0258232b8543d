package com.telmeno.clone.server.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The engine's stored config of one package in one virtual user.
 */
public class VSConfig implements Parcelable {

    public VSConfig() {
    }

    protected VSConfig(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VSConfig> CREATOR = new Creator<VSConfig>() {
        @Override
        public VSConfig createFromParcel(Parcel source) {
            return new VSConfig(source);
        }

        @Override
        public VSConfig[] newArray(int size) {
            return new VSConfig[size];
        }
    };
}
