package com.google.android.material.datepicker;

/**
 * Stand-in for an R8-merged library holder under this obfuscated name (not in the Material library
 * the registry serves): MediaHolder builds one of a kind and passes on its value d().
 */
public class t_2 {
    public final int kind;

    public t_2(int kind) {
        this.kind = kind;
    }

    public Object d() {
        return null;
    }
}
