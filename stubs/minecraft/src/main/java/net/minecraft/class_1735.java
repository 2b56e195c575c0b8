/* Stand-in (Minecraft's Slot): only what the mod names, a type or mixin target here. */
package net.minecraft;

public class class_1735 {
    public int field_7873;
    public int field_7872;
    public boolean method_7682() {
        return false;
    }
}
