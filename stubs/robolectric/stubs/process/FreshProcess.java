package stubs.process;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Stands in for the new process each start of the app gets on a device. Robolectric keeps one
 * class loader for many tests, so the app's singletons (built from the first Application's
 * Context) and the default EventBus (its subscribers and sticky events) would outlive the test
 * that made them. Robolectric calls reset() after every test (it is a ShadowProvider, listed in
 * META-INF/services); it drops them, as a process end does.
 */
public final class FreshProcess implements ShadowProvider {

    private static final String[][] SINGLETONS = {
            {"com.dradanex.AppState", "instance"},
            {"com.dradanex.util.AppPreferences", "instance"},
            {"com.dradanex.util.DomainManager", "instance"},
            {"com.dradanex.util.ThumbnailCache", "instance"},
            {"com.dradanex.analytics.EventStore", "instance"},
            {"com.dradanex.analytics.TaskTracker", "instance"},
            {"com.dradanex.group.CooperationManager", "sInstance"},
            {"com.dradanex.group.CooperationService", "instance"},
            {"com.dradanex.group.GroupSettings", "instance"},
            {"com.dradanex.upgrade.UpdatePreferences", "instance"},
            {"com.dradanex.upgrade.UpdateReminder", "instance"},
            {"de.greenrobot.event.EventBus", "defaultInstance"},
    };

    @Override
    public void reset(ClassTracker classTracker) {
        for (String[] singleton : SINGLETONS) {
            try {
                Class<?> type = Class.forName(singleton[0], false, getClass().getClassLoader());
                Field field = type.getDeclaredField(singleton[1]);
                field.setAccessible(true);
                // Unlike a real process end, this clears only this one field. The class stays
                // loaded, so its static initializers don't run again and its other static state
                // remains.
                field.set(null, null);
            } catch (ReflectiveOperationException | LinkageError e) {
                // not loaded in this run
            }
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
