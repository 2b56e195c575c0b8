/* Stand-in (Minecraft's World): its players and other entities, a biome, a dimension and the particles added. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1937 {
    public static final class_5321 field_25179 = new class_5321(class_2960.method_60655("minecraft", "overworld"));
    public static final class_5321 field_25180 = new class_5321(class_2960.method_60655("minecraft", "the_nether"));

    public final List<class_1657> players = new ArrayList<>();
    public final List<class_1297> entities = new ArrayList<>();
    /** Particles added, as "type x y z". */
    public final List<String> particles = new ArrayList<>();
    public class_5321 dimension = field_25179;
    public String biome = "minecraft:plains";

    public List<? extends class_1657> method_18456() {
        return players;
    }

    /** Every entity in the world, the players included. */
    public Iterable<class_1297> method_18112() {
        List<class_1297> all = new ArrayList<>(players);
        all.addAll(entities);
        return all;
    }

    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        particles.add(particle + " " + x + " " + y + " " + z);
    }

    public class_5321 method_27983() {
        return dimension;
    }

    public class_6880<Object> method_23753(class_2338 pos) {
        return new class_6880.class_6883<>(biome, null);
    }
}
