/*
 * Holds one saved picture's Uri string, name and id, and carries them between components as a
 * Parcelable. equals and hashCode compare all three fields, so two instances built from the same
 * values match in sets and maps.
 */
package com.velradex.crazy.magic.photo.editor.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/** A saved picture: its content-Uri string, display name and MediaStore id. Equal by value. */
public class Media implements Parcelable {

    private String uri;
    private String name;
    private Long id;

    public Media() {
    }

    protected Media(Parcel in) {
        uri = in.readString();
        name = in.readString();
        // Fields are read in the same order writeToParcel writes them. readValue pairs with
        // writeValue, so a null id survives the round trip.
        id = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Media)) return false;
        Media m = (Media) o;
        // name has no getter but still takes part in equality.
        return Objects.equals(uri, m.uri) && Objects.equals(name, m.name) && Objects.equals(id, m.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri, name, id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(name);
        dest.writeValue(id);
    }
}
