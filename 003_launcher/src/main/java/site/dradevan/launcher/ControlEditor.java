/*
 * Touch-control profiles kept in the keybind preferences: one JSON document under
 * "control_profiles_v1" with the shape {profiles:[{id, name, controls:[...]}], activeId}, the same
 * shape ImportManager reads back as "Dradevan Control Profiles".
 */
package site.dradevan.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ControlEditor {

    static final String PROFILES_KEY = "control_profiles_v1";

    private ControlEditor() {
    }

    static final class ControlProfileMeta {
        final String name;

        ControlProfileMeta(String name) {
            this.name = name;
        }
    }

    /**
     * Adds the imported controls as a new custom profile and makes it the active one. A name that
     * is already taken gets " (2)", " (3)" and so on.
     */
    static ControlProfileMeta createImportedProfile(Context ctx, SharedPreferences prefs, String name, JSONArray defs) throws JSONException {
        JSONObject root;
        try {
            root = new JSONObject(prefs.getString(PROFILES_KEY, "{}"));
        } catch (JSONException e) {
            root = new JSONObject();
        }
        JSONArray profiles = root.optJSONArray("profiles");
        if (profiles == null) profiles = new JSONArray();
        String unique = name;
        for (int n = 2; hasName(profiles, unique); n++) unique = name + " (" + n + ")";
        String id = "custom-" + System.currentTimeMillis();
        profiles.put(new JSONObject().put("id", id).put("name", unique).put("controls", defs));
        root.put("profiles", profiles).put("activeId", id);
        prefs.edit().putString(PROFILES_KEY, root.toString()).commit();
        return new ControlProfileMeta(unique);
    }

    private static boolean hasName(JSONArray profiles, String name) {
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject p = profiles.optJSONObject(i);
            if (p != null && name.equals(p.optString("name"))) return true;
        }
        return false;
    }
}
