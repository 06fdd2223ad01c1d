/*
 * Injects views, resources and click handlers into an object by reflection. A field scan walks the
 * class hierarchy. It fills BindView fields with views found through a Finder and can register a
 * listener host on them, and it fills BindResource fields from the Resources of the Finder's
 * context. A second scan over methods connects each OnClick method to its views through a
 * ClickInvoker stored in the view's tag. Ids that are not found give null and are skipped without
 * error, so the layout must already be in place.
 */
package com.common.lib.bind;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class ViewInjector {

    /**
     * Maps the BindResource type to the matching Resources getter. Primitive results are boxed so
     * Field.set can store them, e.g. Color yields Integer and Dimension yields Float, so the field
     * must use that type.
     */
    private static Object loadResource(Resources res, BindResource bindRes, String fieldName) {
        int id = bindRes.id();
        Object obj;
        switch (bindRes.type()) {
        case String:
            obj = res.getString(id);
            break;
        case StringArray:
            obj = res.getStringArray(id);
            break;
        case Integer:
            obj = Integer.valueOf(res.getInteger(id));
            break;
        case IntArray:
            obj = res.getIntArray(id);
            break;
        case Boolean:
            obj = Boolean.valueOf(res.getBoolean(id));
            break;
        case Drawable:
            obj = res.getDrawable(id);
            break;
        case Color:
            obj = Integer.valueOf(res.getColor(id));
            break;
        case ColorStateList:
            obj = res.getColorStateList(id);
            break;
        case Dimension:
            obj = Float.valueOf(res.getDimension(id));
            break;
        case DimensionPixelSize:
            obj = Integer.valueOf(res.getDimensionPixelSize(id));
            break;
        case DimensionPixelOffset:
            obj = Integer.valueOf(res.getDimensionPixelOffset(id));
            break;
        case Text:
            obj = res.getText(id);
            break;
        case TextArray:
            obj = res.getTextArray(id);
            break;
        case Movie:
            obj = res.getMovie(id);
            break;
        case Xml:
            obj = res.getXml(id);
            break;
        // Reached for any type with no case above. The message names the field so the failing
        // binding can be found.
        default:
            throw new IllegalArgumentException("资源属性:" + fieldName + " 自动绑定失败,检查资源id是否正确");
        }
        return obj;
    }

    /**
     * Returns obj as clazz only when its runtime class extends or implements clazz, and null
     * otherwise. The listener setters below then receive null, which removes any listener already
     * set for that event.
     */
    private static <T> T castTo(Class<T> clazz, Object obj) {
        Class<?> objClass = obj.getClass();
        if (clazz.isAssignableFrom(objClass)) {
            return clazz.cast(obj);
        }
        return null;
    }

    /**
     * Views come from the Activity, and the Activity itself is the listener host for the BindView
     * listener flags.
     */
    public static void inject(Object owner, Activity activity) {
        injectWithFinder(owner, new ActivityFinder(activity), activity);
    }

    /**
     * Views come from under the given view, and the owner is the listener host.
     */
    public static void inject(Object owner, View view) {
        injectWithFinder(owner, new ViewFinder(view), owner);
    }

    /**
     * Same as the view variant, but listeners come from a separate host object.
     */
    public static void inject(Object owner, View view, Object listenerHost) {
        injectWithFinder(owner, new ViewFinder(view), listenerHost);
    }

    private static void injectWithFinder(Object owner, Finder finder, Object listenerHost) {
        ArrayList<Field> fields = new ArrayList<Field>();
        Class<?> clazz = owner.getClass();
        // Collects fields from the owner's class up through its superclasses and stops before
        // Object or Activity, so Activity's own framework fields are never scanned.
        while (clazz != Object.class && clazz != Activity.class) {
            Field[] declaredFields = clazz.getDeclaredFields();
            if (declaredFields != null) {
                fields.addAll(Arrays.asList(declaredFields));
            }
            clazz = clazz.getSuperclass();
        }
        // Resources are resolved once from the finder's context for every BindResource field.
        final Resources res = finder.getContext().getResources();

        for (Field field : fields) {
            BindView viewMap = field.getAnnotation(BindView.class);
            // Only View-typed fields are bound here; a BindView on another type falls through to
            // the BindResource check.
            if (viewMap != null
                && (View.class == field.getType() || View.class.isAssignableFrom(field.getType()))) {
                // Lets private and protected fields be written.
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                // An id that is not found leaves the field unchanged and attaches no listeners.
                View view = finder.findView(viewMap.viewId());
                if (view != null) {
                    try {
                        // A failed set is only printed; listeners are still attached below.
                        field.set(owner, view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each flag casts the host to that listener type. For example, clickListener
                    // true with a host that lacks OnClickListener passes null.
                    if (viewMap.clickListener()) {
                        View.OnClickListener listener =
                            castTo(View.OnClickListener.class, listenerHost);
                        view.setOnClickListener(listener);
                    }
                    if (viewMap.longClickListener()) {
                        View.OnLongClickListener listener =
                            castTo(View.OnLongClickListener.class, listenerHost);
                        view.setOnLongClickListener(listener);
                    }
                    if (viewMap.touchListener()) {
                        View.OnTouchListener listener =
                            castTo(View.OnTouchListener.class, listenerHost);
                        view.setOnTouchListener(listener);
                    }
                    if (viewMap.keyListener()) {
                        View.OnKeyListener listener = castTo(View.OnKeyListener.class, listenerHost);
                        view.setOnKeyListener(listener);
                    }
                    if (viewMap.focusChangeListener()) {
                        View.OnFocusChangeListener listener =
                            castTo(View.OnFocusChangeListener.class, listenerHost);
                        view.setOnFocusChangeListener(listener);
                    }
                    if (viewMap.contextMenuListener()) {
                        View.OnCreateContextMenuListener listener =
                            castTo(View.OnCreateContextMenuListener.class, listenerHost);
                        view.setOnCreateContextMenuListener(listener);
                    }
                }
                // Skips the resource check, so a View field that carries both annotations is
                // treated only as a view.
                continue;
            }

            BindResource bindRes = field.getAnnotation(BindResource.class);
            if (bindRes != null) {
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                try {
                    // Only IllegalAccessException is caught. A value whose type does not fit the
                    // field makes Field.set throw IllegalArgumentException, and a bad id makes
                    // Resources throw; both propagate out of inject.
                    field.set(owner, loadResource(res, bindRes, field.getName()));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        // --------------------设置click事件--------------------
        ArrayList<Method> methodList = new ArrayList<Method>();
        // Unlike the field scan, this walk stops only at Object, so methods declared on Activity
        // are checked for OnClick too.
        clazz = owner.getClass();
        while (clazz != Object.class) {
            Method[] methods = clazz.getDeclaredMethods();
            if (methods != null) {
                methodList.addAll(Arrays.asList(methods));
            }
            clazz = clazz.getSuperclass();
        }

        for (Method method : methodList) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick != null) {
                // Each id gets its own ClickInvoker bound to that view. Ids that are not found are
                // skipped.
                for (int i = 0; i < onClick.viewIds().length; i++) {
                    View view = finder.findView(onClick.viewIds()[i]);
                    if (view != null) {
                        ClickInvoker clickInvoker = new ClickInvoker(owner, method, view);
                        // This runs after the field scan, so it replaces any OnClickListener that
                        // BindView's clickListener flag set on the same view.
                        view.setTag(com.common.lib.Res.ResIds.tagkey, clickInvoker);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The invoker is read back from the tag when the click happens,
                                // not captured here. If the tag is replaced, a different method
                                // runs; if it is cleared, the click does nothing.
                                ClickInvoker clickInvoker =
                                    (ClickInvoker) view
                                        .getTag(com.common.lib.Res.ResIds.tagkey);
                                if (clickInvoker != null) {
                                    clickInvoker.invoke();
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
