/*
 * Resolves a "Service.method" string by reflection, invokes it and returns its result. Failures
 * never throw; fail hands them to the ServiceCallback found under callback_object, with error code
 * "0".
 */
package com.galnovex.uap.um.core;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.service.ServiceCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Runs a "Service.method" name: the public method of that name on
 * com.galnovex.uap.um.runtime.Service, taking the arguments (and, where it is declared so, the
 * method's name too). A name that resolves to nothing, or a method that fails, reaches the
 * arguments' callback_object as an error.
 */
public class ServiceInvoker {

	public static final String RUNTIME_PACKAGE = "com.galnovex.uap.um.runtime.";

	/**
	 * @return what the method returned, or null
	 */
	public static Object run(String name, UMEventArgs args) {
		// The last dot splits the name: "UMFile.download" loads com.galnovex.uap.um.runtime.UMFile
		// and calls download, and "a.b.c" looks for class a.b and method c; null, a leading dot or
		// a trailing dot fail here.
		int dot = name == null ? -1 : name.lastIndexOf('.');
		if (dot <= 0 || dot == name.length() - 1) {
			fail(args, "service name must be Service.method: " + name);
			return null;
		}
		String service = name.substring(0, dot);
		String methodName = name.substring(dot + 1);
		Class<?> cls;
		try {
			cls = Class.forName(RUNTIME_PACKAGE + service);
		} catch (ClassNotFoundException e) {
			fail(args, "service not found: " + service);
			return null;
		}
		try {
			Method method;
			Object[] values;
			try {
				// A method taking only UMEventArgs is preferred; the two-parameter form is looked
				// up only when none exists, and it gets methodName as its second argument.
				method = cls.getMethod(methodName, UMEventArgs.class);
				values = new Object[]{args};
			} catch (NoSuchMethodException e) {
				method = cls.getMethod(methodName, UMEventArgs.class, String.class);
				values = new Object[]{args, methodName};
			}
			// An instance method needs a public no-argument constructor, and each call makes a new
			// instance.
			Object target = Modifier.isStatic(method.getModifiers()) ? null : cls.newInstance();
			return method.invoke(target, values);
		} catch (NoSuchMethodException e) {
			fail(args, "method not found: " + name);
		} catch (InvocationTargetException e) {
			// The cause is reported, since InvocationTargetException only wraps what the service
			// threw.
			fail(args, name + " failed: " + e.getCause());
		} catch (Exception e) {
			fail(args, name + " failed: " + e);
		}
		return null;
	}

	private static void fail(UMEventArgs args, String message) {
		Object callback = args.get("callback_object");
		// Without a ServiceCallback under callback_object, the failure goes nowhere.
		if (callback instanceof ServiceCallback) {
			((ServiceCallback) callback).error("0", message);
		}
	}
}
