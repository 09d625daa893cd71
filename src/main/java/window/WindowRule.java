/*
 * An empty abstract base type for the rules that the window interfaces accept.
 */
package window;

import androidx.window.core.ExperimentalWindowApi;

@ExperimentalWindowApi
public abstract class WindowRule {}
