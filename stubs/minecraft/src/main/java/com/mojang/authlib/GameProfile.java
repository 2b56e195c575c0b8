/* Stand-in (authlib's GameProfile): a player's uuid and name. */
package com.mojang.authlib;

public record GameProfile(java.util.UUID id, java.lang.String name) {
}
