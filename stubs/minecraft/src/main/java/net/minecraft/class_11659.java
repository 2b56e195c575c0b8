package net.minecraft;

public interface class_11659 {
    void method_73483(net.minecraft.class_4587 a0, net.minecraft.class_1921 a1, net.minecraft.class_11659.class_11660 a2);

    public interface class_11660 {
        void render(net.minecraft.class_4587.class_4665 a0, net.minecraft.class_4588 a1);
    }
}
