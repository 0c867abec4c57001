package com.pelnotra.MoRe;

/**
 * Line-naming mode chosen in the dialog, mapped from its three radio buttons: OFF, START or ALL.
 */
public enum AddSignalFromOrUpToHigherLevel_SetLineNames {
    OFF,
    START,
    ALL
}
