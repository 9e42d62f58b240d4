package com.veltanor.module;

/** A side menu item inside a group: opens activity with url, titled info. */
public class SubSideMenuClass {
    public String info;
    public String url;
    public Class<?> activity;

    public SubSideMenuClass(String info, String url, Class<?> activity) {
        this.info = info;
        this.url = url;
        this.activity = activity;
    }
}
