package com.alterel.resultpage.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wizard card from a page, e.g. {"type":6} or {"type":1,"url":"https://..."}.
 */
public class CMWizardModel {
    private final int type;
    private final String url;

    private CMWizardModel(int type, String url) {
        this.type = type;
        this.url = url;
    }

    /**
     * Null when the json is not an object with an int "type".
     */
    public static CMWizardModel parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new CMWizardModel(object.getInt("type"), object.optString("url", ""));
        } catch (JSONException e) {
            return null;
        }
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
