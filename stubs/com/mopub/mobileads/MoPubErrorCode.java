package com.mopub.mobileads;

/**
 * Stand-in for MoPub's error codes (MoPub is an ad service, not rebuilt here): the reasons that
 * the MoPub stand-in gives for an ad that does not load.
 */
public enum MoPubErrorCode
{
	NO_FILL,
	ADAPTER_NOT_FOUND,
	MISSING_AD_UNIT_ID
}
