package com.gu.misdka;

public class ADParam {
    // Seconds before an ad comes back, and the splash ad's slot id: meta-data of the manifest.
    int backTime;
    String splashId;

    public int getBackTime() {
        return backTime;
    }
}
