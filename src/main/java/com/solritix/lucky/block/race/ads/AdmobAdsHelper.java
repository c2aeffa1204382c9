package com.solritix.lucky.block.race.ads;

/**
 * Shared ad state. MainActivity counts its started screens here: up in onStart, down in onStop.
 */
public class AdmobAdsHelper {

    public static int countActivity;
}
