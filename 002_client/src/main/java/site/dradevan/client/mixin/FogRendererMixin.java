/*
 * Rewrites the argument of method_71109 before its body runs. With noFog set, field_60102 is
 * swapped for field_60101. Every other value passes through unchanged, and so does every value
 * while noFog is off or CONFIG is null.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import site.dradevan.client.DradevanClientMod;

/**
 * When {@code noFog} is enabled, substitutes a different fog type for the world fog type
 * passed to the fog setup. Other fog types are left untouched.
 */
@Mixin(class_758.class)
public class FogRendererMixin {
    /**
     * argsOnly limits the change to the method parameter, and applying it at HEAD means the whole
     * method sees the replaced value.
     */
    @ModifyVariable(method = "method_71109(Lnet/minecraft/class_758$class_4596;)Lcom/mojang/blaze3d/buffers/GpuBufferSlice;", at = @At("HEAD"), argsOnly = true)
    private class_758.class_4596 dradevan$noWorldFog(class_758.class_4596 type) {
        if (DradevanClientMod.CONFIG != null && DradevanClientMod.CONFIG.noFog && type == class_758.class_4596.field_60102) {
            return class_758.class_4596.field_60101;
        }
        return type;
    }
}
