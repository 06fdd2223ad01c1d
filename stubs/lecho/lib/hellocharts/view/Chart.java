// Stand-in for hellocharts-android's lecho.lib.hellocharts.view.Chart (not served by Maven
// Central): what a renderer reads from its chart. Only the members the app calls.
package lecho.lib.hellocharts.view;

import lecho.lib.hellocharts.model.Viewport;

public interface Chart {
    Viewport getCurrentViewport();
}
