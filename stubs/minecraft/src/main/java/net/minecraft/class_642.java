/* Stand-in (Minecraft's ServerInfo): a server's name, address and last ping. */
package net.minecraft;

public class class_642 {
    public String field_3752;
    public String field_3761;
    public long field_3758;

    public class_642(String name, String address, class_8678 type) {
        field_3752 = name;
        field_3761 = address;
    }

    public static enum class_8678 {
        field_45611, field_45612
    }
}
