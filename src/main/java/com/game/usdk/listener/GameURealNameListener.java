package com.game.usdk.listener;

/**
 * 实名/防沉迷查询回调。queryAntiAddiction 只把它原样接收(调用方都传 null)，
 * 没有任何调用方实现或回调它的方法，故不声明方法。
 */
public interface GameURealNameListener {
}
