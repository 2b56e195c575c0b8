package net.minecraft;

public class class_1703 {
    public java.util.List<net.minecraft.class_1735> field_7761;
    public class_1703() {
    }
}
