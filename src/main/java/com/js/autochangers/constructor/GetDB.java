/*
 * Carries one background_table row as three strings (row id, file path and file name) that can be
 * passed between Android components in a Parcel. CREATOR rebuilds an object through the Parcel
 * constructor, which reads the strings in the order writeToParcel wrote them.
 */
package com.js.autochangers.constructor;

import android.os.Parcel;
import android.os.Parcelable;

public class GetDB implements Parcelable {
        /**
         * num holds the row _id as text.
         */
        protected String num;
        protected String filepath;
        protected String filename;

        public GetDB(){
        }
        /**
         * Fills all three fields from the Parcel in write order.
         */
        public GetDB(Parcel in){
                readFromParcel(in);
        }
        public GetDB(String num, String filepath, String filename){
                this.num=num;
                this.filepath=filepath;
                this.filename=filename;
        }

        public String getNum() {
                return num;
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
                // The write order must match readFromParcel: num, filepath, filename. A Parcel is
                // read back by position, so changing one side alone shifts every field.
                dest.writeString(num);
                dest.writeString(filepath);
                dest.writeString(filename);
        }
        private void readFromParcel(Parcel in){
                num = in.readString();
                filepath = in.readString();
                filename = in.readString();
        }
        /**
         * Android looks up this static field by name to rebuild GetDB objects from a Parcel.
         * newArray supplies typed arrays for collections of them.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
                @Override
                public GetDB createFromParcel(Parcel in) {
                        return new GetDB(in);
                }
                @Override
                public GetDB[] newArray(int size) {
                        return new GetDB[size];
                }
        };
}
