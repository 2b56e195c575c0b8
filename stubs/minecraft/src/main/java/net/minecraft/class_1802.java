/* Stand-in (Minecraft's Items): the item kinds the mod names or the example gives the player. */
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8255 = new class_1792("shield");
    public static final class_1792 field_8288 = new class_1792("totem_of_undying");
    public static final class_1792 field_8107 = new class_1792("arrow");
    public static final class_1792 field_8634 = new class_1792("ender_pearl");
    public static final class_1792 field_8463 = new class_1792("golden_apple");
    public static final class_1792 field_8301 = new class_1792("end_crystal");
    public static final class_1792 field_8281 = new class_1792("obsidian");
}
