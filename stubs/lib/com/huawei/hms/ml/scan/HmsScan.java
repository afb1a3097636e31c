// Stand-in for Huawei scan kit's HmsScan, written for this app: a Parcelable carrying a scanned code's text and its form.
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scanned code: the text it holds and what kind of content that text is.
 */
public class HmsScan implements Parcelable {

    /** The code holds plain text. */
    public static final int PURE_TEXT_FORM = 1;
    /** The code holds a web address. */
    public static final int URL_FORM = 2;

    private final String originalValue;
    private final int scanTypeForm;

    public HmsScan(String originalValue, int scanTypeForm) {
        this.originalValue = originalValue;
        this.scanTypeForm = scanTypeForm;
    }

    protected HmsScan(Parcel in) {
        originalValue = in.readString();
        scanTypeForm = in.readInt();
    }

    /**
     * The text the code holds.
     */
    public String getOriginalValue() {
        return originalValue;
    }

    /**
     * The kind of content: PURE_TEXT_FORM, URL_FORM, ...
     */
    public int getScanTypeForm() {
        return scanTypeForm;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalValue);
        dest.writeInt(scanTypeForm);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
        @Override
        public HmsScan createFromParcel(Parcel in) {
            return new HmsScan(in);
        }

        @Override
        public HmsScan[] newArray(int size) {
            return new HmsScan[size];
        }
    };
}
