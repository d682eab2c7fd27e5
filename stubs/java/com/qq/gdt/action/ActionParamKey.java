/*
 * Stand-in for the GDT (Tencent ad) action SDK's com.qq.gdt.action.ActionParamKey: the names of
 * an action's values (VALUE: the amount, in fen).
 */
package com.qq.gdt.action;

public class ActionParamKey {
    public static final String VALUE = "value";
}
