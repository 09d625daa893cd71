/*
 * Declares a contract for keeping a set of window rules, which can be replaced, read, added or
 * removed. It also delivers lists of WindowLayoutInfo for an activity to a callback on a given
 * executor until that callback is unregistered, and reports whether split is supported.
 */
package window;

import android.app.Activity;

import androidx.core.util.Consumer;
import androidx.window.core.ExperimentalWindowApi;
import androidx.window.layout.WindowLayoutInfo;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import androidx.annotation.NonNull;

@ExperimentalWindowApi
public interface WindowLayoutBackend {
	public void setRules(@NonNull Set<? extends WindowRule> rules);
	
	@NonNull
	public java.util.Set<WindowRule> getRules();
	
	public void addRule(@NonNull WindowRule windowRule);
	
	public void registerLayoutCallback(@NonNull Activity activity, @NonNull Executor executor, @NonNull Consumer<List<WindowLayoutInfo>> callback);
	
	public void unregisterLayoutCallback(@NonNull Consumer<List<WindowLayoutInfo>> callback);
	
	public boolean isSplitSupported();
	
	public void removeRule(@NonNull WindowRule windowRule);
}
