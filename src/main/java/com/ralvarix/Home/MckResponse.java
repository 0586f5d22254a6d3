package com.ralvarix.Home;

import com.google.gson.annotations.Expose;

public class MckResponse {

    @Expose
    private String StatusCode;
    @Expose
    private Data data;

    /**
     * 
     * @return
     *     The StatusCode
     */
    public String getStatusCode() {
        return StatusCode;
    }

    /**
     * 
     * @param StatusCode
     *     The StatusCode
     */
    public void setStatusCode(String StatusCode) {
        this.StatusCode = StatusCode;
    }

    /**
     * 
     * @return
     *     The data
     */
    public Data getData() {
        return data;
    }

    /**
     * 
     * @param data
     *     The data
     */
    public void setData(Data data) {
        this.data = data;
    }

}
