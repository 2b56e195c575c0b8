/* Stand-in (Minecraft's MutableText): text with a style and appended siblings. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    /** The game's language: translation key to text, filled from each loaded mod's lang file. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final StringBuilder text;
    private class_2583 style = new class_2583();

    class_5250(String text) {
        this.text = new StringBuilder(text);
    }

    public class_5250 method_10852(class_2561 sibling) {
        text.append(sibling.getString());
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    @Override
    public String getString() {
        return text.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
