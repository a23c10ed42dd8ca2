package com.obtevo.shogilive.sub2;

public final class SettingValue {
    public float weight = -1f;
    public String label = null;
}
