/*
 * Stand-in for the Realm library's model base class (the app's build renames it r0_2). Models
 * that the store keeps extend it; it carries nothing.
 */
package io.realm;

public abstract class r0_2 {
}
