/* Stand-in (Minecraft's RegistryEntry): an entry known by its id, holding its value. */
package net.minecraft;

public interface class_6880<T> {
    String method_55840();

    T comp_349();

    /** A registered entry: its id and value. */
    final class class_6883<T> implements class_6880<T> {
        private final String id;
        private final T value;

        class_6883(String id, T value) {
            this.id = id;
            this.value = value;
        }

        @Override
        public String method_55840() {
            return id;
        }

        @Override
        public T comp_349() {
            return value;
        }
    }
}
