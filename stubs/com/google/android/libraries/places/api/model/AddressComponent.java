// Stand-in for Google Places (served only in versions without these members; its backend is a server): one part of an address with its types (locality, country...).
package com.google.android.libraries.places.api.model;

import java.util.List;

public class AddressComponent {
    private final String name;
    private final List<String> types;

    public AddressComponent(String name, List<String> types) {
        this.name = name;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public List<String> getTypes() {
        return types;
    }
}
