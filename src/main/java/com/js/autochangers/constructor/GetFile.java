/*
 * Holds a file's path and name and can be sent through a Parcel. The two strings are written and
 * read back in the same order, path first.
 */
package com.js.autochangers.constructor;

import android.os.Parcel;
import android.os.Parcelable;

public class GetFile implements Parcelable {
    protected String filepath;
    protected String filename;

    public GetFile(){
    }
    public GetFile(Parcel in){
        readFromParcel(in);
    }
    public GetFile(String filepath, String filename){
        this.filepath=filepath;
        this.filename=filename;
    }

    public String getFilePath() {
        return filepath;
    }
    public String getFileName() {
        return filename;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay path then name, matching readFromParcel, because Parcel values are read back
        // by position.
        dest.writeString(filepath);
        dest.writeString(filename);
    }
    private void readFromParcel(Parcel in){
        filepath = in.readString();
        filename = in.readString();
    }
    /**
     * Android finds this field by name to recreate GetFile objects, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
        @Override
        public GetFile createFromParcel(Parcel in) {
            return new GetFile(in);
        }
        @Override
        public GetFile[] newArray(int size) {
            return new GetFile[size];
        }
    };
}
