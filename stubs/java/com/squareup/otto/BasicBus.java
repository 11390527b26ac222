// Stand-in for Otto's BasicBus (not served with otto 1.3.8): a Bus built with a given ThreadEnforcer
// that also finds @Subscribe methods declared on superclasses (the app registers the generated
// X_ subclasses of the classes that declare them).
package com.squareup.otto;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BasicBus extends Bus {

	/**
	 * Inherited by subclasses, where it shadows the imported ThreadEnforcer, so they can name
	 * NONE as well as ANY and MAIN.
	 */
	public interface ThreadEnforcer extends com.squareup.otto.ThreadEnforcer {
		/** Accepts every thread, like ANY. */
		com.squareup.otto.ThreadEnforcer NONE = com.squareup.otto.ThreadEnforcer.ANY;
	}

	public BasicBus(com.squareup.otto.ThreadEnforcer enforcer) {
		super(enforcer, DEFAULT_IDENTIFIER, new HandlerFinder() {
			@Override
			public Map<Class<?>, EventProducer> findAllProducers(Object listener) {
				return Collections.emptyMap();
			}

			@Override
			public Map<Class<?>, Set<EventHandler>> findAllSubscribers(Object listener) {
				Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>, Set<EventHandler>>();
				Set<String> seen = new HashSet<String>();
				for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
					for (Method method : c.getDeclaredMethods()) {
						if (method.isBridge() || !method.isAnnotationPresent(Subscribe.class)
								|| method.getParameterTypes().length != 1) {
							continue;
						}
						Class<?> eventType = method.getParameterTypes()[0];
						// an override in a subclass is called through the first one found
						if (!seen.add(method.getName() + eventType.getName())) {
							continue;
						}
						method.setAccessible(true);
						Set<EventHandler> set = handlers.get(eventType);
						if (set == null) {
							set = new HashSet<EventHandler>();
							handlers.put(eventType, set);
						}
						set.add(new EventHandler(listener, method));
					}
				}
				return handlers;
			}
		});
	}
}
