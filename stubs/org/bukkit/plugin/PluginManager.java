// Stand-in for the server's API: hands each event to the @EventHandler methods that take it.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

	public void callEvent(Object event) {
		for (Listener l : listeners) {
			for (Method m : l.getClass().getMethods()) {
				// Exact event class only, with no priority order, unlike Bukkit's handler lists.
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == event.getClass()) {
					try {
						m.invoke(l, event);
					} catch (InvocationTargetException e) {
						// Bukkit logs a handler's exception rather than rethrowing it.
						throw new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
