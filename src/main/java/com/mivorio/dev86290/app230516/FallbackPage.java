package com.mivorio.dev86290.app230516;

/**
 * Kind of fallback AdFallbackChain keeps a slot for; no network of this kind is wired into this
 * build, so the slot stays empty.
 */
final class FallbackPage {
}
