/*
 * Looks up attributes in a Context's theme and returns them typed, falling back to a default or
 * throwing an exception. resolveThemeValue is the shared lookup. The boolean and int getters
 * accept a value only when its TypedValue type matches. The required variants turn a missing
 * attribute into an IllegalArgumentException that names the caller.
 */
package app.ui.style;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public abstract class ThemeAttributes {

    public ThemeAttributes() {}

    public static TypedValue resolveThemeValue(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // The true argument makes the lookup follow references, so an attribute that points to a
        // resource yields that resource's value. An unset attribute yields null.
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    // 18 is TypedValue.TYPE_INT_BOOLEAN
    public static boolean getThemeBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue typedValue = resolveThemeValue(context, attr);
        return (typedValue == null || typedValue.type != 18) ? defaultValue : typedValue.data != 0;
    }

    // 16 is TypedValue.TYPE_INT_DEC
    public static int getThemeInt(Context context, int attr, int defaultValue) {
        TypedValue typedValue = resolveThemeValue(context, attr);
        // A value of any other type, such as a hex int of type 17, gives the default.
        return (typedValue == null || typedValue.type != 16) ? defaultValue : typedValue.data;
    }

    public static int getRequiredThemeInt(Context context, int attr, String errorMessageComponent) {
        return getRequiredThemeValue(context, attr, errorMessageComponent).data;
    }

    public static TypedValue getRequiredThemeValue(Context context, int attr, String errorMessageComponent) {
        TypedValue typedValue = resolveThemeValue(context, attr);
        if (typedValue != null) {
            return typedValue;
        }
        throw new IllegalArgumentException(
                String.format(
                        "%1$s requires a value for the %2$s attribute to be set in your app"
                                + " theme. You can either set the attribute in your theme or update"
                                + " your theme to inherit from Theme.MaterialComponents (or a"
                                + " descendant).",
                        errorMessageComponent, context.getResources().getResourceName(attr)));
    }

    public static TypedValue getRequiredViewThemeValue(View view, int attr) {
        // The view's canonical class name fills the message, so the error names the widget that
        // needs the attribute.
        return getRequiredThemeValue(
                view.getContext(), attr, view.getClass().getCanonicalName());
    }
}
