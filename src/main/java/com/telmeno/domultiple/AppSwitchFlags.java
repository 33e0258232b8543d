/*
 * Holds a single global mutable boolean flag that starts as true.
 */
package com.telmeno.domultiple;

public class AppSwitchFlags {
    public static boolean enabled = true;
}
