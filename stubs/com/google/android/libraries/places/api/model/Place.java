// Stand-in for Google Places (served only in versions without these members; its backend is a server): a place as the autocomplete widget hands it over.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    public enum Field {
        ADDRESS, ADDRESS_COMPONENTS, LAT_LNG
    }

    private final String address;
    private final LatLng latLng;
    private final AddressComponents addressComponents;

    public Place(String address, LatLng latLng, AddressComponents addressComponents) {
        this.address = address;
        this.latLng = latLng;
        this.addressComponents = addressComponents;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }
}
