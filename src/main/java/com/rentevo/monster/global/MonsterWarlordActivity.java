package com.rentevo.monster.global;

import com.rentevo.bridge.BridgeMain;

/**
 * The game activity under the name the manifest and the splash screen give it.
 */
public class MonsterWarlordActivity extends BridgeMain {
}
