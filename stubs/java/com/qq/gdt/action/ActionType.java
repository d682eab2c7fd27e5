/*
 * Stand-in for the GDT (Tencent ad) action SDK's com.qq.gdt.action.ActionType: the names of the
 * user actions that GDTAction.logAction takes.
 */
package com.qq.gdt.action;

public class ActionType {
    public static final String START_APP = "START_APP";
    public static final String PURCHASE = "PURCHASE";
}
