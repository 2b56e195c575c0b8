/* Stand-in (Minecraft's RealmsScreen). */
package net.minecraft;

public abstract class class_4905 extends class_437 {
    protected class_4905(class_2561 title) {
        super(title);
    }
}
