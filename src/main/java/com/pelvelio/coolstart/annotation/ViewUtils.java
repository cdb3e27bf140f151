/*
 * Binds views to annotated fields by reflection and then runs @AfterCreate methods. For an
 * Activity, inject first assigns every @ViewById field from activity.findViewById, then invokes
 * the annotated no-argument methods on that activity, so those methods can already use the bound
 * views. The View overload only binds fields, looking ids up under the given root, and never runs
 * any methods. Only fields and methods declared directly on the runtime class are seen; inherited
 * ones are ignored.
 */
package com.pelvelio.coolstart.annotation;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewUtils {

	private static String TAG = "ViewUtils"; 

	/**
	 * 通过annotation注入view，并执行AfterCreate方法
	 * @param activity activity对象
	 */
	public static void inject(Activity activity) {     
		Class<? extends Object> clazz = activity.getClass();     
		Field[] fields = clazz.getDeclaredFields();
		// 为每个Fields注入对象
		injectView(activity, fields);
		// This must come after injectView, because the invoked methods read the injected view
		// fields.
		Method[] methods = clazz.getDeclaredMethods();
		invokeAfter(activity, methods);
	}

	/**
	 * 为触发注入的对象注入变量
	 * @param root 根布局对象
	 * @param object 需要注入的对象
	 */
	public static <T> void inject(View root, T object){
		// Works like injectView but searches below root, so it can be used on any object whose
		// views live under one root view.
		Class<? extends Object> clazz = object.getClass();
		Field[] fields = clazz.getDeclaredFields();
		for(Field field : fields){
			field.setAccessible(true);
			ViewById viewById = field.getAnnotation(ViewById.class); 
			if(viewById != null){
				try {
					// An id that is not found under root leaves the field set to null.
					field.set(object, root.findViewById(viewById.value()));
				} catch (IllegalArgumentException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				} 
			}
		}
	}

	private static void injectView(Activity activity,
			Field[] fields) {
		for(Field field : fields){
			// Needed so that private fields, like those in AnnouncementActivity, can be written.
			field.setAccessible(true);
			ViewById viewById = field.getAnnotation(ViewById.class); 
			if(viewById != null){
				try {
					field.set(activity, activity.findViewById(viewById.value()));
				} catch (IllegalArgumentException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				} 
			}
		}
	}

	private static void invokeAfter(Activity activity,
			Method[] methods) {
		List<Method> temp = new ArrayList<Method>();
		SparseArray<Method> map = new SparseArray<Method>();
		List<Integer> steps = new ArrayList<Integer>();
		// Step 0 methods are collected directly in the unspecified order of getDeclaredMethods.
		// Other steps are keyed by step value so they can be sorted, e.g. steps {2, 0, 1} run as
		// 0, 1, 2.
		for(Method method : methods){
			AfterCreate after = method.getAnnotation(AfterCreate.class);
			if(after != null && after.step() == 0){
				temp.add(method);
			}else if(after != null){
				steps.add(after.step());
				map.put(after.step(), method);
			}
		}
		Collections.sort(steps);
		for(int step : steps){
			temp.add(map.get(step));
		}
		// One try wraps the whole loop, so an exception in one method stops all the methods after
		// it.
		try {
			for(Method method : temp){
				method.setAccessible(true);
				method.invoke(activity);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}

}
