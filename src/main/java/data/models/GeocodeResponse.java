/*
 * Gson model of a geocoding reply: a status string and a list of results, each with a formatted
 * address, address components and a latitude/longitude point kept as BigDecimal. The static
 * helpers scan a result's component list for parts tagged with given type strings. They return the
 * first match's short or long name, or an empty string when nothing matches.
 */
package data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class GeocodeResponse {

    @SerializedName("results")
    @Expose
    public List<GeocodeResult> results;

    @SerializedName("status")
    @Expose
    public String status;

    public class GeocodeResult {
        @SerializedName("formatted_address")
        @Expose
        public String formattedAddress;

        @SerializedName("address_components")
        @Expose
        public List<AddressComponent> addressComponents;

        @SerializedName("geometry")
        @Expose
        public Geometry geometry;
    }

    public class AddressComponent {
        @SerializedName("long_name")
        @Expose
        public String longName;

        @SerializedName("short_name")
        @Expose
        public String shortName;

        @SerializedName("types")
        @Expose
        public List<String> types;
    }

    public class Geometry {

        @SerializedName("location")
        @Expose
        public LatLng location;
    }

    public class LatLng {

        @SerializedName("lat")
        @Expose
        public BigDecimal latitude;

        @SerializedName("lng")
        @Expose
        public BigDecimal longitude;
    }

    /**
     * Takes the short name of the first street_number component and of the first route component,
     * and stops the scan once both are set; the separating space is added together with the route.
     * For example, components tagged street_number "7" and route "Main St" give "7 Main St", and a
     * lone street_number "7" gives "7".
     */
    public static String buildStreetAddress(List<AddressComponent> components){
        String streetNumber = "";
        String route = "";
        String spaces = "";
        for (AddressComponent component : components){
            for (String type : component.types){
                if (streetNumber.isEmpty() && type.equals("street_number")){
                    streetNumber = component.shortName;
                }
                else if (route.isEmpty() && type.equals("route")){
                    route = component.shortName;
                    spaces = " ";
                }
            }
            // Checked after each component's types, so both parts may come from one component and
            // the loop ends early.
            if (!streetNumber.isEmpty() && !route.isEmpty()){
                break;
            }
        }
        return streetNumber + spaces + route;
    }

    public static String extractLocality(List<AddressComponent> components){
        // Accepts either a political locality or a first-level sublocality.
        for (AddressComponent component : components){
            if ((component.types.contains("locality") && component.types.contains("political"))
                || (component.types.contains("sublocality") && component.types.contains("sublocality_level_1")))
                return component.longName;
        }
        return "";
    }

    /**
     * Country and admin area return the short name, whereas locality and postal code return the
     * long name.
     */
    public static String extractCountry(List<AddressComponent> components){
        for (AddressComponent component : components){
            if (component.types.contains("country") && component.types.contains("political"))
                return component.shortName;
        }
        return "";
    }

    public static String extractAdminArea(List<AddressComponent> components){
        for (AddressComponent component : components){
            if (component.types.contains("administrative_area_level_1") && component.types.contains("political"))
                return component.shortName;
        }
        return "";
    }

    public static String extractPostalCode(List<AddressComponent> components){
        for (AddressComponent component : components){
            // Only the postal_code tag is required here; no political tag is checked.
            if (component.types.contains("postal_code"))
                return component.longName;
        }
        return "";
    }
}
