// Stand-in for the game's own MainActivity, which this source does not hold: the game is not
// rebuilt here, so this empty screen only lets FirstActivity hand on to it.
package com.garberix.tzsrjd;

import android.app.Activity;

public class MainActivity extends Activity {
}
