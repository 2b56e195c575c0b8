/*
 * Adjusts class_757 output from the shared CONFIG. fullbright forces the result of method_3174.
 * zoom eases the value returned by method_3196 toward zoomFov. noHurtCam and noViewBob cancel
 * method_3198 and method_3186 at their head. The four zoom fields carry the animation from one
 * call to the next, and any change in the held state restarts the blend from the current amount.
 */
package site.dradevan.client.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import site.dradevan.client.DradevanClientMod;
import site.dradevan.client.DradevanHudConfig;

@Mixin(class_757.class)
public class GameRendererMixin {
    /**
     * zoomAmount is the blend factor from 0 to 1, zoomTarget the value it moves toward, zoomFrom
     * its value when the target last changed, and zoomStartNanos when that happened; 0 there means
     * no transition has begun.
     */
    private float dradevan$zoomAmount = 0.0f;
    private float dradevan$zoomTarget = 0.0f;
    private float dradevan$zoomFrom = 0.0f;
    private long dradevan$zoomStartNanos = 0L;

    @Inject(method = "method_3174(Lnet/minecraft/class_1309;F)F", at = @At("HEAD"), cancellable = true)
    private static void dradevan$fullbrightNightVision(class_1309 entity, float tickProgress, CallbackInfoReturnable<Float> cir) {
        if (DradevanClientMod.CONFIG.fullbright) {
            // The strength is clamped to 0..1, so 1.7 becomes 1 and -0.2 becomes 0, and the
            // vanilla computation is skipped.
            cir.setReturnValue(Math.max(0.0f, Math.min(1.0f, DradevanClientMod.CONFIG.toolSettings.fullbrightStrength)));
        }
    }

    @Inject(method = "method_3196(Lnet/minecraft/class_4184;FZ)F", at = @At("RETURN"), cancellable = true)
    private void dradevan$animatedZoomFov(class_4184 camera, float tickDelta, boolean changingFov, CallbackInfoReturnable<Float> cir) {
        float baseFov = cir.getReturnValue();
        DradevanHudConfig config = DradevanClientMod.CONFIG;
        // Resetting here means that turning zoom back on starts from no zoom; the vanilla value is
        // returned as is.
        if (config == null || !config.zoom) {
            dradevan$zoomTarget = 0.0f;
            dradevan$zoomAmount = 0.0f;
            return;
        }

        float target = DradevanClientMod.isZoomHeld() ? 1.0f : 0.0f;
        // Only a change of target restarts the timer, and it starts from the current amount, so
        // releasing halfway through zooming in eases back from that point, not from full zoom.
        if (target != dradevan$zoomTarget) {
            dradevan$zoomTarget = target;
            dradevan$zoomFrom = dradevan$zoomAmount;
            dradevan$zoomStartNanos = System.nanoTime();
        }

        // The duration is clamped to 0..1000 ms; a zero duration, or no transition yet, jumps
        // straight to the target.
        int durationMs = Math.max(0, Math.min(1000, config.zoomDurationMs));
        float progress;
        if (durationMs <= 0 || dradevan$zoomStartNanos == 0L) {
            progress = 1.0f;
        } else {
            long elapsedNanos = System.nanoTime() - dradevan$zoomStartNanos;
            // Nanoseconds become milliseconds: 75 ms into a 150 ms zoom gives progress 0.5.
            progress = (float) (elapsedNanos / 1_000_000.0D) / (float) durationMs;
            progress = Math.max(0.0f, Math.min(1.0f, progress));
        }

        dradevan$zoomAmount = dradevan$zoomFrom + (dradevan$zoomTarget - dradevan$zoomFrom) * progress;
        // Near-zero amounts keep the vanilla value exactly, instead of a blend that differs by a
        // rounding error.
        if (dradevan$zoomAmount <= 0.0001f) {
            return;
        }

        // For baseFov 70, zoomFov 30 and amount 0.5 the result is 70 + (30 - 70) * 0.5 = 50.
        cir.setReturnValue(baseFov + (config.zoomFov - baseFov) * dradevan$zoomAmount);
    }

    @Inject(method = "method_3198(Lnet/minecraft/class_4587;F)V", at = @At("HEAD"), cancellable = true)
    private void dradevan$noHurtCam(class_4587 poseStack, float partialTick, CallbackInfo ci) {
        if (DradevanClientMod.CONFIG != null && DradevanClientMod.CONFIG.noHurtCam) {
            ci.cancel();
        }
    }

    @Inject(method = "method_3186(Lnet/minecraft/class_4587;F)V", at = @At("HEAD"), cancellable = true)
    private void dradevan$noViewBob(class_4587 poseStack, float partialTick, CallbackInfo ci) {
        if (DradevanClientMod.CONFIG != null && DradevanClientMod.CONFIG.noViewBob) {
            ci.cancel();
        }
    }
}
