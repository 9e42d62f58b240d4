package com.veltanor.module;

import java.util.ArrayList;

/** A side menu group: with a SubSideMenuList it expands, otherwise it opens activity with url. */
public class SideMenuClass {
    public String info;
    public int icon;
    public Class<?> activity;
    public String url;
    public ArrayList<SubSideMenuClass> SubSideMenuList;

    public SideMenuClass(String info, int icon, Class<?> activity, String url, ArrayList<SubSideMenuClass> SubSideMenuList) {
        this.info = info;
        this.icon = icon;
        this.activity = activity;
        this.url = url;
        this.SubSideMenuList = SubSideMenuList;
    }
}
