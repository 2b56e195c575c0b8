/*
 * This exposes a setter for field_1726 of class_310. @Mutable strips the final modifier so the
 * setter can assign the field.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_310;
import net.minecraft.class_320;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_310.class)
public interface MinecraftClientSessionAccessor {
	@Accessor("field_1726")
	@Mutable
	void dradevan$setSession(class_320 session);
}
