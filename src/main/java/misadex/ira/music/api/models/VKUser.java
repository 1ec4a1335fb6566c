package misadex.ira.music.api.models;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A user of the network; a new one is empty until the API fills it.
 */
public class VKUser {
    public int id;
    public String name = "";
    public String photoBig = "";

    public VKUser() {
    }

    public VKUser(JSONObject json) {
        id = json.optInt("id");
        name = (json.optString("first_name") + " " + json.optString("last_name")).trim();
        photoBig = json.optString("photo_200");
    }

    public boolean isPhoto() {
        return !TextUtils.isEmpty(photoBig);
    }

    public boolean isEmpty() {
        return id == 0;
    }
}
