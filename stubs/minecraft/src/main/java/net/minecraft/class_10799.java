package net.minecraft;

public class class_10799 {
    public static final java.lang.Object field_56883 = null;
    public static final java.lang.Object field_56825 = null;
    public class_10799() {
    }
}
