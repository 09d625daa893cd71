/*
 * Declares a contract that takes a set of window rules and registers a callback whose
 * onLayoutChanged receives lists of WindowLayoutInfo.
 */
package window;

import androidx.window.core.ExperimentalWindowApi;
import androidx.window.layout.WindowLayoutInfo;

import java.util.List;
import java.util.Set;

import androidx.annotation.NonNull;

@ExperimentalWindowApi
public interface WindowRuleManager {
	public void setRules(@NonNull Set<? extends WindowRule> rules);
	
	public void registerCallback(@NonNull LayoutCallback layoutCallback);
	
	public interface LayoutCallback {
		public void onLayoutChanged(@NonNull List<WindowLayoutInfo> list);
	}
}
