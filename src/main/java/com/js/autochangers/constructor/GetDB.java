package com.js.autochangers.constructor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One background_table row. It is parcelable so it can travel in Intents or Bundles.
 */
public class GetDB implements Parcelable {
        /**
         * num holds the row _id as text, and fileimg holds the image path.
         */
        protected String num;
        protected String fileimg;
        protected String filename;

        public GetDB(){
        }
        public GetDB(Parcel in){
                readFromParcel(in);
        }
        public GetDB(String num, String fileimg, String filename){
                this.num=num;
                this.fileimg=fileimg;
                this.filename=filename;
        }

        public String getNum() {
                return num;
        }
        public String getFilePath() {
                return fileimg;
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
                // The write order must match readFromParcel: num, fileimg, filename. A Parcel is
                // read back by position, so changing one side alone shifts every field.
                dest.writeString(num);
                dest.writeString(fileimg);
                dest.writeString(filename);
        }
        private void readFromParcel(Parcel in){
                num = in.readString();
                fileimg = in.readString();
                filename = in.readString();
        }
        /**
         * Raw Creator type; each instance is rebuilt through the Parcel constructor.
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
