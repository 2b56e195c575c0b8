/* Stand-in (Minecraft's Session): the signed-in user's name and uuid. */
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

public class class_320 {
    private final String username;
    private final UUID uuid;

    /**
     * Only the name and uuid are kept; the access token, xuid and client id are ignored, though
     * Minecraft's session holds them.
     */
    public class_320(String username, UUID uuid, String accessToken, Optional<String> xuid, Optional<String> clientId) {
        this.username = username;
        this.uuid = uuid;
    }

    public String method_1676() {
        return username;
    }

    public UUID method_44717() {
        return uuid;
    }
}
