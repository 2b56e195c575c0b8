/* Stand-in (Minecraft's ParticleTypes): distinct particle types by field name. */
package net.minecraft;

/**
 * Types here are unregistered and named by their field; Minecraft registers each under an
 * identifier.
 */
public class class_2398 {
    /**
     * Here the dust type can itself be used as an effect; in Minecraft it cannot.
     */
    public static final class_2396<?> field_11212 = new class_2396<>("dust");
    public static final class_2396<?> field_11217 = new class_2396<>("field_11217");
    public static final class_2396<?> field_54870 = new class_2396<>("field_54870");
    public static final class_2396<?> field_11242 = new class_2396<>("field_11242");
    public static final class_2396<?> field_11251 = new class_2396<>("field_11251");
    public static final class_2396<?> field_11237 = new class_2396<>("field_11237");
    public static final class_2396<?> field_17430 = new class_2396<>("field_17430");
    public static final class_2396<?> field_17431 = new class_2396<>("field_17431");
    public static final class_2396<?> field_22247 = new class_2396<>("field_22247");
    public static final class_2396<?> field_23956 = new class_2396<>("field_23956");
    public static final class_2396<?> field_22248 = new class_2396<>("field_22248");
    public static final class_2396<?> field_22249 = new class_2396<>("field_22249");
    public static final class_2396<?> field_28803 = new class_2396<>("field_28803");
    public static final class_2396<?> field_28802 = new class_2396<>("field_28802");
    public static final class_2396<?> field_11210 = new class_2396<>("field_11210");
    public static final class_2396<?> field_11247 = new class_2396<>("field_11247");
    public static final class_2396<?> field_11232 = new class_2396<>("field_11232");
    public static final class_2396<?> field_18306 = new class_2396<>("field_18306");
    public static final class_2396<?> field_11223 = new class_2396<>("field_11223");
    public static final class_2396<?> field_18304 = new class_2396<>("field_18304");
    public static final class_2396<?> field_11214 = new class_2396<>("field_11214");
    public static final class_2396<?> field_11219 = new class_2396<>("field_11219");
    public static final class_2394 field_23190 = new class_2396<>("field_23190");
    public static final class_2394 field_11207 = new class_2396<>("field_11207");
    public static final class_2394 field_28479 = new class_2396<>("field_28479");
    public static final class_2394 field_11249 = new class_2396<>("field_11249");
    public static final class_2394 field_28013 = new class_2396<>("field_28013");
    public static final class_2394 field_27783 = new class_2396<>("field_27783");
    public static final class_2394 field_29644 = new class_2396<>("field_29644");
    public static final class_2394 field_43379 = new class_2396<>("field_43379");
}
