/*
 * Reads a named field's value with Spring's ReflectionUtils, searching the class and its
 * superclasses and making private fields accessible; an unknown name gives null.
 */
package net.draneria.util;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;

public class ReflectionsUtils2 {
	
	public static Object get(Object object, String fieldName) {
		
		Object result = null;
		
		Field field = ReflectionUtils.findField(object.getClass(), fieldName);
		if (field == null) {
			result = null;
		} else {
			ReflectionUtils.makeAccessible(field);
			result = ReflectionUtils.getField(field, object);
		}
		
		return result;
	}

}
