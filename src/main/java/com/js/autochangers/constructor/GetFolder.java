/*
 * Describes a folder by a thumbnail string, its path and its name, and can be sent through a
 * Parcel. writeToParcel and readFromParcel move the three strings in one fixed order, so CREATOR
 * rebuilds an object with the same values on the other side.
 */
package com.js.autochangers.constructor;

import android.os.Parcel;
import android.os.Parcelable;

public class GetFolder implements Parcelable {
    protected String folder_thumnail;
    protected String folder_path;
    protected String folder_name;

    public GetFolder(){
    }
    public GetFolder(Parcel in){
        readFromParcel(in);
    }
    public GetFolder(String folder_thumnail, String folder_path, String folder_name){
        this.folder_thumnail=folder_thumnail;
        this.folder_path=folder_path;
        this.folder_name=folder_name;
    }

    public String getFolderThumnail() {
        return folder_thumnail;
    }
    public String getFolderPath() {
        return folder_path;
    }
    public String getFolderName() {
        return folder_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as thumbnail, path, name, and readFromParcel reads them in the same order.
        // Swapping two lines on one side alone would put, for example, the path into the name
        // field.
        dest.writeString(folder_thumnail);
        dest.writeString(folder_path);
        dest.writeString(folder_name);
    }
    private void readFromParcel(Parcel in){
        folder_thumnail = in.readString();
        folder_path = in.readString();
        folder_name = in.readString();
    }
    /**
     * Looked up by Android by name to build GetFolder objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
        @Override
        public GetFolder createFromParcel(Parcel in) {
            return new GetFolder(in);
        }
        @Override
        public GetFolder[] newArray(int size) {
            return new GetFolder[size];
        }
    };
}
