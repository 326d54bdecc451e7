/*
 * Holds one app list entry as icon bytes, a package name, a class name and a label. The values are
 * set only through the constructor and read through getters, since there are no setters.
 */
package com.js.autochangers.constructor;

public class GetApp {
    protected byte[] icon;
    protected String packname;
    protected String classname;
    protected CharSequence appname;

    public GetApp(){
    }
    public GetApp(byte[] icon, String packname, String classname, CharSequence appname){
        this.icon=icon;
        this.packname=packname;
        this.classname=classname;
        this.appname=appname;
    }

    public byte[] getIcon() {
        return icon;
    }
    public String getPackName() {
        return packname;
    }
    public String getClassName() {
        return classname;
    }
    public CharSequence getAppName() {
        return appname;
    }

}
