/* Stand-in (Minecraft's Items): the item kinds the mod names or the example gives the player. */
package net.minecraft;

/**
 * Only twelve item kinds exist here, each a plain object outside any registry, unlike Minecraft's
 * Items, which registers every item.
 */
public class class_1802 {
    public static final class_1792 field_8255 = new class_1792("shield", 336);
    public static final class_1792 field_8288 = new class_1792("totem_of_undying", 0);
    public static final class_1792 field_8107 = new class_1792("arrow", 0);
    public static final class_1792 field_8634 = new class_1792("ender_pearl", 0);
    public static final class_1792 field_8463 = new class_1792("golden_apple", 0);
    public static final class_1792 field_8301 = new class_1792("end_crystal", 0);
    public static final class_1792 field_8281 = new class_1792("obsidian", 0);
    public static final class_1792 field_8802 = new class_1792("diamond_sword", 1561);
    public static final class_1792 field_8805 = new class_1792("diamond_helmet", 363);
    public static final class_1792 field_8058 = new class_1792("diamond_chestplate", 528);
    public static final class_1792 field_8348 = new class_1792("diamond_leggings", 495);
    public static final class_1792 field_8285 = new class_1792("diamond_boots", 429);
}
