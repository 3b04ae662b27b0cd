/*
 * A plain stand-in for the Bukkit server API, made for this project.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * The enabled plug-ins by name, and the listeners' event handlers.
 */
public class PluginManager {

	public final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	// Each public @EventHandler method gets the events of its parameter's type
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class))
				handlers.put(method, listener);
	}

	public void callEvent(Event event) {
		for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
			if (!handler.getKey().getParameterTypes()[0].isInstance(event))
				continue;
			try {
				handler.getKey().invoke(handler.getValue(), event);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
