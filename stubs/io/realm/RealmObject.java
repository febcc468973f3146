/*
 * Stand-in for the Realm library's model base class. Models that the store keeps extend it; it
 * carries nothing.
 */
package io.realm;

public abstract class RealmObject {
}
