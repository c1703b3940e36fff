/*
 * Holds a channel's publishing description, with each field bound by Gson to the JSON key in its
 * annotation. fromJson parses a server response body and replaces any missing string field with an
 * empty string. toJsonString and toJson serialize the same fields back out under those keys.
 */
package dssl.client.screens.cloudchannel.publish;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import dssl.client.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishingDescriptionEntity {

    @SerializedName("title") public String title;
    @SerializedName("description") public String description;
    @SerializedName("additional_text") public String additional_text;
    @SerializedName("additional_link") public String additional_link;

    @SerializedName("recreate") public boolean recreate;

    @SerializedName("resource_guid") public String resource_guid;
    @SerializedName("link_guid") public String link_guid;

    @SerializedName("is_active") public boolean is_active;

    @SerializedName("region") public String region;

    /**
     * When the JSON omits them, Gson leaves these at 0, and the booleans at false, because
     * fromJson does not patch primitives.
     */
    @SerializedName("res_x") public int res_x;
    @SerializedName("res_y") public int res_y;

    @SerializedName("is_allow_audio") public boolean is_allow_audio;
    @SerializedName("is_allow_archive") public boolean is_allow_archive;

    public static PublishingDescriptionEntity fromJson(Response response) {
        // Parses only the response's received_string body.
        return fromJson(response.received_string);
    }

    public static PublishingDescriptionEntity fromJson(String jsonString) {
        Gson gson = new Gson();
        PublishingDescriptionEntity entity = gson.fromJson(jsonString, PublishingDescriptionEntity.class);

        // replace missing string fields with empty strings
        if (entity.title == null)
            entity.title = "";
        if (entity.description == null)
            entity.description = "";
        if (entity.additional_text == null)
            entity.additional_text = "";
        if (entity.additional_link == null)
            entity.additional_link = "";
        if (entity.resource_guid == null)
            entity.resource_guid = "";
        if (entity.link_guid == null)
            entity.link_guid = "";
        if (entity.region == null)
            entity.region = "";

        return entity;
    }

    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Goes through the Gson string, so the JSONObject carries exactly the annotated keys.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject(this.toJsonString());
    }
}
