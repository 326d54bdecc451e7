/*
 * Holds one app entry: the ResolveInfo it came from, its class and package names, its label and a
 * check flag. The values are set in the constructor, and the package name is the only one with a
 * setter.
 */
package com.js.autochangers.constructor;

import android.content.pm.ResolveInfo;

public class app_info{
    /**
     * Holds the full ResolveInfo, not an image.
     */
    ResolveInfo icon;
    String className;
    String packageName;
    CharSequence app_label;
    boolean app_check;
    public app_info(ResolveInfo icon, String className, String packageName, CharSequence app_label, boolean app_check){
        this.icon=icon;
        this.className=className;
        this.packageName=packageName;
        this.app_label=app_label;
        this.app_check =app_check;
    }
    public ResolveInfo getIcon(){
        return icon;
    }
    public String getClassName(){
        return className;
    }
    public String getPackageName(){
        return packageName;
    }
    public void setPackageName(String packageName){
        this.packageName=packageName;
    }
    public CharSequence getApp_label(){
        return app_label;
    }
}
