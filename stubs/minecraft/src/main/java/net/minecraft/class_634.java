/* Stand-in (Minecraft's ClientPlayNetworkHandler): the connection and the tab list. */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_634 {
    private final class_2535 connection;
    /**
     * Filled by callers here, not by server packets.
     */
    public final List<class_640> players = new ArrayList<>();

    public class_634(boolean local) {
        connection = new class_2535(local);
    }

    public class_2535 method_48296() {
        return connection;
    }

    public Collection<class_640> method_2880() {
        return players;
    }
}
