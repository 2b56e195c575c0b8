/* Stand-in (Minecraft's ChatScreen). */
package net.minecraft;

public class class_408 extends class_437 {
    public class_408(class_2561 title) {
        super(title);
    }
}
