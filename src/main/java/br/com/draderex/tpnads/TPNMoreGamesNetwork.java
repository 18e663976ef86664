/*
 * Caching is switched on separately from showing the more-games screen.
 */
package br.com.draderex.tpnads;

/**
 * A network with a more-games screen.
 */
public interface TPNMoreGamesNetwork {
  void enableMoreGamesCache();

  void showMoreGames();
}
