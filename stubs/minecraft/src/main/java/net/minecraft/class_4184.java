/* Stand-in (Minecraft's Camera): follows the player's eyes and rotation. */
package net.minecraft;

public class class_4184 {
    public class_243 method_71156() {
        class_1297 e = class_310.method_1551().field_1724;
        // Ignores the third-person offset and frame interpolation that Minecraft's camera applies.
        return e == null ? new class_243(0, 0, 0) : new class_243(e.x, e.y + e.method_5751(), e.z);
    }

    public float method_19330() {
        class_1297 e = class_310.method_1551().field_1724;
        return e == null ? 0f : e.yaw;
    }

    public float method_19329() {
        class_1297 e = class_310.method_1551().field_1724;
        return e == null ? 0f : e.pitch;
    }
}
