/*
 * Names the keys of the address map that the picker returns to JavaScript; each constant's
 * property name equals its own name.
 */
package be.calvivio.map;

public enum AddressProperty {
    houseNumber("houseNumber"),
    street("street"),
    postalCode("postalCode"),
    city("city"),
    country("country"),
    province("province"),
    latitude("latitude"),
    longitude("longitude");

    private String propertyName;

    AddressProperty(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
