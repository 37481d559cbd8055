// Stand-in for xUtils 2's com.lidroid.xutils.ViewUtils (served by no registry).
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds the handler class's own fields marked @ViewInject to views, and its own methods marked
 * @OnClick to the views' clicks. Ids with no view are skipped.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	/** Binds an activity to the views of its content. */
	public static void inject(final Activity activity) {
		inject(activity, new Finder() {
			@Override
			public View find(int id) {
				return activity.findViewById(id);
			}
		});
	}

	/** Binds {@code handler} (a fragment, a holder...) to the views under {@code root}. */
	public static void inject(Object handler, final View root) {
		inject(handler, new Finder() {
			@Override
			public View find(int id) {
				return root.findViewById(id);
			}
		});
	}

	private interface Finder {
		View find(int id);
	}

	private static void inject(final Object handler, Finder finder) {
		Class<?> type = handler.getClass();
		for (Field field : type.getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null)
				continue;
			View view = finder.find(inject.value());
			if (view == null)
				continue;
			field.setAccessible(true);
			try {
				field.set(handler, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		for (final Method method : type.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null)
				continue;
			method.setAccessible(true);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						method.invoke(handler, v);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					} catch (InvocationTargetException e) {
						Throwable cause = e.getCause();
						if (cause instanceof RuntimeException)
							throw (RuntimeException) cause;
						if (cause instanceof Error)
							throw (Error) cause;
						throw new RuntimeException(cause);
					}
				}
			};
			for (int id : onClick.value()) {
				View view = finder.find(id);
				if (view != null)
					view.setOnClickListener(listener);
			}
		}
	}
}
