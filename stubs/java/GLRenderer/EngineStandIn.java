// Stand-in for the game engine libNdkGLRenderer.so (not to be had): stubs/native/NdkGLRenderer.c
// reports each native call here, as its name and arguments.
package GLRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EngineStandIn {
	/** The engine's calls, in order; a test may read and clear it. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void record(String call) {
		calls.add(call);
		System.out.println("engine: " + call);
	}
}
