/*
 * Holds a picked file's uri and name and carries them through a Parcel. writeToParcel writes the
 * uri and then the name, and the Parcel constructor reads them back in that order, so the two must
 * keep matching.
 */
package media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Archivo elegido en el selector: su uri y su nombre
 */
public class PickedFile implements Parcelable {
    private final Uri uri;
    private final String name;

    public PickedFile(Uri uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    protected PickedFile(Parcel in) {
        // Uri's class loader lets the parcel rebuild the value as a Uri.
        uri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PickedFile> CREATOR = new Creator<PickedFile>() {
        @Override
        public PickedFile createFromParcel(Parcel in) {
            return new PickedFile(in);
        }

        @Override
        public PickedFile[] newArray(int size) {
            return new PickedFile[size];
        }
    };
}
