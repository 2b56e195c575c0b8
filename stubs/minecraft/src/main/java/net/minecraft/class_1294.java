/* Stand-in (Minecraft's StatusEffects): the effects the mod names or the example gives the player. */
package net.minecraft;

public class class_1294 {
    public static final class_6880<class_1291> field_5904 = effect("speed", "Speed");
    public static final class_6880<class_1291> field_5910 = effect("strength", "Strength");
    public static final class_6880<class_1291> field_5925 = effect("night_vision", "Night Vision");

    private static class_6880<class_1291> effect(String id, String name) {
        return new class_6880.class_6883<>("minecraft:" + id, new class_1291(name));
    }
}
