/*
 * Carries the login session as a Parcelable extra or fragment argument. writeToParcel and the
 * Parcel constructor must handle the five fields in the same order, so a new field needs both
 * changed together.
 */
package mobile.client.app.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginModel implements Parcelable {
    /**
     * The empty defaults hold only for the no-arg constructor; a null that was parcelled comes
     * back null.
     */
    public String fcmToken = "";
    public String idToken = "";
    public String url = "";
    public String status = "";
    public String regNo = "";

    public LoginModel() {
    }

    protected LoginModel(Parcel in) {
        fcmToken = in.readString();
        idToken = in.readString();
        url = in.readString();
        status = in.readString();
        regNo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fcmToken);
        dest.writeString(idToken);
        dest.writeString(url);
        dest.writeString(status);
        dest.writeString(regNo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * getParcelable and getParcelableExtra use this to rebuild the model.
     */
    public static final Creator<LoginModel> CREATOR = new Creator<LoginModel>() {
        @Override
        public LoginModel createFromParcel(Parcel in) {
            return new LoginModel(in);
        }

        @Override
        public LoginModel[] newArray(int size) {
            return new LoginModel[size];
        }
    };
}
