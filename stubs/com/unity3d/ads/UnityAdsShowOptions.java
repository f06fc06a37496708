// Stand-in for Unity Ads' show options (see com.unity3d.ads.UnityAds): none are set.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
