/*
 * Abstract type with no members: it cannot be instantiated and adds no state or behavior to any
 * subclass.
 */
package com.sollelia.model;

public abstract class BaseRecord {
}
