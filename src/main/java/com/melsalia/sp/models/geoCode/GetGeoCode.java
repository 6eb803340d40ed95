/*
 * status should be checked before results: answers such as "ZERO_RESULTS" arrive with an empty
 * results array.
 */
package com.melsalia.sp.models.geoCode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the geocoding web API's /json call: {"results":[...],"status":"OK"}. results starts
 * empty, so an answer without the key gives an empty list.
 */
@SuppressWarnings("ALL")
public class GetGeoCode {

    /**
     * Check isEmpty before get(0), since the list can be empty even when the key is present.
     */
    @SerializedName("results")
    @Expose
    private List<Result> results = new ArrayList<Result>();
    @SerializedName("status")
    @Expose
    private String status;

    /**
     * @return The results
     */
    public List<Result> getResults() {
        return results;
    }

    /**
     * @param results The results
     */
    public void setResults(final List<Result> results) {
        // A null here removes the empty-list default.
        this.results = results;
    }

    /**
     * @return The status, e.g. "OK" or "ZERO_RESULTS"
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status The status
     */
    public void setStatus(final String status) {
        this.status = status;
    }
}
