/*
 * A Permission whose name is also its only stored action. Equality, hashing and implies all
 * compare these action sets, so hashCode stays consistent with equals.
 */
package app.permission;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

public class ActionSetPermission extends Permission {

    private final Set<String> actions = new HashSet<String>();

    public ActionSetPermission(String action) {
        super(action);
        actions.add(action);
    }

    public boolean equals(Object obj) {
        if (obj instanceof ActionSetPermission) {
            ActionSetPermission that = (ActionSetPermission) obj;

            return this.actions.equals(that.actions);
        }
        return false;
    }

    public String getActions() {
        // Uses the Set toString form, for example "[read]".
        return actions.toString();
    }

    public int hashCode() {
        return actions.hashCode();
    }

    public boolean implies(Permission p) {
        if (p instanceof ActionSetPermission) {
            ActionSetPermission parsed = (ActionSetPermission) p;

            // Each instance holds one action equal to its name, so both tests agree: "read"
            // implies "read" but not "write".
            return getName().equals(parsed.getName()) || actions.containsAll(parsed.actions);
        }
        return false;
    }

}
