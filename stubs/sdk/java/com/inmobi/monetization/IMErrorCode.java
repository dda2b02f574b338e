package com.inmobi.monetization;

/**
 * Stand-in for the InMobi 4.x SDK's IMErrorCode: no ad network here, so every request fails with
 * NO_FILL.
 */
public enum IMErrorCode {
	NO_FILL
}
