package net.minecraft;

public class class_1735 {
    public int field_7873;
    public int field_7872;
    public class_1735() {
    }
    public boolean method_7682() {
        return false;
    }
}
