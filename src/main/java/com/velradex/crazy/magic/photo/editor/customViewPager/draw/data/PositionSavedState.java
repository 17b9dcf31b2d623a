/*
 * Carries three ints, position, offset and state, through Android view state saving, on top of the
 * View.BaseSavedState superstate. writeToParcel writes the superstate and then position, offset
 * and state. The private Parcel constructor reads them back in that same order, so the two methods
 * must change together. The public constructor leaves all three at zero until the setters are
 * called.
 */
package com.velradex.crazy.magic.photo.editor.customViewPager.draw.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class PositionSavedState extends View.BaseSavedState {

    /**
     * Parcelable factory that Android uses to rebuild saved instances; createFromParcel hands off
     * to the private Parcel constructor.
     */
    public static final Creator<PositionSavedState> CREATOR = new Creator<PositionSavedState>() {

        @Override
        public PositionSavedState createFromParcel(Parcel in) {

            return new PositionSavedState(in);
        }

        @Override
        public PositionSavedState[] newArray(int size) {

            return new PositionSavedState[size];
        }
    };

    private int state;
    private int position;
    private int offset;

    private PositionSavedState(Parcel parcel) {

        super(parcel);

        position = parcel.readInt();
        offset = parcel.readInt();
        state = parcel.readInt();
    }

    public PositionSavedState(Parcelable superState) {

        super(superState);
    }

    public int getState() {

        return state;
    }

    public int getPosition() {

        return position;
    }

    public int getOffset() {

        return offset;
    }

    public void setState(int state) {

        this.state = state;
    }

    public void setPosition(int position) {

        this.position = position;
    }

    public void setOffset(int offset) {

        this.offset = offset;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        super.writeToParcel(out, flags);

        out.writeInt(position);
        out.writeInt(offset);
        out.writeInt(state);
    }
}
