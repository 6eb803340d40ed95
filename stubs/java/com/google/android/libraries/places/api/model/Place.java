// Stand-in for the Places SDK's Place: a picked place (id, name, address, position, viewport).
// Parcelable, so the Autocomplete screen can return it in its result Intent; made with
// Place.builder(). Not the real library.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class Place implements Parcelable {

    /**
     * Only five field kinds exist in this stub, while the Places SDK's Place.Field also lists
     * others such as PHONE_NUMBER, RATING and TYPES.
     */
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG, VIEWPORT
    }

    /**
     * Only id, name, address, position and viewport are kept here. The SDK's Place also carries
     * values such as phone number, rating and types, and has getters and builder setters for them,
     * which this stub lacks.
     */
    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;
    private final LatLngBounds viewport;

    private Place(Builder builder) {
        id = builder.id;
        name = builder.name;
        address = builder.address;
        latLng = builder.latLng;
        viewport = builder.viewport;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public LatLngBounds getViewport() {
        return viewport;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng
                + ", viewport=" + viewport + "}";
    }

    public static final class Builder {
        private String id;
        private String name;
        private String address;
        private LatLng latLng;
        private LatLngBounds viewport;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Builder setViewport(LatLngBounds viewport) {
            this.viewport = viewport;
            return this;
        }

        public Place build() {
            return new Place(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        writeLatLng(dest, latLng);
        writeLatLng(dest, viewport == null ? null : viewport.southwest);
        writeLatLng(dest, viewport == null ? null : viewport.northeast);
    }

    private static void writeLatLng(Parcel dest, LatLng latLng) {
        dest.writeInt(latLng == null ? 0 : 1);
        if (latLng != null) {
            dest.writeDouble(latLng.latitude);
            dest.writeDouble(latLng.longitude);
        }
    }

    private static LatLng readLatLng(Parcel in) {
        return in.readInt() == 0 ? null : new LatLng(in.readDouble(), in.readDouble());
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            Builder builder = builder().setId(in.readString()).setName(in.readString())
                    .setAddress(in.readString()).setLatLng(readLatLng(in));
            LatLng southwest = readLatLng(in);
            LatLng northeast = readLatLng(in);
            if (southwest != null) {
                builder.setViewport(new LatLngBounds(southwest, northeast));
            }
            return builder.build();
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
