/*
 * Stand-in for the LayaAir engine's layaair.game.IMarket.IPluginRuntimeProxy: the game shell's
 * answers to the values the engine asks for (the engine stand-in asks for "CacheDir").
 */
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {

    Object laya_get_value(String key);
}
