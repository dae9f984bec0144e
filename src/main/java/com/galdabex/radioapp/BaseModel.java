/*
 * Empty abstract base type with no members; it cannot be instantiated directly.
 */
package com.galdabex.radioapp;

public abstract class BaseModel {
}
