/* Stand-in (Minecraft's Text): literal, translatable (looked up in the loaded language) and empty. */
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String literal) {
        return new class_5250(literal);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(class_5250.LANGUAGE.getOrDefault(key, key));
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    String getString();
}
