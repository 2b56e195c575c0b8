/*
 * Every init call, whatever its flags, only calls SDLAndroidBridge.ensureGlfwInit and returns
 * true; quit and metadata calls do nothing or just report success. The flag constants are distinct
 * single bits, e.g. VIDEO | EVENTS is 0x4020.
 */
package org.lwjgl.sdl;

public final class SDLInit {

    public static final int SDL_INIT_AUDIO = 0x00000010;
    public static final int SDL_INIT_VIDEO = 0x00000020;
    public static final int SDL_INIT_JOYSTICK = 0x00000200;
    public static final int SDL_INIT_HAPTIC = 0x00001000;
    public static final int SDL_INIT_GAMEPAD = 0x00002000;
    public static final int SDL_INIT_EVENTS = 0x00004000;

    private SDLInit() {
    }

    public static boolean SDL_Init(int flags) {
        SDLAndroidBridge.ensureGlfwInit();
        return true;
    }

    public static boolean SDL_InitSubSystem(int flags) {
        SDLAndroidBridge.ensureGlfwInit();
        return true;
    }

    /**
     * Nothing is torn down here, so a later SDL_Init or SDL_InitSubSystem simply calls
     * ensureGlfwInit again.
     */
    public static void SDL_QuitSubSystem(int flags) {
    }

    public static void SDL_Quit() {
    }

    public static boolean SDL_SetAppMetadata(CharSequence appName, CharSequence appVersion, CharSequence appIdentifier) {
        return true;
    }

    public static boolean SDL_SetAppMetadataProperty(CharSequence name, CharSequence value) {
        return true;
    }
}
