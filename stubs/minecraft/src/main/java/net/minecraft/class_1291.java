/* Stand-in (Minecraft's StatusEffect): an effect known by its name. */
package net.minecraft;

public class class_1291 {
    private final String name;

    class_1291(String name) {
        this.name = name;
    }

    public class_2561 method_5560() {
        return class_2561.method_43470(name);
    }
}
