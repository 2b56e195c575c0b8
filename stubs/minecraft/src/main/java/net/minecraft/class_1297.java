/* Stand-in (Minecraft's Entity): position, rotation, size, motion flags and id. */
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    /**
     * Every entity gets this fixed player size in every pose here; Minecraft takes an entity's
     * size from its type and pose, so a sneaking player is shorter.
     */
    public float width = 0.6f;
    public float height = 1.8f;
    public boolean invisible;
    private boolean sprinting;
    private boolean sneaking;
    private UUID uuid = UUID.randomUUID();


    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float method_36454() {
        return yaw;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public float method_5751() {
        return height * 0.85f;
    }

    /** Where the entity looks, as a unit vector from its yaw and pitch. */
    public class_243 method_5720() {
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(yaw);
        return new class_243(-Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public boolean method_5767() {
        return invisible;
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_243 method_73189() {
        return new class_243(x, y, z);
    }

    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public boolean method_5624() {
        return sprinting;
    }

    /**
     * Only the flag changes here; Minecraft's living entities also add or remove the sprint speed
     * boost when this is set.
     */
    public void method_5728(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }
}
