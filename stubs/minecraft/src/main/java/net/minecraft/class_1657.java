/* Stand-in (Minecraft's PlayerEntity): profile, inventory, spectator flag, chat and attack charge. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    public boolean spectator;
    public float attackCooldown = 1f;
    /** What sendMessage showed to this player, in order. */
    public final List<String> messages = new ArrayList<>();

    public class_1657(GameProfile profile) {
        this.profile = profile;
        method_5826(profile.id());
    }

    public GameProfile method_7334() {
        return profile;
    }

    public boolean method_7325() {
        return spectator;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message.getString());
    }

    /**
     * Returns the settable field and ignores tickDelta; Minecraft works this out from the ticks
     * since the last swing and the attack speed.
     */
    public float method_7261(float tickDelta) {
        return attackCooldown;
    }
}
