/*
 * Writes a named field by reflection. It searches the object's own class first, then each
 * superclass, and stops at the first class that declares the field.
 */
package com.pelsanex.init;

import java.lang.reflect.Field;

public class ReflectUtil {

	/** 设置对象的字段（含父类中声明的），失败时忽略 */
	public static void setFieldValue(Object obj, String fieldName, Object value) {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				f.setAccessible(true);
				f.set(obj, value);
				return;
			} catch (Exception e) {
				// 本类没有该字段，继续找父类
			}
		}
	}
}
