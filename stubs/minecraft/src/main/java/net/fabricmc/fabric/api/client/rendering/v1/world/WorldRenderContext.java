/* Stand-in (Fabric API's WorldRenderContext): the world pass's command queue. */
package net.fabricmc.fabric.api.client.rendering.v1.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11659;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

public interface WorldRenderContext {
    class_11659 commandQueue();

    /** The pass used here: each submitted draw runs at once, its vertices recorded per layer. */
    final class Recording implements WorldRenderContext, class_11659 {
        /** "layer: N vertices" for each submission, in order. */
        public final List<String> submitted = new ArrayList<>();

        @Override
        public class_11659 commandQueue() {
            return this;
        }

        @Override
        public void method_73483(class_4587 matrices, class_1921 layer, class_11660 draw) {
            int[] vertices = {0};
            class_4588 consumer = new class_4588() {
                @Override
                public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
                    vertices[0]++;
                    return this;
                }

                @Override
                public class_4588 method_1336(int r, int g, int b, int a) {
                    return this;
                }
            };
            draw.render(matrices.method_23760(), consumer);
            submitted.add(layer.name + ": " + vertices[0] + " vertices");
        }
    }
}
