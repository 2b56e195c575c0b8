/* Stand-in (Minecraft's GameOptions): the movement and attack keys, HUD hidden, perspective and the options the mod reads. */
package net.minecraft;

/**
 * Every option starts at its default and nothing is read from or saved to an options file, unlike
 * Minecraft, which loads its options from the run folder.
 */
public class class_315 {
    private static final class_304.class_11900 MOVEMENT = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "movement"));
    private static final class_304.class_11900 GAMEPLAY = class_304.class_11900.method_74698(class_2960.method_60655("minecraft", "gameplay"));
    public final class_304 field_1894 = new class_304("key.forward", 87, MOVEMENT);
    public final class_304 field_1913 = new class_304("key.left", 65, MOVEMENT);
    public final class_304 field_1881 = new class_304("key.back", 83, MOVEMENT);
    public final class_304 field_1849 = new class_304("key.right", 68, MOVEMENT);
    public final class_304 field_1903 = new class_304("key.jump", 32, MOVEMENT);
    public final class_304 field_1832 = new class_304("key.sneak", 340, MOVEMENT);
    public final class_304 field_1867 = new class_304("key.sprint", 341, MOVEMENT);
    public final class_304 field_1886 = new class_304("key.attack", -100, GAMEPLAY);
    public final class_304 field_1904 = new class_304("key.use", -99, GAMEPLAY);
    public boolean field_1842;
    private class_5498 perspective = class_5498.field_26664;
    private final class_7172<Double> mouseSensitivity = new class_7172<>(0.5);
    private final class_7172<Boolean> invertMouseX = new class_7172<>(false);
    private final class_7172<Boolean> invertMouseY = new class_7172<>(false);
    private final class_7172<Double> gamma = new class_7172<>(0.5);
    private final class_7172<Integer> maxFps = new class_7172<>(120);

    public class_7172<Double> method_42495() {
        return mouseSensitivity;
    }

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    public class_7172<Boolean> method_72706() {
        return invertMouseX;
    }

    public class_7172<Boolean> method_42438() {
        return invertMouseY;
    }

    public class_7172<Double> method_42473() {
        return gamma;
    }

    public class_7172<Integer> method_42524() {
        return maxFps;
    }
}
