/*
 * Parcelable subclass of ArcRequestBean that adds no fields of its own. of copies any bean by
 * writing it into a temporary Parcel and reading it back, and CREATOR rebuilds instances from a
 * binder parcel.
 */
package com.lanravex.android.arc.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravex.android.arc.core.model.ArcRequestBean;

/**
 * The request bean on the virtual-display permission round trip (app to core and back); the
 * screens read it back as an {@link ArcRequestBean} by its tag.
 */
public class VdPermission extends ArcRequestBean {

    public VdPermission() {
    }

    protected VdPermission(Parcel in) {
        super(in);
    }

    /**
     * Carries the given request's fields (tag included).
     */
    public static VdPermission of(ArcRequestBean bean) {
        Parcel parcel = Parcel.obtain();
        try {
            // This works only if ArcRequestBean(Parcel) reads fields in exactly the order
            // writeToParcel writes them.
            bean.writeToParcel(parcel, 0);
            // Rewinds to the start so the constructor reads from the first field written.
            parcel.setDataPosition(0);
            return new VdPermission(parcel);
        } finally {
            // Recycled in finally, after the new object has already read all it needs.
            parcel.recycle();
        }
    }

    public static final Parcelable.Creator<VdPermission> CREATOR = new Parcelable.Creator<VdPermission>() {
        @Override
        public VdPermission createFromParcel(Parcel in) {
            return new VdPermission(in);
        }

        @Override
        public VdPermission[] newArray(int size) {
            return new VdPermission[size];
        }
    };
}
