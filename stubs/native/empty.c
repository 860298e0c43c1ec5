/* Stand-in for the engine's and the game's native libraries (cocosdenshion, palace_start): empty on purpose. */
