/*
 * Targets a class by name with @Pseudo and remap = false, so the mixin applies only when that
 * class is present. It makes isUsingPojavLauncher return false before the method body runs.
 */
package site.dradevan.client.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keep Sodium enabled on MobileGlues/Pojav android launchers by making
 * Sodium's PostLaunchChecks report that no Pojav launcher is in use.
 */
@Pseudo
@Mixin(targets = "net/caffeinemc/mods/sodium/client/compatibility/checks/PostLaunchChecks", remap = false)
public final class SodiumPostLaunchChecksMixin {
    /**
     * require = 0 tolerates the method being absent; setting the return value at HEAD cancels the
     * original check entirely.
     */
    @Inject(
        method = "isUsingPojavLauncher",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private static void dradevan$allowMobileGluesSodium(CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(Boolean.FALSE);
    }
}
