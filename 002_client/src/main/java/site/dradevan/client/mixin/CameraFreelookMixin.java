/*
 * Makes the class_4184 update in method_19321 follow a yaw and pitch stored in DradevanClientMod
 * whenever isFreelookActive() reports true. The first injection runs just before the call to
 * method_19318. It seeds the stored rotation from the current values and applies it through the
 * method_19325 invoker, so the steps after that point work with the freelook direction. The second
 * injection sets the same rotation again when method_19321 returns. Both return at once when
 * freelook is inactive, which leaves the vanilla result untouched.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import site.dradevan.client.DradevanClientMod;

/**
 * Freelook: while active, the camera uses the freelook rotation instead of the player's look
 * direction. The freelook rotation is seeded from the camera's current rotation the first time
 * it is needed.
 */
@Mixin(class_4184.class)
public abstract class CameraFreelookMixin {
    /**
     * Exposes method_19325 so both injections can set yaw and pitch directly on the mixed-in
     * instance.
     */
    @Invoker("method_19325")
    protected abstract void callSetRotation(float yaw, float pitch);

    /**
     * Applies the freelook rotation just before the camera distance is clipped, so the
     * third-person camera position is computed along the freelook direction.
     */
    @Inject(method = "method_19321(Lnet/minecraft/class_1937;Lnet/minecraft/class_1297;ZZF)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19318(F)F"))
    private void dradevan$useFreelookRotationForThirdPersonPosition(class_1937 world, class_1297 entity, boolean thirdPerson, boolean frontView, float tickProgress, CallbackInfo ci) {
        if (!DradevanClientMod.isFreelookActive()) {
            return;
        }
        class_4184 self = (class_4184) (Object) this;
        // Passes the current method_19330 and method_19329 values as the seed;
        // initFreelookRotation decides whether an existing freelook rotation is kept.
        DradevanClientMod.initFreelookRotation(self.method_19330(), self.method_19329());
        callSetRotation(DradevanClientMod.getFreelookYaw(), DradevanClientMod.getFreelookPitch());
    }

    /**
     * Setting the rotation again at return means the call always ends with the freelook values,
     * not with whatever method_19321 assigned after the earlier injection point.
     */
    @Inject(method = "method_19321(Lnet/minecraft/class_1937;Lnet/minecraft/class_1297;ZZF)V", at = @At("RETURN"))
    private void dradevan$applyFreelookCameraRotation(class_1937 world, class_1297 entity, boolean thirdPerson, boolean frontView, float tickProgress, CallbackInfo ci) {
        if (!DradevanClientMod.isFreelookActive()) {
            return;
        }
        callSetRotation(DradevanClientMod.getFreelookYaw(), DradevanClientMod.getFreelookPitch());
    }
}
