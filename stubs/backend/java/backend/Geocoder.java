// Stand-in for the marketplace's REST backend: the geocoding web API's /json call (reverse geocoding by latlng or place_id) over the gazetteer in places.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

import static backend.Http.arr;
import static backend.Http.obj;

/**
 * Answers geocoding queries from the gazetteer it is given. answer prefers place_id over latlng,
 * and parse turns "lat,lng" into numbers. For a point, nearest uses great-circle km to pick the
 * closest town whose radius covers it, then the closest covering sub-city; reverse lists the point
 * first, then the sub-city and the town. byPlaceId accepts only ids with the mp: prefix, either a
 * point or an exactly matched town[/sub-city] name. result adds address components and a viewport
 * of ±km, at 111 km per degree of latitude, divided by cos(lat) for longitude; 0.15 km gives about
 * ±0.00135° of latitude.
 */
final class Geocoder {

    /** Place ids that this geocoder hands out: "mp:<lat>,<lng>" for a point, "mp:<town>[/<sub-city>]" for an area. */
    private static final String PREFIX = "mp:";
    private final JsonObject places;

    Geocoder(JsonObject places) {
        this.places = places;
    }

    /**
     * Answers like the real API: {"results":[...],"status":"OK"}; ZERO_RESULTS when the point is in
     * no known town or the place id is not one of this geocoder's; INVALID_REQUEST when neither
     * latlng nor place_id is usable. place_id wins over latlng.
     */
    JsonObject answer(Map<String, String> query) {
        String placeId = query.get("place_id");
        if (placeId != null && !placeId.trim().isEmpty()) {
            return byPlaceId(placeId.trim());
        }
        double[] p = parse(query.get("latlng"));
        return p == null ? obj("results", arr(), "status", "INVALID_REQUEST") : reverse(p[0], p[1]);
    }

    private JsonObject byPlaceId(String id) {
        String rest = id.startsWith(PREFIX) ? id.substring(PREFIX.length()) : "";
        double[] p = parse(rest);
        if (p != null) {
            return reverse(p[0], p[1]);
        }
        String[] names = rest.split("/", 2);
        JsonArray results = new JsonArray();
        for (JsonElement e : places.getAsJsonArray("localities")) {
            JsonObject loc = e.getAsJsonObject();
            if (loc.get("name").getAsString().equals(names[0])) {
                if (names.length == 1) {
                    results.add(area(loc, null));
                }
                for (JsonElement s : loc.has("sublocalities") && names.length > 1 ? loc.getAsJsonArray("sublocalities") : new JsonArray()) {
                    if (s.getAsJsonObject().get("name").getAsString().equals(names[1])) {
                        results.add(area(loc, s.getAsJsonObject()));
                    }
                }
            }
        }
        return obj("results", results, "status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
    }

    /** The point itself (most precise, first), then its sub-city and town. */
    private JsonObject reverse(double lat, double lng) {
        JsonObject loc = nearest(places.getAsJsonArray("localities"), lat, lng);
        if (loc == null) {
            return obj("results", arr(), "status", "ZERO_RESULTS");
        }
        JsonObject sub = loc.has("sublocalities") ? nearest(loc.getAsJsonArray("sublocalities"), lat, lng) : null;
        JsonObject point = result(loc, sub, lat, lng, 0.15, String.format(Locale.US, "%s%.6f,%.6f", PREFIX, lat, lng));
        point.add("types", arr("street_address"));
        JsonArray results = arr(point);
        if (sub != null) {
            results.add(area(loc, sub));
        }
        results.add(area(loc, null));
        return obj("results", results, "status", "OK");
    }

    /** The result for a whole town (sub == null) or one of its sub-cities, at its centre. */
    private JsonObject area(JsonObject loc, JsonObject sub) {
        JsonObject a = sub != null ? sub : loc;
        String id = PREFIX + loc.get("name").getAsString() + (sub != null ? "/" + sub.get("name").getAsString() : "");
        JsonObject r = result(loc, sub, a.get("lat").getAsDouble(), a.get("lng").getAsDouble(), a.get("km").getAsDouble(), id);
        r.add("types", sub != null ? arr("political", "sublocality", "sublocality_level_1") : arr("locality", "political"));
        return r;
    }

    private JsonObject result(JsonObject loc, JsonObject sub, double lat, double lng, double km, String placeId) {
        JsonArray components = new JsonArray();
        String formatted = "";
        if (sub != null) {
            String name = sub.get("name").getAsString();
            components.add(obj("long_name", name, "short_name", name, "types", arr("political", "sublocality", "sublocality_level_1")));
            formatted = name + ", ";
        }
        String town = loc.get("name").getAsString();
        String region = loc.get("region").getAsString();
        String country = places.get("country").getAsString();
        components.add(obj("long_name", town, "short_name", town, "types", arr("locality", "political")));
        components.add(obj("long_name", region, "short_name", region, "types", arr("administrative_area_level_1", "political")));
        components.add(obj("long_name", country, "short_name", places.get("countryCode").getAsString(), "types", arr("country", "political")));
        double dLat = km / 111.0;
        double dLng = km / (111.0 * Math.max(0.01, Math.cos(Math.toRadians(lat))));
        JsonObject viewport = obj("northeast", obj("lat", lat + dLat, "lng", lng + dLng), "southwest", obj("lat", lat - dLat, "lng", lng - dLng));
        JsonObject geometry = obj("location", obj("lat", lat, "lng", lng), "location_type", "APPROXIMATE", "viewport", viewport);
        return obj("address_components", components, "formatted_address", formatted + town + ", " + country,
                "geometry", geometry, "place_id", placeId);
    }

    /** The closest entry whose radius (km) covers the point, or null. */
    private static JsonObject nearest(JsonArray list, double lat, double lng) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            double d = km(lat, lng, o.get("lat").getAsDouble(), o.get("lng").getAsDouble());
            if (d <= o.get("km").getAsDouble() && d < bestKm) {
                best = o;
                bestKm = d;
            }
        }
        return best;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "9.01,38.76" to {lat, lng}; null unless both are numbers in range. */
    private static double[] parse(String latlng) {
        String[] p = latlng == null ? new String[0] : latlng.split(",");
        try {
            double lat = Double.parseDouble(p[0].trim());
            double lng = Double.parseDouble(p[1].trim());
            return p.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
